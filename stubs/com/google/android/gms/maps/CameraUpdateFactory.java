// Stand-in for the Google Maps SDK (a renderer): makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Factories of {@link CameraUpdate}. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return CameraPosition.builder(current).target(latLng).build();
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return CameraPosition.builder(current).target(latLng).zoom(map.clampZoom(zoom)).build();
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return CameraPosition.builder(current).zoom(map.clampZoom(zoom)).build();
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map's size less
     * the padding (pixels) on each side; bearing and tilt become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(GoogleMap map, CameraPosition current) {
                return map.cameraForBounds(bounds, padding);
            }
        });
    }
}
