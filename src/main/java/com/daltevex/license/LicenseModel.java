package com.daltevex.license;

/**
 * The licence an application model holds; the library only keeps it.
 */
public interface LicenseModel {
}
