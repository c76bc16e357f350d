package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Typed request builder; every override narrows the return type so chains stay on this class
 * without casts at call sites.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable {

    /**
     * Package-private; instances are created by AppRequestManager.
     */
    AppRequestBuilder(com.bumptech.glide.c glide, com.bumptech.glide.l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(com.bumptech.glide.s.a<?> requestOptions) {
        // Each cast relies on the parent returning this same instance or a clone of it, so the
        // runtime type stays this class.
        return (AppRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(Class<?> decodeClass) {
        return (AppRequestBuilder<TranscodeType>) super.g(decodeClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.h(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i() {
        return (AppRequestBuilder<TranscodeType>) super.i();
    }


    @Override
    public AppRequestBuilder<TranscodeType> k(com.bumptech.glide.load.p.d.l_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.k(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.l(resourceId);
    }


    @Override
    public AppRequestBuilder<TranscodeType> o0(com.bumptech.glide.s.e_2<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.o0(targetListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> B0(com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.B0(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C0(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.C0(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> D0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.D0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> E0(String string) {
        return (AppRequestBuilder<TranscodeType>) super.E0(string);
    }


    /**
     * Returns this instead of the parent's result, for the same in-place contract as
     * AppRequestOptions.R.
     */
    @Override
    public AppRequestBuilder<TranscodeType> R() {
        super.R();
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> S() {
        return (AppRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public AppRequestBuilder<TranscodeType> T() {
        return (AppRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(int width, int height) {
        return
                (AppRequestBuilder<TranscodeType>) super.Y(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(int size) {
        return (AppRequestBuilder<TranscodeType>) super.Z(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(com.bumptech.glide.h_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.a0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> e0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.e0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.f0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.g0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> i0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.i0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> j0(com.bumptech.glide.load.m_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.j0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.n0(isTransformationRequired);
    }

}
