/*
 * Loads the SDK plugin only when the SDK classes are not already on the app's class loader. It
 * chooses between a downloaded APK under files/StandalonePlugin/<appKey>/ and the bundled asset.
 * If framework init fails, it deletes the downloaded file and retries with the bundled plugin.
 */
package com.brarofen.standalone_api.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.brarofen.pluginframework.PluginFrameworkInitor;
import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginType;
import com.brarofen.standalone_api.config.DefaultConfigLoader;
import com.brarofen.standalone_api.config.UpgradeConfigLoader;

import java.io.File;

public class SdkLoader {

    public static void load(Context context, long appKey) {
        if (context == null || context.getClassLoader() == null) {
            return;
        }
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Finding StandAloneConfig means the SDK is linked in directly, so no plugin is
            // loaded; a missing class shows up as ClassNotFoundException and takes the plugin
            // path.
            Class clazz = classLoader.loadClass("com.brarofen.standalone_sdk.StandAloneConfig");
            if (clazz == null) loadPlugin(context, appKey);
        } catch (ClassNotFoundException e) {
            loadPlugin(context, appKey);
        }
    }


    private static void loadPlugin(Context context, long appKey) {
        // For appKey 42 this gives <filesDir>/StandalonePlugin/42/standalone_sdk.apk, the file
        // SilentUpdate downloads into when SDKUtils.getAppKey() is the same key.
        String localPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append(File.separator).append("StandalonePlugin").append(File.separator)
                .append(appKey).append(File.separator).append("standalone_sdk.apk").toString();
        File localFile = new File(localPath);

        ConfigLoader configLoader;
        if (localFile.exists()) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pluginPackageInfo = packageManager.getPackageArchiveInfo(localFile.getAbsolutePath(), 0);
            // An archive that can't be parsed, or whose versionCode is 1 or lower, is deleted, and
            // the bundled plugin is used instead.
            if (pluginPackageInfo != null && pluginPackageInfo.versionCode > 1) {
                configLoader = new UpgradeConfigLoader(pluginPackageInfo.versionCode, localFile.toURI().toString());
            } else {
                localFile.delete();
                configLoader = new DefaultConfigLoader();
            }
        } else {
            configLoader = new DefaultConfigLoader();
        }

        // On failure the downloaded file is removed, so a bad APK is not tried again on the next
        // start.
        if (!PluginFrameworkInitor.init(context, configLoader, PluginType.SDK_USE)) {
            // 插件初始化失败,删除对应插件包
            if (localFile.exists()) {
                localFile.delete();
            }
            // 加载assets里的插件包
            PluginFrameworkInitor.init(context, new DefaultConfigLoader(), PluginType.SDK_USE);
        }
    }
}
