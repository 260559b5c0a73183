package com.dordatix.Utils;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An ExecutorService wrapper whose tasks are watched for timeouts. Every task run through a wrapped
 * executor is put into a pool of watched executions; watcher threads take them from the pool in
 * order and cancel (interrupting the thread) any task still unfinished {@value #TIMEOUT_SECONDS}
 * seconds after it was handed to the executor.
 */
public class WatchedExecutor extends AbstractExecutorService {

    static final long TIMEOUT_SECONDS = 30L;

    private final ExecutorService executor;
    private final BlockingQueue<Future<?>> watchedExecutionsPool;

    private WatchedExecutor(ExecutorService executor, BlockingQueue<Future<?>> watchedExecutionsPool) {
        this.executor = executor;
        this.watchedExecutionsPool = watchedExecutionsPool;
    }

    /**
     * Makes a pool of watched executions served by the given number of daemon watcher threads.
     * Several wrapped executors may share one pool.
     */
    public static BlockingQueue<Future<?>> makeWatchedExecutionsPool(int watchers) {
        final BlockingQueue<Future<?>> pool = new LinkedBlockingQueue<>();
        for (int i = 0; i < watchers; i++) {
            Thread watcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            watch((Watched) pool.take());
                        }
                    } catch (InterruptedException e) {
                        // The watcher ends.
                    }
                }
            }, "Watched-Executions-Th-" + (i + 1));
            watcher.setDaemon(true);
            watcher.setPriority(Thread.MIN_PRIORITY);
            watcher.start();
        }
        return pool;
    }

    /**
     * Returns an ExecutorService that runs its tasks on executor and puts each into the pool.
     */
    public static ExecutorService wrap(ExecutorService executor, BlockingQueue<Future<?>> watchedExecutionsPool) {
        return new WatchedExecutor(executor, watchedExecutionsPool);
    }

    /**
     * Waits until the task's deadline and cancels it if it has not finished by then. The pool is
     * filled in hand-over order with the same timeout for all, so deadlines come in order too.
     */
    private static void watch(Watched watched) throws InterruptedException {
        long wait = watched.deadline - System.currentTimeMillis();
        try {
            watched.task.get(Math.max(0L, wait), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            watched.task.cancel(true);
        } catch (ExecutionException | CancellationException e) {
            // The task has finished; its own caller deals with the outcome.
        }
    }

    /**
     * A task that comes as a Future (an AsyncTask's, or one made by submit) is watched and
     * cancelled as it is, so its owner sees the cancellation; a plain Runnable is wrapped first.
     */
    @Override
    public void execute(Runnable command) {
        RunnableFuture<?> task = command instanceof RunnableFuture
                ? (RunnableFuture<?>) command
                : new FutureTask<Void>(command, null);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
        executor.execute(task);
        watchedExecutionsPool.add(new Watched(task, deadline));
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    /**
     * A task in the pool with the time by which it must be done.
     */
    private static final class Watched implements Future<Object> {

        final Future<?> task;
        final long deadline;

        Watched(Future<?> task, long deadline) {
            this.task = task;
            this.deadline = deadline;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return task.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return task.isCancelled();
        }

        @Override
        public boolean isDone() {
            return task.isDone();
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return task.get();
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return task.get(timeout, unit);
        }
    }
}
