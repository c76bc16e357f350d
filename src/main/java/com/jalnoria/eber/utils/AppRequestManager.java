package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.p.q;

/**
 * Request manager that hands out AppRequestBuilder instances so the typed chains start here.
 */
public class  AppRequestManager extends com.bumptech.glide.l_2 {
    public AppRequestManager(com.bumptech.glide.c glide, com.bumptech.glide.p.l_2 lifecycle, q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> l(Class<ResourceType> resourceClass) {
        // Creating the builder directly is what makes the casts in the other overrides valid.
        return new AppRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public AppRequestBuilder<Drawable> n() {
        return (AppRequestBuilder<Drawable>) super.n();
    }

    @Override
    public AppRequestBuilder<Drawable> s(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.s(uri);
    }
    @Override
    public AppRequestBuilder<Drawable> t(String string) {
        return (AppRequestBuilder<Drawable>) super.t(string);
    }
    @Override
    public AppRequestBuilder<Bitmap> m() {
        return (AppRequestBuilder<Bitmap>) super.m();
    }

    /**
     * Options that are not already the app type are copied into a new AppRequestOptions, so stored
     * defaults always have the typed class.
     */
    @Override
    protected void y(com.bumptech.glide.s.f_2 options) {
        if (options instanceof AppRequestOptions) {
            super.y(options);
        } else {
            super.y((new AppRequestOptions().b(options)));
        }
    }
}
