/*
 * Runs the real launch path once, end to end. It starts whatever activity the launch intent names
 * and answers any permission request it made. Then it starts the explicit activity opened next,
 * printing what was asked and where it went.
 */
package com.evmevex.buin.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

// Does the launcher's and the user's part: see the README
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent itself, so the same helper starts both the launch
        // activity and whatever it opens.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launch() throws Exception {
        Activity logo = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evmevex.buin"));
        ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        // The request is null when the activity asked for nothing, for example when permissions
        // are already held.
        if (request != null) {
            System.out.println("asked: " + Arrays.toString(request.requestedPermissions));
            int[] results = new int[request.requestedPermissions.length];
            // Every permission gets the same answer. Running with -Dallow=false, or any value
            // other than "true", denies them all with -1.
            Arrays.fill(results, Boolean.parseBoolean(System.getProperty("allow", "true")) ? 0 : -1);
            logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent opened = shadowOf(logo).getNextStartedActivity();
        // An explicit intent's target is actually started, running its setup. An implicit one,
        // such as the settings page, is only printed.
        System.out.println("opened: " + (opened.getComponent() != null ? start(opened).getClass().getName() : opened.getAction() + " " + opened.getData()));
    }
}
