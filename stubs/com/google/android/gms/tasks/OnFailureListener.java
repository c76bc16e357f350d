// Stand-in for Google Play services tasks (com.google.android.gms.tasks): listener of a task's failure.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Called with the exception when a {@link Task} fails. */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
