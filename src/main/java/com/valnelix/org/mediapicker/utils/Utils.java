/*
 * Static helpers: one reads the current theme's action bar size in pixels, and the others create
 * temporary files named from the clock. The files go in app-specific external storage when it is
 * mounted and in the internal cache directory otherwise.
 */
package com.valnelix.org.mediapicker.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;

import com.valnelix.org.R;

import java.io.File;
import java.io.IOException;

public class Utils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getActionbarHeight(Activity activity) {
        int attr;
        // Below API 11 the platform attribute is absent, so the app's own attribute from its R
        // class is resolved instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            attr = android.R.attr.actionBarSize;
        } else {
            attr = R.attr.actionBarSize;
        }
        TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{attr});
        // Gives the default 0 when the theme does not define the attribute, and the float is
        // truncated to an int.
        int actionbarSize = (int) styledAttributes.getDimension(
                0, 0);
        styledAttributes.recycle();
        return actionbarSize;
    }

    public static File createTempFile(Context context) throws IOException {
        if (!hasExternalStorage()) {
            return createTempFile(context, context.getCacheDir());
        } else {
            return createTempFile(context, context.getExternalFilesDir("caches"));
        }
    }

    public static boolean hasExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File createTempFile(Context context, File dir) throws IOException {
        // A null suffix yields ".tmp", and random characters follow the millisecond prefix, so two
        // calls within one millisecond still get distinct files; a null dir makes
        // File.createTempFile use the system temporary directory.
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), null, dir);
    }
}
