/*
 * Launches the app from its manifest launcher intent under Robolectric and walks it like a user
 * who never taps anything. After the backend from TestSupport.backend() is up, the loop keeps
 * idling the main looper, builds each activity the app starts, and notes any new dialog. It stops
 * once 8 seconds pass with nothing new. For each screen reached, print() lists the visible texts
 * and, if the root view has a size, saves a PNG under target/screens.
 */
package com.jalnoria.eber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoria.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): Robolectric as the host. Starts the backend stand-in, points the app's base-URL
 * setting at it, sends the manifest's LAUNCHER intent, runs the main looper, follows each activity that
 * is started, prints each screen reached and saves its PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        BackendStub backend = TestSupport.backend();
        System.out.println("backend stand-in: " + backend.getUrl());
        // getLaunchIntentForPackage resolves the activity declared as MAIN/LAUNCHER. The
        // getComponent() call below throws if the manifest declares none.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity. setup()
        // drives create, start and resume before the first screen is printed.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        int screen = 0;
        // Reset whenever a new activity or dialog appears, so the 8000 ms is measured from the
        // last change. For example, a last screen at 3 s ends the loop at about 11 s.
        long quietSince = System.currentTimeMillis();
        Dialog shownDialog = null;
        show(activity, ++screen);
        while (System.currentTimeMillis() - quietSince < 8000) {
            // Runs main-thread tasks posted by responses or timers, which is where the app starts
            // its next activity or shows a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            // This pops one started intent per pass, so several starts in one pass are handled
            // over later passes, 50 ms apart.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Implicit intents with no component are skipped, since there is no class to build.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                show(activity, ++screen);
                quietSince = System.currentTimeMillis();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked. Comparing it to shownDialog keeps one dialog from
            // being printed on every pass.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                print("dialog over " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView(), ++screen);
                quietSince = System.currentTimeMillis();
            }
            // Sleeps in real time so background network threads can deliver their responses
            // between idles.
            Thread.sleep(50);
        }
        backend.stop();
    }

    /**
     * Idles first so layout and posted updates are done before the texts and pixels are read.
     */
    private static void show(Activity activity, int screen) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView(), screen);
    }

    private static void print(String name, View root, int screen) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + screen + ": " + name + " " + texts);
        // A view that was never laid out has zero size, and createBitmap rejects zero dimensions,
        // so such screens are only listed. A dialog counted as screen 3 is saved as
        // "3-dialog_over_MainActivity.png".
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, screen + "-" + name.replace(' ', '_') + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        }
    }

    /**
     * Depth-first and in child order, so texts come out roughly in layout order. isShown() is
     * false when the view or any ancestor is hidden, which prunes the whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // EditText and Button extend TextView, so typed input and button labels are collected too.
        // Empty texts are dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
