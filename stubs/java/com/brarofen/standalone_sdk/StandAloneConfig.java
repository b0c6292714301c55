/* Stand-in for the payment SDK's configuration (the SDK itself is not rebuilt here): keeps what it is given. */
package com.brarofen.standalone_sdk;

import android.content.Context;
import android.content.res.Resources;

public class StandAloneConfig {
    private static Resources resources;
    private static Context context;
    private static long appKey;
    private static String debugHost;
    private static int versionCode;
    private static String versionName;

    public static void setResources(Resources resources) {
        StandAloneConfig.resources = resources;
    }

    public static void setContext(Context context) {
        StandAloneConfig.context = context;
    }

    public static void setParams(long appKey, String debugHost, int versionCode, String versionName) {
        StandAloneConfig.appKey = appKey;
        StandAloneConfig.debugHost = debugHost;
        StandAloneConfig.versionCode = versionCode;
        StandAloneConfig.versionName = versionName;
    }

    public static long getAppKey() {
        return appKey;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}
