package core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the backend calls of the loaders and updaters one after the other on a background thread,
 * in the order they were asked for, and hands their answers back to the main thread.
 */
public class TaskRunner {

    public interface Call<T> {
        T run() throws Exception;
    }

    public interface Answer<T> {
        void on(T value);
    }

    /**
     * One thread keeps calls in the order asked. As a daemon it never keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "backend-calls");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The result goes to onResult, a failure's message (or the exception's name when it has none)
     * to onError; either may be null when nobody waits for the answer, and a failure is then only
     * logged.
     */
    public static <T> void run(String what, Call<T> call, Answer<T> onResult, Answer<String> onError) {
        executor.execute(() -> {
            try {
                T result = call.run();
                if (onResult != null) onMain(() -> onResult.on(result));
            } catch (Exception e) {
                Log.e("TaskRunner", what, e);
                // Example: a NullPointerException without a message gives
                // "java.lang.NullPointerException".
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                if (onError != null) onMain(() -> onError.on(message));
            }
        });
    }

    private static void onMain(Runnable work) {
        // Answers are posted to the main looper, which runs them in the order posted.
        new Handler(Looper.getMainLooper()).post(work);
    }
}
