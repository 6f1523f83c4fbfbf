/*
 * Starts the app's launcher activity under Robolectric and prints its screen as text. launch finds
 * the launcher activity through the package manager instead of naming it, and runs it through its
 * full creation lifecycle. print then walks the window's view tree depth first, printing only
 * visible views and skipping hidden subtrees whole.
 */
package com.evmedor.etima;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: launches the manifest's launcher activity in
 * Robolectric, as Android does, and prints what its screen shows. Run it with
 * mvn -q test -Dtest=AppLauncher -Detima.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving through the intent follows whichever activity the manifest marks as launcher,
        // so a change there is picked up here.
        ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(context, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                .setup().get();
        // Only prints the etima.server property; this class does not pass it on anywhere.
        System.out.println("Server: " + System.getProperty("etima.server", "(default)"));
        System.out.println("Screen: " + activity.getLocalClassName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden group ends the walk for its branch, so its children are not printed even when
        // they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Button is checked first because a Button is also a TextView; other focusable text
            // views count as fields.
            String kind = view instanceof Button ? "button" : view.isFocusable() ? "field" : "text";
            System.out.println("  " + kind + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
