// Stand-in for the Google Maps SDK (a renderer): a marker on a GoogleMap, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

/**
 * A live marker. Changes redraw the map; remove() takes it off the map. The constructor is the map's
 * plumbing: {@code onChanged} is run after each change and {@code onRemoved} once on removal.
 */
public final class Marker {
    private final String id;
    private final Runnable onChanged;
    private final Runnable onRemoved;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private boolean visible;
    private boolean infoWindowShown;
    private boolean removed;
    private Object tag;

    public Marker(String id, MarkerOptions options, Runnable onChanged, Runnable onRemoved) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position is required in MarkerOptions.");
        }
        this.id = id;
        this.onChanged = onChanged;
        this.onRemoved = onRemoved;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotation = options.getRotation();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
        changed();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = title != null;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Takes the marker off its map; later calls do nothing. */
    public void remove() {
        if (!removed) {
            removed = true;
            onRemoved.run();
        }
    }

    private void changed() {
        if (!removed) {
            onChanged.run();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + (title != null ? " \"" + title + "\"" : "") + "}";
    }
}
