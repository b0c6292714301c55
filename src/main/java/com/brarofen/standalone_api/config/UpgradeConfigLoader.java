/*
 * Builds the same single-entry plugin list as DefaultConfigLoader, but uses the version and URI
 * passed to the constructor. That points the framework at a downloaded plugin APK instead of the
 * bundled one. SdkLoader creates it from the APK's versionCode and its file URI.
 */
package com.brarofen.standalone_api.config;

import com.brarofen.pluginframework.config.ConfigLoader;
import com.brarofen.pluginframework.config.PluginItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpgradeConfigLoader implements ConfigLoader {

    private int version;
    private String uri;

    public UpgradeConfigLoader(int version, String uri) {
        this.version = version;
        this.uri = uri;
    }

    @Override
    public List<PluginItem> loadPlugins() {
        List<PluginItem> pluginItems = new ArrayList<PluginItem>();
        PluginItem pluginItem = new PluginItem();
        pluginItem.name = "standalone-sdk-plugin";
        pluginItem.version = version;
        pluginItem.uri = uri;
        // Degrading stays off, as in the default loader.
        pluginItem.canDegrade = false;
        pluginItems.add(pluginItem);
        return pluginItems;
    }

    @Override
    public void close() throws IOException {

    }
}
