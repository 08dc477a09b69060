// Stand-in for Play services Tasks (used by the sign-in stand-ins): the work runs on the main thread, then the listeners hear of it.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<T> {
    private final List<OnCompleteListener<T>> waiting = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    public Task(final Callable<T> work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try { result = work.call(); } catch (Exception e) { error = e; }
            done = true;
            for (OnCompleteListener<T> l : new ArrayList<>(waiting)) l.onComplete(this);
            waiting.clear();
        });
    }

    /**
     * The activity is ignored here, while Play services removes such a listener when the activity
     * stops.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> l) { return addOnCompleteListener(l); }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> l) {
        if (done) new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        else waiting.add(l);
        return this;
    }

    public boolean isSuccessful() { return done && error == null; }

    public T getResult() {
        if (!done) throw new IllegalStateException("Task is not yet complete");
        if (error != null) throw new RuntimeException(error);
        return result;
    }

    public Exception getException() { return error; }
}
