// Stand-in for the Google Maps SDK (a renderer): the image of a marker.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a bitmap, a drawable resource, or the default pin with a hue. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The bitmap to draw, or null for the default pin (used by the MapView's drawing). */
    public Bitmap getBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        if (resourceId != 0 && context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return null;
    }

    /** Hue of the default pin in degrees (0 to 360). */
    public float getHue() {
        return hue;
    }
}
