/*
 * Receiver contract for each location fix CLocationHelper fans out to listeners.
 */
package com.evvalio.clocationfinder;

import android.location.Location;

public interface LocationListenerCallBack {
    void updateLocation(Location loc);
}
