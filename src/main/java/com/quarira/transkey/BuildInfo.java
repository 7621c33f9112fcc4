/*
 * Compile-time constants for the build; code that reads them inlines the values, so changing one
 * means recompiling those users.
 */
package com.quarira.transkey;

public final class BuildInfo {
  public final static String VERSION      = "4.6.0.63";
  public final static String PACKAGE_NAME = "com.quarira.transkey";
  public final static String BUILD_TYPE   = "release";
  public final static boolean DEBUG        = false;
  public final static String VENDOR       = "EXAMPLEVENDOR";
  public final static String FLAVOR       = "normal";
}
