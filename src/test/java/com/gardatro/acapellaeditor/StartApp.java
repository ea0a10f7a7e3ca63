/*
 * Drives the app in Robolectric from its launcher entry: it grants the runtime permissions, builds
 * the splash screen from the package's launch intent, then keeps building whichever activity the
 * current one started until one starts nothing. The last screen's visible text is printed by a
 * depth-first walk of its views, and its decor view is drawn into a bitmap saved as PNG.
 */
package com.gardatro.acapellaeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does (`mvn test -Dtest=StartApp`, not part of the test run):
 * launches the manifest's launcher activity as a user who allows the permissions, follows the screens
 * it opens, prints the visible text of the screen it lands on and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Granted before any activity is built, so checks made while the first screen is created
        // already see these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent is handed to SplashScreen; setup runs create, start and resume, and
        // visible attaches the window so the decor view gets a size to draw.
        Activity activity = Robolectric.buildActivity(SplashScreen.class, launch).setup().visible().get();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once, and the loop stops at the first screen that starts no other.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("opens " + next.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
            // Runs posted main-thread work, which may be what starts the next screen.
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printText(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Depth first in child order; an INVISIBLE or GONE view is skipped with its whole subtree, and
     * each TextView with text, buttons and edit fields included, prints one line indented by two
     * spaces.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
