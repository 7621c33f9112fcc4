/*
 * Stand-in for the licence library that util/LicenseChecker imports, which can't be had here.
 * Like a licence server's stand-in it always refuses: no licence file checks out.
 */
package com.raonsecure.license;

import android.content.Context;

public class RSLicenseChecker {

    private static final int LICENSE_REFUSED = -1;

    public static RSLicenseChecker getInstance(Context context) {
        return new RSLicenseChecker();
    }

    public int checkLicenseFile(String licenseFile) {
        return LICENSE_REFUSED;
    }

    public boolean doubleCheckLicense() {
        return false;
    }

    public String getSchema_Options() {
        return null;
    }
}
