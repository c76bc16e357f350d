// Stand-in for Google Play services tasks (com.google.android.gms.tasks): a small working Task that holds
// a result or an exception and calls its listeners on the main looper (as the library does by default).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Completed once through TaskCompletionSource; each listener is called once, on the main thread. */
public class Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        // A failed task throws IllegalStateException here, with the failure as its cause. The
        // library throws RuntimeExecutionException for a failed task and keeps
        // IllegalStateException for one that is not yet complete.
        if (!isSuccessful()) {
            throw new IllegalStateException("task not successful", exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    synchronized void complete(TResult value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = error;
        for (Runnable runnable : pending) {
            post(runnable);
        }
        pending.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable runnable) {
        if (complete) {
            post(runnable);
        } else {
            pending.add(runnable);
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
