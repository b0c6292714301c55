/*
 * Robolectric tests of StandaloneApi.startPlugin and SilentUpdate against UpdateServiceStub, a
 * local HTTP server that offers VERSION_2 as version 2. The server is started before each test
 * with its URL put into SilentUpdate.serviceUrl, and stopped afterwards, when debug mode is also
 * reset. Downloads and event posts run on background threads and report on the main looper, so
 * waitFor idles that looper while polling. The first test expects startPlugin to set up the SDK
 * and fetch version 2 into the upgrade file. updateBranches runs SilentUpdate from different
 * installed versions and server answers, then checks the upgrade file and the reported events.
 */
package com.brarofen.standalone_api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.standalone_api.upgrade.SilentUpdate;
import com.brarofen.standalone_sdk.StandAloneConfig;
import com.brarofen.standalone_sdk.utils.SDKUtils;
import com.brarofen.updateservice.UpdateServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File upgradeFile = new File(app.getFilesDir(), "StandalonePlugin/" + InitTest.APP_KEY + "/standalone_sdk.apk");
    private UpdateServiceStub service;

    @Before
    public void startUpdateService() throws Exception {
        // Any installed version below 2 is told to update, with a download link to this server.
        service = new UpdateServiceStub(InitTest.VERSION_2, 2);
        SilentUpdate.serviceUrl = service.url();
    }

    @After
    public void stopUpdateService() {
        service.stop();
        // GlobalConfig's debug switch is static, so it is reset so that later tests start out of
        // debug mode.
        GlobalConfig.setDebug(false);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds, each idling the main looper so that
        // posted HTTP callbacks run; the final assert fails the test if the condition is still
        // false.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void startPluginConfiguresTheSdkAndKeepsTheNewerPackage() throws Exception {
        StandaloneApi.init(InitTest.withoutSdk(app), InitTest.APP_KEY);
        // Robolectric's ActivityManager is made to list the current pid under the name package +
        // ":standalone_sdk".
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = app.getPackageName() + ":standalone_sdk";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        StandaloneApi.startPlugin(app, InitTest.APP_KEY, "debug.host");

        assertEquals(InitTest.APP_KEY, SDKUtils.getAppKey());
        // Version 1 is the bundled plug-in that init installed just before.
        assertEquals(1, StandAloneConfig.getVersionCode());
        // Three events are expected; containsAll leaves their order unchecked.
        waitFor(() -> service.events.size() == 3);
        assertTrue(service.events.containsAll(Arrays.asList("download_start:ok", "download_complete:ok", "install_start:ok")));
        // The upgrade file is expected to hold version 2 byte for byte, which a later init would
        // install, as InitTest shows.
        assertArrayEquals(Files.readAllBytes(InitTest.VERSION_2.toPath()), Files.readAllBytes(upgradeFile.toPath()));
    }

    /** Runs one silent update from an installed version in debug mode, until the listener hears of it. */
    private void updateFrom(int versionCode) throws Exception {
        GlobalConfig.setDebug(true);
        // No debug host; the version name is built from the code, so 2 gives "2.0".
        StandAloneConfig.setParams(InitTest.APP_KEY, null, versionCode, versionCode + ".0");
        PackageInfo installed = new PackageInfo();
        installed.versionCode = versionCode;
        final File[] heard = new File[1];
        // Only the constructor is called, so it alone must start the check; the listener gets a
        // File.
        new SilentUpdate(app, installed, file -> heard[0] = file);
        waitFor(() -> heard[0] != null);
        // In debug mode, every branch below is expected to hand the listener this same path.
        assertEquals(new File("/sdcard/push_sdk.apk"), heard[0]);
    }

    @Test
    public void updateBranches() throws Exception {
        // Installed 2 is not below the offered 2, so the stub answers "no": no download, no
        // events.
        updateFrom(2);
        assertFalse(upgradeFile.exists());
        assertEquals(0, service.events.size());

        // An MD5 that does not match the package: the download is expected to complete, but
        // install_start is never reported and no upgrade file is kept.
        service.md5 = "00000000000000000000000000000000";
        updateFrom(1);
        assertFalse(upgradeFile.exists());
        waitFor(() -> service.events.contains("download_complete:ok"));
        assertFalse(service.events.contains("install_start:ok"));

        // Clearing drops the MD5 branch's events, so the waitFor below sees only what this
        // download reports.
        service.events.clear();
        // The stub answers 404 to this path, so the download is expected to fail and report
        // error-download.
        service.downloadPath = "/missing.apk";
        updateFrom(1);
        waitFor(() -> service.events.contains("download_complete:error-download"));
        assertFalse(upgradeFile.exists());

        // An empty body, then a JSON object without an update field: neither is expected to leave
        // an upgrade file.
        for (String answer : new String[]{"", "{}"}) {
            service.upgradeAnswer = answer;
            updateFrom(1);
            assertFalse(upgradeFile.exists());
        }
    }
}
