// Stand-in for Play Core tasks (com.google.android.play.core.tasks; the app update check): failure listener.
package com.google.android.play.core.tasks;

/** Called with the exception when a {@link Task} fails. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
