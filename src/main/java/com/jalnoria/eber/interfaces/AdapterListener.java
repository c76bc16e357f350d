package com.jalnoria.eber.interfaces;

/**
 * Marker type for listeners that an adapter hands its events to.
 */
public interface AdapterListener {
}
