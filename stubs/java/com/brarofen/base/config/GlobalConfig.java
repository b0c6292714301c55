/* Stand-in for the maker's base library (no registry serves it): the debug switch, off unless a test turns it on. */
package com.brarofen.base.config;

public class GlobalConfig {
    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        GlobalConfig.debug = debug;
    }
}
