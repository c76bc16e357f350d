// Stand-in for Play Core app update (an app store): the kinds of update flow.
package com.google.android.play.core.install.model;

/** Flexible (background) or immediate (blocking) update. */
public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
