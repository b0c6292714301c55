/*
 * Robolectric tests of StandaloneApi.init, expecting the bundled plug-in package to be installed
 * only when the given context's class loader cannot find the SDK. They also expect an upgrade file
 * left in the app's files folder to be installed when it is a newer package and deleted otherwise.
 * installedVersion reads the version code from the installed plug-in file. APP_KEY, VERSION_2 and
 * withoutSdk are shared with PayTest and StartPluginTest.
 */
package com.brarofen.standalone_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.brarofen.pluginframework.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Also picks the per-key upgrade folder, StandalonePlugin/42/, which upgradeFile here and in
     * StartPluginTest point into.
     */
    static final long APP_KEY = 42;
    /**
     * A relative path, so it resolves against the working directory of the test run; the upgrade
     * test expects this package to install as version 2.
     */
    static final File VERSION_2 = new File("target/standalone-sdk-plugin-2.apk");

    private final Application app = RuntimeEnvironment.getApplication();
    private final File upgradeFile = new File(app.getFilesDir(), "StandalonePlugin/" + APP_KEY + "/standalone_sdk.apk");

    /** The app that does not link the SDK: its class loader can't find StandAloneConfig. */
    static Context withoutSdk(Context context) {
        return new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                // With a null parent, only the bootstrap loader is consulted, so java classes
                // resolve but the app's classes, the SDK's among them, are not found.
                return new ClassLoader(null) {
                };
            }
        };
    }

    private int installedVersion() {
        File file = PluginManager.getPluginFile(app, "standalone-sdk-plugin");
        // Version 0 stands for no installed file, which nothingIsInstalledWhenTheAppLinksTheSdk
        // relies on.
        return file.exists() ? app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0).versionCode : 0;
    }

    @Test
    public void initInstallsTheBundledPlugin() {
        StandaloneApi.init(withoutSdk(app), APP_KEY);

        assertEquals(1, installedVersion());
        // Plug-ins are registered under the installed file's name, so this key carries the ".apk"
        // that getPluginFile adds to the plug-in name.
        assertNotNull(PluginManager.getInstance().getPlugin("standalone-sdk-plugin.apk").resources);
    }

    @Test
    public void upgradeFileIsInstalledWhenNewerElseDeleted() throws Exception {
        upgradeFile.getParentFile().mkdirs();
        // These bytes are not a package, so init is expected to delete them and keep the bundled
        // version 1.
        Files.write(upgradeFile.toPath(), "no package".getBytes());
        StandaloneApi.init(withoutSdk(app), APP_KEY);
        assertFalse(upgradeFile.exists());
        assertEquals(1, installedVersion());

        // Files.copy throws if the target exists, so this step depends on the first init having
        // deleted the bad file.
        Files.copy(VERSION_2.toPath(), upgradeFile.toPath());
        StandaloneApi.init(withoutSdk(app), APP_KEY);
        assertEquals(2, installedVersion());
    }

    @Test
    public void nothingIsInstalledWhenTheAppLinksTheSdk() {
        // The plain application's class loader does find the SDK, so no plug-in file is expected.
        StandaloneApi.init(app, APP_KEY);

        assertEquals(0, installedVersion());
    }
}
