// Stand-in for Play Core tasks (com.google.android.play.core.tasks): thrown by getResult of a failed task.
package com.google.android.play.core.tasks;

/** Wraps the exception of a failed task when its result is read. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
