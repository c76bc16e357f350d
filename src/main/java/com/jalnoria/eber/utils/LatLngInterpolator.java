/*
 * Interpolation between two map positions, with a straight-line version that blends latitude and
 * longitude separately.
 */
package com.jalnoria.eber.utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // For fraction 0.25 from longitude 10 to 20 this gives 12.5.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

}
