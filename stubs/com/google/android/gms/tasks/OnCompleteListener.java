// Stand-in for Google Play services tasks (com.google.android.gms.tasks): listener of a task's completion.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Called when a {@link Task} completes, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
