/*
 * Exposes one accessor through which an implementer supplies its MediaImageLoader.
 */
package com.valnelix.org.mediapicker.activities;

import com.valnelix.org.mediapicker.imageloader.MediaImageLoader;

public interface FragmentHost {
    public MediaImageLoader getImageLoader();
}
