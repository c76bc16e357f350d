package com.jalnoria.eber.utils;

import android.graphics.Bitmap;

/**
 * Typed subclass of the Glide options; each override only narrows the return type so chained calls
 * keep this class.
 */
public final class AppRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions b(com.bumptech.glide.s.a<?> options){
        return (AppRequestOptions) super.b(options);
    }

    /**
     * Returns this rather than the parent's result; the parent is expected to mutate in place.
     */
    @Override
    public AppRequestOptions R() {
        super.R();
        return this;
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions Y(int width, int height) {
        return (AppRequestOptions) super.Y(width, height);
    }

    @Override
    public AppRequestOptions Z(int size) {
        return (AppRequestOptions) super.Z(size);
    }

    @Override
    public AppRequestOptions a0(com.bumptech.glide.h_2 priority) {
        return (AppRequestOptions) super.a0(priority);
    }

    @Override
    public <Y> AppRequestOptions e0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestOptions) super.e0(option, value);
    }

    @Override
    public AppRequestOptions f0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.f0(key);
    }

    @Override
    public AppRequestOptions g0(float sizeMultiplier) {
        return (AppRequestOptions) super.g0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions i0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.i0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions j0(com.bumptech.glide.load.m_2<Bitmap> transformation) {
        return (AppRequestOptions) super.j0(transformation);
    }

    @Override
    public AppRequestOptions n0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.n0(isTransformationRequired);
    }

    /**
     * The cast holds because cloning preserves the runtime class.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions g(Class<?> decodeClass) {
        return (AppRequestOptions) super.g(decodeClass);
    }

    @Override
    public AppRequestOptions h(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.h(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions k(com.bumptech.glide.load.p.d.l_2 downsampleStrategy) {
        return (AppRequestOptions) super.k(downsampleStrategy);
    }

    @Override
    public AppRequestOptions l(int resourceId) {
        return (AppRequestOptions) super.l(resourceId);
    }

}
