/*
 * Runs the app from its launcher entry under Robolectric against the in-process backend and
 * follows each activity the current screen starts until one starts nothing. It then prints the
 * visible texts of the final screen and renders that screen to a PNG. The loop keeps only the last
 * activity it built, so the print and drawing steps act on the screen the chain ended on.
 */
package com.valnelix.org;

import android.app.Activity;
import android.content.Context;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: with the stub server running, launches the activity that the manifest marks
 * LAUNCHER as Android would, follows the screens it opens, prints the texts on the screen it lands
 * on and saves a picture of it (target/start-screen.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        // Each pass builds the named activity from the intent that started it, so its extras reach
        // it. The chain ends when nothing was started or the intent names no component.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + screen.getSimpleName());
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling the main looper runs work posted during setup, such as a redirect, before the
            // next started activity is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Measuring and laying out at exactly 480 by 800 gives the decor view the same bounds as
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen saved to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first, and a view that is not VISIBLE is skipped with all its children.
     * An empty TextView prints its hint in brackets, and a null hint prints as "[null]" through
     * string concatenation.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("start: text: " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
