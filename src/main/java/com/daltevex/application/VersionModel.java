package com.daltevex.application;

/**
 * A version major.minor.patch with an optional build number; versions order by their numbers.
 */
public interface VersionModel extends Comparable<VersionModel> {

    Integer getBuild();

    Integer getMajor();

    Integer getMinor();

    Integer getPatch();

    /**
     * True when this version is the same as the given one or orders after it.
     */
    boolean isEqualOrHigher(VersionModel version);

    String getMajorMinorPatchString();

    String getBuildString();

    String getString();

    /**
     * The version with underscores between its parts, as used in file names.
     */
    String getStringUnderscore();
}
