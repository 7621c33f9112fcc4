/*
 * Decides at construction whether the host app may use the library. It first treats the call as
 * tampered if the app's package or any frame of the current call stack matches a fixed list of
 * package names. Otherwise it checks a license file through RSLicenseChecker, tries a second file
 * if that fails, and confirms the result with a second check. License options are matched against
 * CheckType option names and summed into a feature mask. isLicensed and isFeatureEnabled report
 * the stored result, where negative means unlicensed.
 */
package com.quarira.transkey.util;

import android.content.Context;

import com.raonsecure.license.RSLicenseChecker;
import com.quarira.transkey.LabelTable;
import com.quarira.transkey.pattern.CheckType;
import com.quarira.transkey.pbkdf.PBKDF;

/**
 * A Class To Help Check Our Licenses
 */
public class LicenseChecker {

    private final Context context;
    private final String licenseFile;
    /**
     * Negative values mean failure: -1000 for tampering or a missing feature, -1 for a failed
     * second check, or the reader's own negative code.
     */
    private int licenseResult;
    /**
     * Sum of the masks of every CheckType named in the license options; a name listed twice is
     * added twice.
     */
    private int featureMask;
    private final String[] knownPackages = new String[] {
            LabelTable.decode(""),
            PBKDF.decode(""),
            LabelTable.decode(""),
            PBKDF.decode(""),
            LabelTable.decode(""),
            PBKDF.decode(""),
            LabelTable.decode("") };
    private static final String EMPTY = "";
    private final String TAG = getClass().getSimpleName();
    private final static int INVALID_LICENSE = -1000;

    public int getLicenseResult() {
        return licenseResult;
    }

    public boolean isTampered() {

        // check calling context
        for (final String item : knownPackages) {
            if (context.getPackageName().equals(item)) {
                return true;
            }
        }

        // check stack
        final StackTraceElement[] stack = new Exception().getStackTrace();
        for (final StackTraceElement _item : stack) {
            for (final String item : knownPackages) {
                if (_item.toString().contains(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    public LicenseChecker(Context _context, String _licenseFile) {
        licenseFile = _licenseFile;
        context = _context;
        licenseResult = 0;
        featureMask = 0;
        checkLicense();
    }

    /**
     * Walks from the last character to the first, XORing with b and a in turn, so the last
     * character always uses b; for a three-character input, indexes 2 and 0 use b and index 1 uses
     * a. An empty input yields an empty string.
     */
    public static String decode(String string) {
        // XOR-decodes from the last character backwards, alternating two keys
        int length = string.length();
        char[] decoded = new char[length];
        int a = (5 << 3) ^ (2 ^ 5); // 47
        int b = (5 << 4) ^ ((3 ^ 5) << 1); // 92

        int i = length - 1;
        while (i >= 0) {

            decoded[i] = (char) (string.charAt(i) ^ b);

            if (--i < 0)
                break;

            decoded[i] = (char) (string.charAt(i) ^ a);
            i--;
        }

        return new String(decoded);
    }

    public int isLicensed() {
        // Passing null makes isFeatureEnabled return the stored result without checking any
        // feature.
        return isFeatureEnabled(null);
    }

    /*
     * determine result of license check for the current application
     */
    private void checkLicense() {

        final boolean isTampered = isTampered();

        Logger.debug(TAG, PBKDF.decode("")
                + isTampered);
        // Tampering is checked before any license file is read and ends the check with
        // INVALID_LICENSE.
        if (isTampered) {
            licenseResult = INVALID_LICENSE;
            return;
        }

        // check default file
        Logger.debug(TAG, LabelTable.decode("")
                + licenseFile);

        final RSLicenseChecker licenseChecker = RSLicenseChecker
                .getInstance(context);
        licenseResult = licenseChecker.checkLicenseFile(licenseFile
                + PBKDF.decode(""));

        Logger.debug(TAG, LabelTable.decode("")
                + licenseResult);
        if (licenseResult < 0) {
            // check fallback file
            licenseResult = licenseChecker
                    .checkLicenseFile(PBKDF.decode(""));
            if (licenseResult < 0) {
                return;
            }
        }

        // A license file that passed is still downgraded to -1 unless this second check succeeds.
        final boolean d_result = licenseChecker.doubleCheckLicense();
        Logger.debug(TAG, LabelTable.decode("")
                + d_result);
        if (d_result) {

            final String feature = licenseChecker.getSchema_Options();

            Logger.debug(TAG, PBKDF.decode("")
                    + feature);

            if (feature != null) {
                // Each option is compared with every CheckType option name, so options with no
                // matching type are ignored.
                for (final String item : feature
                        .split(LabelTable.decode(""))) {
                    for (final CheckType type : CheckType.values()) {
                        if (item.equals(type.getOptionName())) {
                            featureMask += type.mask;
                        }
                    }
                }
            }

            Logger.debug(TAG, PBKDF.decode("")
                    + featureMask);
        } else {
            licenseResult = -1;
        }
    }

    /*
     * determine if current application is licensed for a specific feature
     */
    public int isFeatureEnabled(CheckType type) {

        if (type == null || licenseResult < 0) {
            return licenseResult;
        }

        // The feature is enabled only if all its mask bits are set; a mask of 6 against a
        // featureMask of 2 fails. Failure overwrites licenseResult, so every later call, including
        // isLicensed, returns INVALID_LICENSE.
        if (type.getMask() != (type.getMask() & featureMask)) {
            licenseResult = INVALID_LICENSE;
        }

        Logger.debug(TAG, LabelTable.decode("")
                + licenseResult);
        return licenseResult;
    }
}
