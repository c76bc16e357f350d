// Stand-in for Play Core tasks (com.google.android.play.core.tasks; the app update check): completion listener.
package com.google.android.play.core.tasks;

/** Called when a {@link Task} completes, successfully or not. */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
