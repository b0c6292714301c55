/* Stand-in for the maker's device-id helper (no registry serves it): a stable id computed from the device. */
package com.brarofen.udid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class UDIDUtil {
    public static String getUDID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }
}
