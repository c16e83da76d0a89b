/*
 * Callback contract that hands a retrieved Location to its implementer.
 */
package com.valnelix.org.Gpstracker;

import android.location.Location;

public interface OnLocationRetrived {
    public void locationRetrived(Location location);
}
