/* Stand-in for the maker's plug-in framework (no registry serves it): the list of packages to install. */
package com.brarofen.pluginframework.config;

import java.io.Closeable;
import java.util.List;

public interface ConfigLoader extends Closeable {
    List<PluginItem> loadPlugins();
}
