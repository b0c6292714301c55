/* Stand-in for the maker's plug-in framework (no registry serves it): keeps the installed plug-ins. */
package com.brarofen.pluginframework;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    public static class Plugin {
        public Resources resources;
    }

    private static final PluginManager instance = new PluginManager();
    final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

    public static PluginManager getInstance() {
        return instance;
    }

    /** The plug-in installed from the file of this name, or null. */
    public synchronized Plugin getPlugin(String fileName) {
        return plugins.get(fileName);
    }

    synchronized void register(String fileName, Plugin plugin) {
        plugins.put(fileName, plugin);
    }

    public static File getPluginFile(Context context, String name) {
        return new File(context.getDir("plugins", Context.MODE_PRIVATE), name + ".apk");
    }
}
