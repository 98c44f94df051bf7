package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task run once: onPreExecute on the caller's thread, doInBackground on one background thread shared by
 * all tasks in turn, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        SERIAL.execute(() -> {
            final Object result = doInBackground();
            main.post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
