// Stand-in for Play Core tasks (com.google.android.play.core.tasks): a task already finished with its
// result; listeners are called on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /** Never called: the task never fails. */
    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
