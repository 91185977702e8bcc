/*
 * Static strings shared across the process, each null until assigned.
 */
package com.beldedor.ads.manager.settings;

public class AwsConfig {
    public static String bucket;
    public static String path;
    public static String key;
    public static String policy;
    public static String signature;
}
