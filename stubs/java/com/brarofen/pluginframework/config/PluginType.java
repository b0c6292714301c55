/* Stand-in for the maker's plug-in framework (no registry serves it): what a plug-in is used for. */
package com.brarofen.pluginframework.config;

public enum PluginType {
    SDK_USE
}
