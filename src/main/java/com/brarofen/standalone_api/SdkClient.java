/*
 * Binds the app to the SDK's service and sends pay requests through the binder it gets back.
 * bindService starts at most one bind at a time, guarded by the connecting flag. When the
 * connection arrives, it stores the interface and runs any pay requests queued while it waited.
 * pay either calls the service at once or chains its request onto pendingAction, so requests made
 * before the bind completes run in call order. startPlugin serves processes that host the plugin
 * itself: it passes the plugin's resources, params and version to StandAloneConfig and starts a
 * silent update check.
 */
package com.brarofen.standalone_api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brarofen.pluginframework.PluginManager;
import com.brarofen.standalone_api.callback.OnPayListener;
import com.brarofen.standalone_api.models.PayResult;
import com.brarofen.standalone_api.upgrade.SilentUpdate;
import com.brarofen.standalone_sdk.SdkService;
import com.brarofen.standalone_sdk.StandAloneConfig;

import java.io.File;

public class SdkClient {
    /**
     * Must be set before bindService runs, because both the intent and the bind use it;
     * StandaloneApi.startPlugin sets it.
     */
    public static Context appContext;

    /**
     * True while a bind is in flight, so repeated calls start no second bind; it is cleared only
     * in onServiceConnected.
     */
    private static boolean connecting = false;
    /**
     * Head of the chain of queued pay calls, run once and then dropped when the service connects.
     */
    private static Runnable pendingAction;
    private static ISdkApi sdkApi;

    public static void bindService() {
        if (!connecting) {
            connecting = true;
            Intent intent = new Intent(appContext, SdkService.class);
            appContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d("tango", "service connected");
                    // Wraps the binder, so later pay calls go straight to the service.
                    sdkApi = ISdkApi.Stub.asInterface(service);
                    // Queued calls run before connecting is cleared, so any pay issued from them
                    // sees sdkApi already set and calls the service directly.
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    connecting = false;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d("tango", "disconn");
                    // With sdkApi null again, the next pay queues itself and asks for a bind.
                    sdkApi = null;
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    public static void startPlugin(Context context, long appKey, String debugHost) {
        // Takes its resources from the plugin registered with PluginManager under this APK name.
        StandAloneConfig.setResources(PluginManager.getInstance().getPlugin("standalone-sdk-plugin.apk").resources);
        StandAloneConfig.setContext(context);

        String pluginFilePath = PluginManager.getPluginFile(context, "standalone-sdk-plugin").getPath();
        PackageManager pm = context.getPackageManager();
        // Reads versionCode and versionName from the plugin archive; they go into the config and
        // into the update check below.
        PackageInfo pluginPackageInfo = pm.getPackageArchiveInfo(pluginFilePath, 0);
        StandAloneConfig.setParams(appKey, debugHost, pluginPackageInfo.versionCode, pluginPackageInfo.versionName);

        // The constructor sends the update request immediately, so creating the object is enough
        // to start the check.
        new SilentUpdate(context, pluginPackageInfo, new SilentUpdate.DownloadListener() {
            @Override
            public void onDownloaded(File file) {
            }
        });
    }

    public static void pay(final String title, final String description, final long price, final String attach, final OnPayListener onPayListener) {
        final IOnPayListener.Stub remoteListener = new IOnPayListener.Stub() {
            @Override
            public void onSuccess(PayResult result) throws RemoteException {
                onPayListener.onSuccess(result.status, result.message);
            }

            @Override
            public void onFail(PayResult result) throws RemoteException {
                onPayListener.onFail(result.status, result.message);
            }
        };
        if (sdkApi == null) {
            bindService();
            // Wraps the earlier chain so queued payments keep their order: pay A then pay B before
            // connecting yields a runnable that runs A, then B.
            final Runnable previousAction = pendingAction;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    if (previousAction != null) {
                        previousAction.run();
                    }
                    payViaService(title, description, price, attach, remoteListener, onPayListener);
                }
            };
        } else {
            payViaService(title, description, price, attach, remoteListener, onPayListener);
        }
    }

    /**
     * Reports failure through onFail with empty status and message when there is still no binder
     * or the remote call throws.
     */
    private static void payViaService(String title, String description, long price, String attach, IOnPayListener remoteListener, OnPayListener onPayListener) {
        // 处理异常情况,没有绑定上或其他问题
        if (sdkApi != null) {
            try {
                sdkApi.pay(title, description, price, attach, remoteListener);
            } catch (RemoteException e) {
                e.printStackTrace();
                onPayListener.onFail("", "");
            }
        } else {
            onPayListener.onFail("", "");
        }
    }

}
