/*
 * Acts as a launch screen that, on first run, fills the app's private data directory and external
 * files directory from bundled assets, then hands off to MyMainActivity and closes itself.
 * onCreate calls initMosSDK. Below API 23 it prepares the files and launches straight away. From
 * API 23 it checks two runtime permissions, then either continues through permissionSuccess or
 * requests the missing ones. The result callback routes to permissionSuccess, which readies the
 * files and launches, or to permissionFail, which opens the app's system settings page and
 * finishes.
 */
package com.evmevex.buin.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import gamelib.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends Activity {
    /**
     * Set to this activity in onCreate before anything else, and used as the Context for the
     * hand-off Intent.
     */
    private Activity mCurAct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurAct = this;
        initMosSDK();
    }

    private void initMosSDK() {
        // Runtime permission checks exist only from API 23; older devices skip them and run file
        // setup and the launch directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查并请求权限
            checkAndRequestPermission();
        } else {
            readyFile();
            Intent intent = new Intent(mCurAct, MyMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void readyFile() {
        Log.d("AdsLog", "MosAdsTool adsShow:");
        // This marker file is created only after both copies succeed, so a failed copy is
        // tried again on the next run.
        File firstRunMarker = new File("/data/data/" + getPackageName() + "/isfirstrun.tmp");
        if (!firstRunMarker.exists()) {
            try {
                // Copies the data.save asset folder into the private data directory; any exception
                // here returns early, so the marker is not written.
                FileHelper.copyFolderFromAssets(this, "data.save", "/data/data/" + getPackageName() + "/");

                File oldUnityPrefsFile = new File("/data/data/" + getPackageName() + "/shared_prefs/game_pkg_name.v2.playerprefs.xml");
                File unityPrefsFile = new File("/data/data/" + getPackageName() + "/shared_prefs/" + getPackageName() + ".v2.playerprefs.xml");

                File oldSdkPrefsFile = new File("/data/data/" + getPackageName() + "/shared_prefs/game_pkg_name_preferences");
                File sdkPrefsFile = new File("/data/data/" + getPackageName() + "/shared_prefs/" + getPackageName() + "_preferences");


                // Renames a bundled prefs file from its placeholder name to one keyed by this
                // package, only when the package-named file is absent, so existing settings are
                // kept. For package a.b, game_pkg_name.v2.playerprefs.xml becomes
                // a.b.v2.playerprefs.xml.
                if (!unityPrefsFile.exists() && oldUnityPrefsFile.exists()) {
                    oldUnityPrefsFile.renameTo(unityPrefsFile);
                }

                if (!sdkPrefsFile.exists() && oldSdkPrefsFile.exists()) {
                    oldSdkPrefsFile.renameTo(sdkPrefsFile);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // The external copy runs only after the private copy and renames finish; an
                // IOException here skips creating the marker.
                FileHelper.copyFolderFromAssets(this, "extdata.save", getApplicationContext().getExternalFilesDir("").getAbsolutePath());
                firstRunMarker.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void adsShow() {
        Log.d("AdsLog", "MosAdsTool adsShow:");
        // Finishing right after starting the main activity keeps this screen off the back stack.
        Intent intent = new Intent(mCurAct, MyMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void permissionSuccess() {
        Log.d("AdsLog", "MosAdsTool permissionSuccess:");
        readyFile();
        adsShow();
    }

    private void permissionFail() {
        Log.d("AdsLog", "MosAdsTool permissionFail:");

        // 这里示例是跳转到系统权限设置界面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page so the user can grant permissions by
        // hand; this activity then finishes, so trying again needs a relaunch.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    // 权限检测
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 请求读写sd卡权限
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // An empty list means both permissions are already held, so no dialog is shown and setup
        // continues at once.
        if (lackedPermission.size() == 0) {
            // 权限都已经有了
            permissionSuccess();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult checks before treating the
            // result as a success.
            requestPermissions(requestPermissions, 1024);
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Returns false at the first denied entry; an empty array falls through and yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code, or any denied permission, sends the flow to permissionFail.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            permissionSuccess();
        } else {
            permissionFail();
        }
    }
}
