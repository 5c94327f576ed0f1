/*
 * Parses dotted version text into four Integer parts (major, minor, patch, build), orders versions
 * by those parts and formats them back to text. Release candidates are stored as a negative patch:
 * the parsing constructors turn the first "RC" or "rc" into ".-", and getMajorMinorPatchString
 * turns a negative patch back into "rc" plus its absolute value. equals, hashCode and compareTo
 * use only the four parts, while the four NumberFormat fields affect only rendering.
 */
package com.daltevex.application;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
 * Format example 3.5.0.5
 *
 */
public class SimpleVersionModel implements VersionModel, Serializable {

    private static final long serialVersionUID = 5085539886313412182L;


    private final Integer major;

    private final Integer minor;

    private final Integer patch;

    private final Integer build;

    /**
     * Default-locale number instances, so grouping separators can appear when rendering large
     * parts, for example 1234 rendered as "1,234" in some locales.
     */
    private NumberFormat majorNumberFormat = DecimalFormat.getNumberInstance();
    private NumberFormat minorNumberFormat = DecimalFormat.getNumberInstance();
    private NumberFormat patchNumberFormat = DecimalFormat.getNumberInstance();
    private NumberFormat buildNumberFormat = DecimalFormat.getNumberInstance();

    public SimpleVersionModel(String version, Package p) {
        // "rc" marks a release candidate and becomes a negative patch number.
        // Without a fourth component, the build falls back to the package's Implementation-Version.
        String normalized = version
                .replaceFirst("RC", ".-")
                .replaceFirst("rc", ".-");
        // Worked example: "3.0rc1" becomes "3.0.-1", giving tokens 3, 0 and -1; only the first
        // "RC" and the first "rc" are replaced.
        StringTokenizer st = new StringTokenizer(normalized, ".");

        // Empty text or text made only of dots makes nextToken throw NoSuchElementException, and a
        // non-numeric part such as "beta" makes the parse throw NumberFormatException.
        major = new Integer(st.nextToken());
        minor = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;
        patch = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;
        Integer b;
        if (st.hasMoreTokens()) {
            b = Integer.valueOf(st.nextToken());
        } else if (p != null && p.getImplementationVersion() != null) {
            try {
                // Only an Implementation-Version that is a plain integer is used; something like
                // "1.2" fails to parse and the build falls back to 0.
                b = Integer.valueOf(p.getImplementationVersion());
            } catch (NumberFormatException e) {
                b = 0;
            }
        } else {
            b = 0;
        }
        build = b;
    }

    /**
     * Same parsing as above, but a missing fourth part always gives build 0.
     */
    public SimpleVersionModel(String version) {
        String normalized = version
                .replaceFirst("RC", ".-")
                .replaceFirst("rc", ".-");
        StringTokenizer st = new StringTokenizer(normalized, ".");

        major = new Integer(st.nextToken());
        minor = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;
        patch = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;
        build = st.hasMoreTokens() ? Integer.valueOf(st.nextToken()) : 0;
    }

    public SimpleVersionModel(Integer major, Integer minor, Integer patch, Integer build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    public SimpleVersionModel(Integer major, Integer minor, Integer patch, Integer build,
                              NumberFormat majorNumberFormat, NumberFormat minorNumberFormat,
                              NumberFormat patchNumberFormat, NumberFormat buildNumberFormat) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
        this.majorNumberFormat = majorNumberFormat;
        this.minorNumberFormat = minorNumberFormat;
        this.patchNumberFormat = patchNumberFormat;
        this.buildNumberFormat = buildNumberFormat;
    }

    @Override
    public Integer getBuild() {
        return build;
    }

    @Override
    public Integer getMajor() {
        return major;
    }

    @Override
    public Integer getMinor() {
        return minor;
    }

    @Override
    public Integer getPatch() {
        return patch;
    }

    public void setMajorNumberFormat(NumberFormat majorNumberFormat) {
        this.majorNumberFormat = majorNumberFormat;
    }

    public void setMinorNumberFormat(NumberFormat minorNumberFormat) {
        this.minorNumberFormat = minorNumberFormat;
    }

    public void setPatchNumberFormat(NumberFormat patchNumberFormat) {
        this.patchNumberFormat = patchNumberFormat;
    }

    public void setBuildNumberFormat(NumberFormat buildNumberFormat) {
        this.buildNumberFormat = buildNumberFormat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass or of another VersionModel
        // type is never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;

        VersionModel that = (VersionModel) o;

        if (major != null ? !major.equals(that.getMajor()) : that.getMajor() != null) return false;
        if (minor != null ? !minor.equals(that.getMinor()) : that.getMinor() != null) return false;
        if (patch != null ? !patch.equals(that.getPatch()) : that.getPatch() != null) return false;
        if (build != null ? !build.equals(that.getBuild()) : that.getBuild() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = major != null ? major.hashCode() : 0;
        result = 29 * result + (minor != null ? minor.hashCode() : 0);
        result = 29 * result + (patch != null ? patch.hashCode() : 0);
        result = 29 * result + (build != null ? build.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(VersionModel version) {
        if (this == version) return 0;
        // A null argument or one of another class yields -1 instead of throwing, so this instance
        // sorts below it.
        if (version == null || getClass() != version.getClass()) return -1;
        VersionModel that = version;

        int majorCompare = major.compareTo(that.getMajor());
        if (majorCompare != 0) return majorCompare;
        int minorCompare = minor.compareTo(that.getMinor());
        if (minorCompare != 0) return minorCompare;
        int patchCompare;
        // Two release candidates compare by absolute value, so rc8 (-8) ranks above rc1 (-1); when
        // only one side is negative, the plain comparison ranks any release candidate below a
        // release, for example 1.0rc8 below 1.0.0.
        if (patch < 0 && that.getPatch() < 0) {
            Integer absPatch = Math.abs(patch);
            Integer thatAbsPatch = Math.abs(that.getPatch());
            patchCompare = absPatch.compareTo(thatAbsPatch);
        } else {
            patchCompare = patch.compareTo(that.getPatch());
        }
        if (patchCompare != 0) return patchCompare;
        int buildCompare = build.compareTo(that.getBuild());
        if (buildCompare != 0) return buildCompare;

        return 0;
    }

    @Override
    public boolean isEqualOrHigher(VersionModel that) {
        return compareTo(that) >= 0;
    }

    @Override
    public String getMajorMinorPatchString() {
        if (patch >= 0) {
            return majorNumberFormat.format(major) + "."
                    + minorNumberFormat.format(minor) + "."
                    + patchNumberFormat.format(patch);
        } else {
            // A patch of -8 renders as "rc8" with no dot before it, giving "1.0rc8" for major 1,
            // minor 0.
            return majorNumberFormat.format(major) + "."
                    + minorNumberFormat.format(minor)
                    + "rc" // release candidate
                    + patchNumberFormat.format(Math.abs(patch));
        }
    }

    @Override
    public String getBuildString() {
        // A build of 0 or less means none, so callers get null rather than "0".
        if (build > 0) {
            return buildNumberFormat.format(build);
        } else {
            return null;
        }
    }

    @Override
    public String getString() {
        return toString();
    }

    @Override
    public String getStringUnderscore() {
        return toString().replace('.', '_');
    }

    @Override
    public String toString() {
        if (build > 0) {
            // The build is appended through plain string concatenation, not buildNumberFormat, so
            // this text and getBuildString can differ in large-number grouping.
            return getMajorMinorPatchString() + "." + build;
        } else {
            return getMajorMinorPatchString();
        }
    }
}
