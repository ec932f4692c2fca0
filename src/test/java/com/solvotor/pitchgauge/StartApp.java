/*
 * Walks the app screen by screen the way a launcher would. It resolves the package's MAIN/LAUNCHER
 * activity, builds it with that intent, and prints its view tree. After each screen it follows the
 * next activity that screen started, up to five screens, and stops early when none was started.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric the way the launcher does (README: the start command): the
 * manifest's MAIN/LAUNCHER activity first, then each screen it hands over to, each printed as its
 * view tree.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Waits up to 3000 ms in 50 ms steps, sleeping in real time and running queued
            // main-looper work on each step, so a screen that finishes and hands over on its own
            // gets the chance to do so.
            for (int waited = 0; waited < 3000 && !activity.isFinishing(); waited += 50) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("=== " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "");
            // getNextStartedActivity returns null when nothing was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with a resource entry print by name; an id with no entry falls back to its
                // number.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // Each line ends in shown or hidden according to isShown, which also accounts for hidden
        // ancestors; each level of children is indented two more spaces.
        line.append(view.isShown() ? " shown" : " hidden");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
