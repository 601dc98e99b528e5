/*
 * Holds permission names as compile-time string constants, so code can name them without retyping
 * the literals; two use the stock launcher's namespace and the rest this app's own.
 */
package com.bridavik.mobi;

public final class Manifest {
    public static final class permission {
        /**
         * These are compile-time constants, so any code that uses them gets the string copied in
         * when it is compiled.
         */
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
        public static final String PRELOAD_WORKSPACE = "com.bridavik.mobi.launcher.permission.PRELOAD_WORKSPACE";
        public static final String READ_SETTINGS = "com.bridavik.mobi.launcher.permission.READ_SETTINGS";
        public static final String RECEIVE_LAUNCH_BROADCASTS = "com.bridavik.mobi.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";
        public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
        public static final String WRITE_APP_DATA = "com.bridavik.mobi.launcher.permission.WRITE_APP_DATA";
        public static final String WRITE_SETTINGS = "com.bridavik.mobi.launcher.permission.WRITE_SETTINGS";
    }
}
