/*
 * Holds the authority string used to address the launcher's settings provider.
 */
package com.bridavik.mobi.launcher.config;

/**
 * Provider constants.
 */
public class ProviderConfig {
    public final static String AUTHORITY = "com.bridavik.mobi.launcher.settings";
}
