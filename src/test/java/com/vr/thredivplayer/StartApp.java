/*
 * Resolves the launcher activity through the package manager, builds it with the launch intent,
 * idles the main looper, and prints every visible, non-empty text under the window's decor view.
 * It asserts nothing; the printed output is its result.
 */
package com.vr.thredivplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/*
Starts the app under Robolectric, its host here: launches the activity that the manifest names
MAIN/LAUNCHER and prints what its screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded and narrowed to Activity, so a launcher entry that
        // is not an Activity fails here with ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs work posted during setup, so the printed screen reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getSimpleName() + ", its screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Recursion is depth first in child order, so a parent's text prints before its children's
        // text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
