package com.jalnoria.eber.utils;

/**
 * The app's Glide module.
 */

public class EberAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
