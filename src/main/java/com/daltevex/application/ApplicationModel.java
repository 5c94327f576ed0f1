package com.daltevex.application;

import com.daltevex.license.LicenseModel;

/**
 * Describes one application: name, edition, version, copyright and main class.
 */
public interface ApplicationModel {

    /**
     * The name shown for the application; getEdition and getVersion qualify it.
     */
    String getName();

    String getEdition();

    VersionModel getVersionModel();

    String getVersion();

    String getCopyright();

    /**
     * Null when the class is not on the class path.
     */
    Class getMainClass();

    LicenseModel getLicenseModel();

    /**
     * Replaces the license model that getLicenseModel gives back.
     */
    void setLicenseModel(LicenseModel licenseModel);
}
