/*
 * Stand-in for Google Maps' CameraUpdate (see GoogleMap): where the camera goes. The stand-in
 * draws no tiles, so it keeps no zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
