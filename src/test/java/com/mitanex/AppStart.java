/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric. It
 * then follows each activity started by one that finishes at once, so the picture and the printed
 * texts come from the screen the user would actually reach.
 */
package com.mitanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, from a launcher entry of its manifest (LauncherActivity, or the
 * one that -Dactivity names, e.g. MainTabActivity), waits for its data, writes a picture of the
 * screen to target/screen.png and prints the texts shown. The stand-in API server must be up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Activity names are fully qualified, so matching the ending with a leading dot picks
        // LauncherActivity and not a name that merely ends in it.
        String wanted = "." + System.getProperty("activity", "LauncherActivity");
        Intent intent = null;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If several entries match, the last one is kept.
        for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (launcher.activityInfo.name.endsWith(wanted)) {
                // Copies the MAIN action and LAUNCHER category and adds an explicit component, as
                // a launcher's tap would.
                intent = new Intent(main).setClassName(app, launcher.activityInfo.name);
            }
        }
        if (intent == null) {
            throw new IllegalArgumentException("no launcher entry " + wanted);
        }
        Activity activity = start(intent);
        Intent next;
        // LauncherActivity starts HomeActivity and finishes. The loop builds each started intent
        // until an activity stays or nothing more was started.
        while (activity.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        // Six rounds of Screens.settle give the loads and the screen updates they post time to
        // finish before capture.
        for (int i = 0; i < 6; i++) {
            Screens.settle();
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size because setup already laid it out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getSimpleName() + "; picture: target/screen.png");
        for (String text : Screens.texts(screen)) {
            System.out.println("  " + text);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the views are laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
