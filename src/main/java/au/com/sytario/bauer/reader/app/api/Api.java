/*
 * Runs API tasks on one shared pool of eight worker threads, reached through a single instance
 * built when the class loads. Callers hand an ApiTask to execute, and its callback later runs on a
 * pool thread.
 */
package au.com.sytario.bauer.reader.app.api;

import au.com.sytario.bauer.reader.app.api.tasks.ApiTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Api {

    private static final TimeUnit timeUnit = TimeUnit.SECONDS;
    private static final Api instance = new Api();

    public static Api getInstance() {
        return instance;
    }

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Core and maximum size are both 8 and the queue is unbounded, so at most eight tasks run at
     * once and the rest wait in arrival order. The one-second keep-alive does not retire core
     * threads.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 1, timeUnit, queue);

    private Api() {

    }


    public void execute(ApiTask runner) {
        instance.executor.execute(runner);
    }
}
