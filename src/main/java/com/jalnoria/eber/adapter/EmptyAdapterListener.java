/*
 * Implements AdapterListener while declaring no methods or fields of its own.
 */
package com.jalnoria.eber.adapter;

import com.jalnoria.eber.interfaces.AdapterListener;

public class EmptyAdapterListener implements AdapterListener {
}
