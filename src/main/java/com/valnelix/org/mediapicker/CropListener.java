/*
 * Single-method callback that hands one MediaItem to its implementer on success.
 */
package com.valnelix.org.mediapicker;

public interface CropListener {
    public void onSuccess(MediaItem mediaItem);
}
