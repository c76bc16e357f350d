/*
 * Glide request manager whose loads return AppRequestBuilder and whose stored default options are
 * always AppRequestOptions. Overriding as makes every builder it creates the subclass, which is
 * what lets asDrawable, asBitmap and both load overloads cast the parent's result.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.manager.RequestManagerTreeNode;

public class  AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The parent's asDrawable, asBitmap and load route through as, so this one override
        // decides the builder class for all of them.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }
    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Options of another class are copied into a fresh AppRequestOptions through apply, so
            // the stored defaults keep the subclass type.
            super.setRequestOptions((new AppRequestOptions().apply(options)));
        }
    }
}
