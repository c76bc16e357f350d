// Stand-in for Google Play services tasks (com.google.android.gms.tasks): thrown by getResult of a failed task.
package com.google.android.gms.tasks;

/** Wraps the exception of a failed task when its result is read. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
