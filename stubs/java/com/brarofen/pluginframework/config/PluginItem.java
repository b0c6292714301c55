/* Stand-in for the maker's plug-in framework (no registry serves it): one package to install. */
package com.brarofen.pluginframework.config;

public class PluginItem {
    public String name;
    public int version;
    /** file:///android_assets/NAME for an asset of the app, or a file: uri. */
    public String uri;
    public boolean canDegrade;
}
