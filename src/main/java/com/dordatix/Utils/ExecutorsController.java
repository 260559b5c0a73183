package com.dordatix.Utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dordatix.DordatixApplication;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Centralized controller for asynchronous Executors used throughout the application.
 *
 * <p>
 * The queue and serial executors are monitored for timeouts.
 * </p>
 */
public enum ExecutorsController {
    INSTANCE;

    /**
     * Common executor for all {@link AsyncTask} that are to be queued.
     */
    public final ExecutorService QUEUE_EXECUTOR;

    /**
     * A serial executor for {@link AsyncTask} that run as LIFO queue.
     */
    public final ExecutorService SERIAL_EXECUTOR;

    public final ScheduledExecutorService SCHEDULED_EXECUTOR;

    public final Handler UI_THREAD;

    private static final long ASYNC_TASKS_TIMEOUT_SECONDS = 3L;

    private ExecutorsController() {
        // This one pool is shared by both wrapped executors below.
        BlockingQueue<Future<?>> watchedExecutionsPool = WatchedExecutor.makeWatchedExecutionsPool(1);
        // The builder is reused. Each setNameFormat call changes it before the following build(),
        // so every factory takes the name format set just before it. All threads are daemon and
        // run at minimum priority.
        final ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder()
                .setDaemon(true).setPriority(Thread.MIN_PRIORITY)
                .setUncaughtExceptionHandler(DordatixApplication.DEFAULT_EXCEPTION_HANDLER);

        // A SynchronousQueue stores no tasks. Each submit either goes to an idle thread or starts
        // a new one, so tasks never wait in a queue. Four core threads stay alive; extra idle
        // threads end after 60 seconds.
        QUEUE_EXECUTOR =
                WatchedExecutor.wrap(
                        new ThreadPoolExecutor(
                                4, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                                new SynchronousQueue<Runnable>(),
                                threadFactoryBuilder.setNameFormat("Queue-Executor-Th-%1$d").build()),
                        watchedExecutionsPool);

        SERIAL_EXECUTOR =
                WatchedExecutor.wrap(
                        new ThreadPoolExecutor(
                                1, 1, 0L, TimeUnit.MILLISECONDS,
                                new LinkedBlockingDeque<Runnable>() {
                                    @Override
                                    public boolean offer(Runnable t) {
                                        return super.offerFirst(t);
                                    }

                                    @Override
                                    public Runnable remove() {
                                        return super.removeFirst();
                                    }
                                },
                                threadFactoryBuilder.setNameFormat("Serial-Executor-Th-%1$d").build()),
                        watchedExecutionsPool);

        // This executor is not wrapped, so its tasks are not watched.
        SCHEDULED_EXECUTOR = new ScheduledThreadPoolExecutor(2,
                threadFactoryBuilder.setNameFormat("Schedule-Executor-Th-%1$d").build());

        UI_THREAD = new Handler(Looper.getMainLooper());
    }

    /**
     * Use this {@link AsyncTask} shortcut to ensure flexible task execution using different
     * executors, depending on the Android versions.
     *
     * @see AsyncTask#executeOnExecutor(java.util.concurrent.Executor, Object[])
     * @see AsyncTask#execute(Object[])
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public <Params, Progress, Result, T extends AsyncTask<Params, Progress, Result>>
    AsyncTask<Params, Progress, Result> executeTask(T asyncTask, Params... params) {

        // An empty varargs array is passed on as null.
        if (null == params || 0 == params.length) {
            params = null;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                asyncTask.executeOnExecutor(QUEUE_EXECUTOR, params) :
                asyncTask.execute(params);
    }

    /**
     * Executes and waits for completition. Sill be executed at the {@link #QUEUE_EXECUTOR}
     * and waits for:
     * <ul>
     * <li> all callables to be either completed or</li>
     * <li> to wait(S, timeout)</li>
     * </ul>
     *
     * S -> {@value ASYNC_TASKS_TIMEOUT_SECONDS}
     *
     * @param <T> {@link Callable} proceedure return type
     * @param <S> {@link Callable} that will be eexecuted
     */
    public static <T, S extends Callable<T>> void executeAndWait(Iterable<S> callables) {
        ExecutorService ex = INSTANCE.QUEUE_EXECUTOR;
        ExecutorCompletionService<T> completionService = new ExecutorCompletionService<>(ex);

        // Everything is submitted before any result is awaited, so the callables run in parallel.
        for (Callable<T> callable : callables) {
            completionService.submit(callable);
        }

        // The iterable is walked a second time only to call poll() once per element. It must
        // therefore yield the same count both times. An empty iterable returns at once.
        Iterator<S> i = callables.iterator();
        while (i.hasNext()) {
            try {
                // poll() waits up to the timeout for the next callable to finish; if none does, the
                // wait ends. Results and exceptions thrown by callables are discarded.
                Future<T> done = completionService.poll(ASYNC_TASKS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (done == null) {
                    break;
                }
                done.get(ASYNC_TASKS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (Exception ignored) {/* do nothing */}
            i.next();
        }
    }
}
