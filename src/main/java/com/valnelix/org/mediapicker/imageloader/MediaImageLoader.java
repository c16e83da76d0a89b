/*
 * Abstraction for drawing the image found at a Uri into an ImageView.
 */
package com.valnelix.org.mediapicker.imageloader;

import android.net.Uri;
import android.widget.ImageView;

public interface MediaImageLoader {
    public void displayImage(Uri uri, ImageView imageView);
}
