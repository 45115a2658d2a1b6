// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks), which no registry
// here serves. This one holds a result that is already known and hands it to each success
// listener on the main looper, as the real Task does by default.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    /**
     * The real Task is abstract; this one starts complete.
     */
    public Task(TResult result) {
        this.result = result;
    }

    /**
     * The listener is called later on the main thread, never from inside this call.
     */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
