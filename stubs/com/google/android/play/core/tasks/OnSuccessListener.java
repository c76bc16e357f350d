// Stand-in for Play Core tasks (com.google.android.play.core.tasks; the app update check): result listener.
package com.google.android.play.core.tasks;

/** Called with the result when a {@link Task} succeeds. */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
