// Stand-in for Google Play services tasks (com.google.android.gms.tasks): a small working Task that holds
// a result or an exception and calls its listeners on the main looper (as the library does by default).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous operation. Completed through {@link TaskCompletionSource}; listeners
 * added before or after completion are each called once, on the main thread.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    public boolean isCanceled() {
        return false;
    }

    /** The result; throws IllegalStateException while running, RuntimeExecutionException on failure. */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Nullable
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull Activity activity,
                                              @NonNull OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
        return this;
    }

    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull Activity activity,
                                              @NonNull OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull Activity activity,
                                               @NonNull OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    boolean complete(TResult value, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            post(runnable);
        }
        return true;
    }

    private void whenComplete(Runnable runnable) {
        synchronized (lock) {
            if (!complete) {
                pending.add(runnable);
                return;
            }
        }
        post(runnable);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
