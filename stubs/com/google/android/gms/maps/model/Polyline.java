// Stand-in for the Google Maps SDK (a renderer): a polyline on a GoogleMap, made by GoogleMap.addPolyline.
package com.google.android.gms.maps.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A live polyline holding a copy of the options' points at the time it was added. The constructor is
 * the map's plumbing: {@code onChanged} is run after each change and {@code onRemoved} once on removal.
 */
public final class Polyline {
    private final String id;
    private final Runnable onChanged;
    private final Runnable onRemoved;
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;
    private boolean removed;

    public Polyline(String id, PolylineOptions options, Runnable onChanged, Runnable onRemoved) {
        this.id = id;
        this.onChanged = onChanged;
        this.onRemoved = onRemoved;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        changed();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        changed();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    /** Takes the polyline off its map; later calls do nothing. */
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
        return o instanceof Polyline && id.equals(((Polyline) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Polyline{" + id + ", " + points.size() + " points}";
    }
}
