// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the producer side of a Task.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Creates a {@link Task} and completes it once with a result or an exception. */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null);
    }

    public void setException(@NonNull Exception e) {
        if (!task.complete(null, e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetException(@NonNull Exception e) {
        return task.complete(null, e);
    }
}
