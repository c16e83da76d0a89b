package com.valnelix.org.mediapicker;

/**
 * A picked photo or video, as MediaSelectedListener and CropListener hand it on.
 */
public class MediaItem {
}
