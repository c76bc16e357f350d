/*
 * Glide request builder that narrows the return type of Glide's chainable setters to
 * AppRequestBuilder, so a chain started from AppRequestManager keeps this type to the end without
 * casts at each call site. Every override except lock only calls the parent and casts its result.
 * The cast holds because Glide's setters return either this builder or a clone, and a clone keeps
 * the runtime class. Instances come from AppRequestManager.as, which passes in the Glide instance,
 * the owning manager and the class the load is decoded into.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so code outside this package cannot construct one and gets builders through
     * a manager's as method.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's own; options of a plain Glide class are
        // accepted, and only the returned type changes.
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Glide's clone is based on Object.clone, so the copy is still an AppRequestBuilder and
        // the cast holds.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> decodeClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }


    @Override
    public AppRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> fallback(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }


    @Override
    public AppRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> targetListener) {
        // Unlike listener, this adds to the listeners already set instead of replacing them.
        return (AppRequestBuilder<TranscodeType>) super.addListener(targetListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Replaces every listener set so far, including those added through addListener, with this
        // one.
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        // The Object overload takes any model Glide has a loader for; the String and Uri overloads
        // are kept so those calls also return this type.
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }


    /**
     * Returns this instead of the parent's result, for the same in-place contract as
     * AppRequestOptions.lock.
     */
    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        super.lock();
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are in pixels, and the image is sized to them instead of to the target
        // view.
        return
                (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int size) {
        // Glide reads the int as the drawable resource shown while the load runs.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide scales the target size by this factor, which must lie between 0 and 1, so 0.5
        // loads a 200-pixel view at 100 pixels.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

}
