// Stand-in for Google Play services tasks (com.google.android.gms.tasks): listener of a task's result.
package com.google.android.gms.tasks;

/** Called with the result when a {@link Task} completes successfully. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
