/*
 * Prints what the app's first screen shows when started under Robolectric. main hands the class to
 * JUnitCore, which runs start() inside the Robolectric runner, prints each failure's trace and
 * turns the result into the exit status. start() resolves the launcher activity, drives it through
 * setup, then reads the latest dialog's four text views through text(), so the output relies on
 * the dialog layout keeping its title, textView, confirm and cancel ids.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as Android would: resolves the manifest's MAIN/LAUNCHER activity,
 * starts it, lets the looper run and prints what the screen shows. Not part of the test suite:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start() directly lets the @RunWith runner
        // build the simulated Android environment that start() needs.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 0 when start() passed and 1 when it failed, for example when no launcher
        // activity resolves.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // With the package set, only this app's manifest is searched; it must declare a
        // MAIN/LAUNCHER activity, or info is null and the next line throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        // An explicit component makes the intent the activity receives match the one a launcher
        // would send.
        launch.setClassName(context, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so a dialog shown during any
        // of them is already up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed during setup is reported the same as no
        // dialog.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("No dialog is showing.");
            return;
        }
        System.out.println("Dialog title: " + text(dialog, R.id.title));
        System.out.println("Dialog text:\n" + text(dialog, R.id.textView));
        System.out.println("Buttons: [" + text(dialog, R.id.confirm) + "] [" + text(dialog, R.id.cancel) + "]");
    }

    /**
     * Assumes the view with this id is a TextView; an id missing from the layout gives a
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
