/*
 * Public entry point of the SDK. init loads the plugin, and pay forwards to SdkClient. startPlugin
 * picks each process's role by its name: processes that host the plugin set it up, and all others
 * only bind to the service. startPlugin has to run before pay, because it sets the context that
 * binding needs.
 */
package com.brarofen.standalone_api;

import android.app.ActivityManager;
import android.content.Context;

import com.brarofen.standalone_api.callback.OnPayListener;
import com.brarofen.standalone_api.plugin.SdkLoader;

public class StandaloneApi {
    /**
     * Process-name endings of the processes that host the plugin rather than bind to it.
     */
    private static String sdkProcessSuffix = ":standalone_sdk";
    private static String rnPostProcessSuffix = ":rn_post_service";
    private static String updateProcessSuffix = ":update_service";

    public static void init(Context context, long appKey) {
        SdkLoader.load(context, appKey);
    }

    public static void startPlugin(Context context, long appKey, String debugHost) {
        SdkClient.appContext = context;
        String currentRunningProcessName = currentProcessName(context);
        // For example, a process named "app:update_service" sets up the plugin, while "app" only
        // binds.
        if (currentRunningProcessName.endsWith(sdkProcessSuffix) || currentRunningProcessName.endsWith(rnPostProcessSuffix) || currentRunningProcessName.endsWith(updateProcessSuffix)) {
            SdkClient.startPlugin(context, appKey, debugHost);
        } else {
            SdkClient.bindService();
        }
    }

    public static void pay(String title, String description, long price, String attach, OnPayListener onPayListener) {
        SdkClient.pay(title, description, price, attach, onPayListener);
    }

    /**
     * Finds this pid among the running processes. It returns "" if the pid isn't listed, which
     * matches no suffix and so leads to binding.
     */
    private static String currentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }
}
