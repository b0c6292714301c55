/* Stand-in for the payment SDK's helpers (the SDK itself is not rebuilt here). */
package com.brarofen.standalone_sdk.utils;

import com.brarofen.standalone_sdk.StandAloneConfig;

public class SDKUtils {
    /** The appKey given to StandAloneConfig.setParams. */
    public static long getAppKey() {
        return StandAloneConfig.getAppKey();
    }
}
