package com.valnelix.org.mediapicker;

import android.net.Uri;

/**
 * A picked photo or video: its type and the Uri it was picked from, plus the Uri of the cropped
 * copy once a crop has succeeded (see CropListener).
 */
public class MediaItem {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    private int type;
    private Uri uriOrigin;
    private Uri uriCropped;

    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }

    public int getType() {
        return type;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    public Uri getUriCropped() {
        return uriCropped;
    }

    public void setUriCropped(Uri uriCropped) {
        this.uriCropped = uriCropped;
    }
}
