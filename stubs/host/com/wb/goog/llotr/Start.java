// The start (not a test): launches GameActivity under Robolectric as the device's launcher
// would, doing the host's part: it places the given expansion files, creates the services the
// app starts and routes its bindings to them, then prints the screen that came up.
// mvn -q test -Dtest=Start [-Dmain=main.zip] [-Dpatch=patch.zip] [-Dextras="level=3 lang=en"]
package com.wb.goog.llotr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String option : System.getProperty("extras", "").trim().split("\\s+")) {
            if (option.contains("=")) {
                launch.putExtra(option.substring(0, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
            }
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch);
        Application app = controller.get().getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        for (String type : new String[] { "main", "patch" }) {
            if (System.getProperty(type) != null) {
                boolean main = type.equals("main");
                File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, main, main ? version : 1)));
                obb.getParentFile().mkdirs();
                Files.copy(Paths.get(System.getProperty(type)), obb.toPath());
                System.out.println("host: placed " + obb);
            }
        }
        controller.create();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            android.app.Service service = Robolectric.buildService(type.asSubclass(android.app.Service.class), started)
                    .create().startCommand(0, 1).get();
            Intent bind = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, type), service.onBind(bind));
            System.out.println("host: started service " + type.getName());
        }
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        View content = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("screen: " + content.getClass().getName());
        printTexts(content);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
