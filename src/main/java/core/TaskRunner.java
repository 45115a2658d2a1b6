package core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the backend calls of the loaders and updaters one after the other on a background thread,
 * in the order they were asked for, and hands their answers back to the main thread.
 */
public class TaskRunner {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "backend-calls");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void background(Runnable work) {
        executor.execute(work);
    }

    public static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /**
     * The text given to an onError listener: the exception's message, or its name when it has
     * none.
     */
    public static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
