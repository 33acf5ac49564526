/*
 * Checks the launch screen under Robolectric. Each test grants some set of permissions, builds
 * LogoActivity from the package's launch intent and reads which screen it opened next. The tests
 * cover which permissions it asks for, how it handles the answer, and behaviour below API 23. They
 * also cover the first-run files it leaves under the app's data folder. That folder is wiped
 * around every test, so each launch starts as a first run.
 */
package com.evmevex.buin.activity;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String[] BOTH = {PHONE, STORAGE};
    private static final String MAIN = MyMainActivity.class.getName();
    private static final String SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS package:com.evmevex.buin";
    private static final File DATA = new File("/data/data/com.evmevex.buin");
    private static final File PREFS = new File(DATA, "shared_prefs/com.evmevex.buin.v2.playerprefs.xml");

    @Before
    @After
    public void deleteData() throws Exception {
        // Runs both before and after each test. Files such as the first-run marker would otherwise
        // carry over and change what the next launch does.
        Runtime.getRuntime().exec(new String[] {"rm", "-rf", DATA.getPath()}).waitFor();
    }

    private static LogoActivity launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evmevex.buin");
        // setup() drives the activity through create, start and resume, so any permission request
        // or redirect has already happened when it returns.
        return Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
    }

    private static String opened(LogoActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent yields its class name, which is compared with MAIN. Otherwise it
        // gives "action data", the same form as SETTINGS.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void bothHeldOpensMainScreen() {
        assertEquals(MAIN, opened(launch(BOTH)));
    }

    @Test
    public void asksOnlyForLackedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertArrayEquals(BOTH, request.requestedPermissions);
        // Answers must carry this same code. The otherCode case below shows that another code ends
        // in settings.
        assertEquals(1024, request.requestCode);
        // With READ_PHONE_STATE already granted, only the storage permission is requested.
        assertArrayEquals(new String[] {STORAGE}, shadowOf(launch(PHONE)).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void answerOpensMainScreenOrSettings() {
        LogoActivity allowed = launch();
        allowed.onRequestPermissionsResult(1024, BOTH, new int[] {0, 0});
        assertEquals(MAIN, opened(allowed));
        LogoActivity refused = launch();
        // A single denial (-1) among the results is enough to send the user to the app's settings
        // page.
        refused.onRequestPermissionsResult(1024, BOTH, new int[] {0, -1});
        assertEquals(SETTINGS, opened(refused));
        assertTrue(refused.isFinishing());
        LogoActivity otherCode = launch();
        // All results are granted (0), but code 1 is not 1024, so the grant is not honoured.
        otherCode.onRequestPermissionsResult(1, BOTH, new int[] {0, 0});
        assertEquals(SETTINGS, opened(otherCode));
    }

    @Test
    public void olderDeviceOpensMainScreenAndFinishes() {
        // Runtime permissions start at API 23. At 22 nothing is granted, yet the activity still
        // opens the main screen.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        LogoActivity activity = launch();
        assertEquals(MAIN, opened(activity));
        assertTrue(activity.isFinishing());
        assertTrue(PREFS.exists());
    }

    @Test
    public void firstLaunchCopiesSaveDataOnce() throws Exception {
        PREFS.getParentFile().mkdirs();
        // The test seeds this file before the first launch, then checks that launch left a marker
        // and the package-named preferences.
        new File(DATA, "shared_prefs/game_pkg_name_preferences").createNewFile();
        launch(BOTH);
        assertTrue(new File(DATA, "isfirstrun.tmp").exists());
        assertTrue(new File(DATA, "shared_prefs/com.evmevex.buin_preferences").exists());
        // Once the marker exists, a second launch leaves the deleted file absent, so the first-run
        // copy happens only once.
        assertTrue(PREFS.delete());
        launch(BOTH);
        assertFalse(PREFS.exists());
    }

    @Test
    public void existingPrefsKeepContent() throws Exception {
        PREFS.getParentFile().mkdirs();
        Files.writeString(PREFS.toPath(), "kept");
        launch(BOTH);
        assertEquals("kept", Files.readString(PREFS.toPath()));
    }
}
