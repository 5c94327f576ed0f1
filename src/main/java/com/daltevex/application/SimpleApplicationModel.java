/*
 * Holds fixed descriptive text for one application and resolves its main class and version model
 * on demand. getMainClass loads the class by name through the thread context class loader, and
 * getVersionModel uses that class's package to supply a build number when the version text has
 * none, so building the version model triggers a main-class lookup first. Both results are cached
 * once non-null; the license model is a plain settable slot.
 */
package com.daltevex.application;

import com.daltevex.license.LicenseModel;

import java.io.Serializable;

public class SimpleApplicationModel implements ApplicationModel, Serializable {

    private static final long serialVersionUID = 5085539886313412182L;

    private final String name;
    private final String edition;
    private final String copyright;
    private final String version;

    private Class mainClass;
    private String mainClassName;
    private VersionModel versionModel;

    private LicenseModel licenseModel;

    public SimpleApplicationModel(String name, String edition, VersionModel versionModel, Class mainClass, String copyright) {
        this.name = name;
        this.edition = edition;
        this.mainClass = mainClass;
        this.copyright = copyright;
        this.version = versionModel.getMajorMinorPatchString();
        this.versionModel = versionModel;
    }

    public SimpleApplicationModel(String name, String edition, String version, Class mainClass, String copyright) {
        this.name = name;
        this.edition = edition;
        this.mainClass = mainClass;
        this.copyright = copyright;
        this.version = version;
    }

    public SimpleApplicationModel(String name, String edition, String version, String mainClassName, String copyright) {
        this.name = name;
        this.edition = edition;
        this.mainClassName = mainClassName;
        this.copyright = copyright;
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEdition() {
        return edition;
    }

    @Override
    public VersionModel getVersionModel() {
        if (versionModel == null) {
            // For the String constructors this runs once; the package is null when no main class
            // can be resolved, in which case the build comes only from a fourth dotted part or
            // stays 0.
            versionModel = new SimpleVersionModel(version, getMainClass() != null ? getMainClass().getPackage() : null);
        }
        return versionModel;
    }

    @Override
    public String getVersion() {
        // Returns the model's rendering rather than the stored text: "1.0rc8" stays "1.0rc8", but
        // becomes "1.0rc8.42" if the package reports Implementation-Version "42".
        return getVersionModel().toString();
    }

    @Override
    public String getCopyright() {
        return copyright;
    }

    @Override
    public Class getMainClass() {
        if (mainClass == null && mainClassName != null) {
            try {
                // Passing false loads the class without running its static initializers; on
                // failure mainClass stays null, so the lookup is tried again on every later call.
                mainClass = Class.forName(mainClassName, false, Thread.currentThread().getContextClassLoader());
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                // skip
            }
        }
        return mainClass;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public LicenseModel getLicenseModel() {
        return licenseModel;
    }

    @Override
    public void setLicenseModel(LicenseModel licenseModel) {
        this.licenseModel = licenseModel;
    }

}
