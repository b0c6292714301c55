/*
 * Stand-in for the maker's plug-in framework (no registry serves it). It installs each package that the
 * ConfigLoader lists and reads its manifest and resources; it loads no dex code, which no host here can.
 */
package com.brarofen.pluginframework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;
import com.brarofen.pluginframework.config.PluginType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginFrameworkInitor {
    private static final String ASSET_PREFIX = "file:///android_assets/";

    /** Answers false when a package can't be installed or read. */
    public static boolean init(Context context, ConfigLoader configLoader, PluginType type) {
        PackageManager pm = context.getPackageManager();
        try {
            for (PluginItem item : configLoader.loadPlugins()) {
                File file = PluginManager.getPluginFile(context, item.name);
                PackageInfo info = file.exists() ? pm.getPackageArchiveInfo(file.getPath(), 0) : null;
                if (info == null || item.canDegrade || info.versionCode < item.version) {
                    copy(context, item.uri, file);
                    info = pm.getPackageArchiveInfo(file.getPath(), 0);
                }
                if (info == null) {
                    return false;
                }
                info.applicationInfo.sourceDir = file.getPath();
                info.applicationInfo.publicSourceDir = file.getPath();
                PluginManager.Plugin plugin = new PluginManager.Plugin();
                plugin.resources = pm.getResourcesForApplication(info.applicationInfo);
                PluginManager.getInstance().register(file.getName(), plugin);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                configLoader.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void copy(Context context, String uri, File to) throws IOException {
        InputStream in = uri.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(uri.substring(ASSET_PREFIX.length()))
                : new FileInputStream(new File(Uri.parse(uri).getPath()));
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
