/*
 * Two callbacks: one delivers a list of MediaItem objects, and the other signals that there is
 * none.
 */
package com.valnelix.org.mediapicker;

import java.util.List;

public interface MediaSelectedListener {
    public void onHasSelected(List<MediaItem> items);

    public void onHasNoSelected();
}
