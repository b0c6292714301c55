/*
 * Gives the plugin framework a single-entry list describing the bundled SDK plugin APK, version 1,
 * read from the assets URI with degrading off. SdkLoader uses it when no newer downloaded APK
 * exists, or as the fallback when loading fails.
 */
package com.brarofen.standalone_api.config;

import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultConfigLoader implements ConfigLoader {
    @Override
    public List<PluginItem> loadPlugins() {
        List<PluginItem> pluginItems = new ArrayList<PluginItem>();
        PluginItem pluginItem = new PluginItem();
        pluginItem.name = "standalone-sdk-plugin";
        // Baseline version; SdkLoader prefers a downloaded APK only when its versionCode is above
        // 1.
        pluginItem.version = 1;
        pluginItem.uri = "file:///android_assets/standalone-sdk-plugin.apk";
        pluginItem.canDegrade = false;
        pluginItems.add(pluginItem);
        return pluginItems;
    }

    /**
     * Holds no resources, so closing does nothing.
     */
    @Override
    public void close() throws IOException {

    }
}
