package ru.meltavan.customer.prize;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.meltavan.customer.komfortnoe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_komfortnoe";
  public static final int VERSION_CODE = 194;
  public static final String VERSION_NAME = "2.94";
}
