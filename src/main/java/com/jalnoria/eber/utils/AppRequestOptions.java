/*
 * Glide request options whose chainable setters return AppRequestOptions rather than the base
 * type, matching AppRequestBuilder so that option objects and builders chain alike. Each override
 * except lock calls the parent and casts. The cast holds because the parent returns this object,
 * or a clone when auto-cloning is on, and a clone keeps the runtime class. AppRequestManager wraps
 * incoming default options in this class through apply.
 */
package com.jalnoria.eber.utils;

import android.graphics.Bitmap;

public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options){
        // Copies the values the given options have set onto this object; values they leave unset
        // stay as they are here.
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions lock() {
        super.lock();
        // After lock, a setter call throws unless autoClone was called, in which case the setter
        // works on a copy instead.
        return this;
    }

    @Override
    public AppRequestOptions autoClone() {
        // Locks these options and marks them so that each later setter returns a changed copy,
        // leaving this shared instance as it is.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int size) {
        return (AppRequestOptions) super.placeholder(size);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // Sets one decoder option by key; setting the same key again replaces its earlier value.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestOptions clone() {
        // The copy is unlocked, so it can be changed even when this object is locked.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions fallback(int resourceId) {
        return (AppRequestOptions) super.fallback(resourceId);
    }

}
