/*
 * Starts TitleActivity from a launcher intent, or from a share intent if an image is given. It
 * then builds each activity that the previous one started, letting the main looper and background
 * threads run between steps. When no further screen is started, it walks every window root that
 * WindowManagerGlobal holds. For each root it prints the visible texts and renders it into a PNG
 * file, finishing animations first so the image shows the settled state.
 */
package com.sytetor.snapcheats.wwf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric as a user would start it (README), optionally
 * sharing an image to it (-Dstart.image=FILE), then prints each window's texts and writes its PNG
 * under target/start/. System properties given on the command line reach the app as they are.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this property the app is launched as from the home screen. With it, the app
        // receives a share intent instead.
        String image = System.getProperty("start.image");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (image != null) {
            // The MIME type depends only on the file extension, ignoring case. For example,
            // shot.JPEG or a.jpg gives image/jpeg, and any other name gives image/png. The path is
            // made absolute so that the Uri does not depend on the working directory.
            intent = new Intent(Intent.ACTION_SEND)
                    .setType(image.toLowerCase().matches(".*\\.jpe?g") ? "image/jpeg" : "image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image).getAbsoluteFile()));
        }
        // setup takes the activity through create, start and resume, so it is shown before settle
        // runs the work it posted.
        Activity activity = Robolectric.buildActivity(TitleActivity.class, intent.setClass(app, TitleActivity.class)).setup().get();
        settle();
        // Each screen the app starts is started in turn, as the system would.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && next.getComponent() != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            // The loop stops when no intent is left or at the first intent without a component,
            // because only an explicit class can be built here. asSubclass throws if the named
            // class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }

        // mkdirs creates any missing parent directories and does nothing if target/start already
        // exists.
        File dir = new File("target/start");
        dir.mkdirs();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int n = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Roots that were never laid out have zero width or height, and Bitmap.createBitmap
            // throws for a zero dimension, so they are skipped.
            if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            // The trailing ViewRootImpl identity is stripped from the name. For example,
            // "app/TitleActivity/android.view.ViewRootImpl@1a2b" becomes "app/TitleActivity".
            name = name.replaceAll("/android.view.ViewRootImpl@\\w+$", "");
            System.out.println("=== " + name);
            printTexts(root);
            endAnimations(root, root.getDrawingTime());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file name is the running window number followed by the text after the name's
            // last dot, with non-word characters turned into underscores. For example, the first
            // root named "a.b.TitleActivity" gives 1-TitleActivity.png.
            File png = new File(dir, (++n) + "-" + name.substring(name.lastIndexOf('.') + 1).replaceAll("\\W", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("    (" + png + ")");
        }
    }

    /** Lets the main looper and the app's background work run until the screens settle. */
    private static void settle() throws InterruptedException {
        // Forty rounds of 100 ms give background threads about four seconds of wall time, and the
        // main looper is drained after each round so their posted results get handled.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** Ends the view animations still attached, so that the window is drawn as it shows once settled. */
    private static void endAnimations(View view, long drawingTime) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            // Moving the start time back by the full duration hint means that a draw at
            // drawingTime falls at or past the animation's end.
            animation.setStartTime(drawingTime - animation.computeDurationHint());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i), drawingTime);
            }
        }
    }

    /**
     * Prints every non-empty text in the subtree, depth first, and skips a whole subtree whose
     * root is not VISIBLE. Line breaks become spaces so that each text takes one output line.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
