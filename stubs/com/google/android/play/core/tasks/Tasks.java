// Stand-in for Play Core tasks (com.google.android.play.core.tasks.Tasks): completed tasks, used by the
// app-update stand-in to answer.
package com.google.android.play.core.tasks;

/** Already-completed tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        Task<ResultT> task = new Task<>();
        task.complete(result, null);
        return task;
    }

    public static <ResultT> Task<ResultT> forException(Exception e) {
        Task<ResultT> task = new Task<>();
        task.complete(null, e);
        return task;
    }
}
