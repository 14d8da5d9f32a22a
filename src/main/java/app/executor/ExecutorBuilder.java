/*
 * Builds an ExecutorService from a pool type and stored settings. A caller picks the type through
 * the constructor or createCached, may name threads with setThreadName, and then calls
 * getExecutor. getExecutor first turns the current settings into a Supplier through buildSupplier
 * and then calls that Supplier. The thread factory and the numbers are copied into the Supplier at
 * that moment, so a setter called later only affects the next getExecutor call.
 */
package app.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class ExecutorBuilder {
    private String threadName = null;
    private PoolType poolType = null;
    /**
     * Read only for FIXED.
     */
    private int fixedThreadCount = 1;
    /**
     * Read only for CUSTOM. The defaults give one core thread and no practical maximum, drop idle
     * extra threads after 60 seconds, and use a SynchronousQueue that hands each task straight to
     * a thread.
     */
    private int corePoolSize = 1;
    private int maxPoolSize = Integer.MAX_VALUE;
    private long keepAliveTime = 60;
    private TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

    private Supplier<ExecutorService> executorSupplier = null;

    public ExecutorBuilder(PoolType poolType) {
        this.poolType = poolType;
    }

    public static ExecutorBuilder createCached() {
        return new ExecutorBuilder(PoolType.CACHED);
    }

    // Set the executor supplier based on the pool type and the parameters
    private void buildSupplier() {
        // A new factory is made for each build, so thread numbering starts again at 1 for every
        // executor. poolType must be one of the five constants for a Supplier to be set.
        final ThreadFactory factory = threadFactory(threadName);
        if (poolType == PoolType.CACHED) {
            executorSupplier = () -> Executors.newCachedThreadPool(factory);
        } else if (poolType == PoolType.FIXED) {
            final int count = fixedThreadCount;
            executorSupplier = () -> Executors.newFixedThreadPool(count, factory);
        } else if (poolType == PoolType.SCHEDULED) {
            // The core size is fixed at one thread.
            executorSupplier = () -> Executors.newScheduledThreadPool(1, factory);
        } else if (poolType == PoolType.SINGLE) {
            executorSupplier = () -> Executors.newSingleThreadExecutor(factory);
        } else if (poolType == PoolType.CUSTOM) {
            final int core = corePoolSize, max = maxPoolSize;
            final long keepAlive = keepAliveTime;
            final TimeUnit unit = keepAliveUnit;
            final BlockingQueue<Runnable> queue = workQueue;
            executorSupplier = () -> new ThreadPoolExecutor(core, max, keepAlive, unit, queue, factory);
        }
    }

    // Threads are named "<threadName>-<n>"; without a name the default factory is used
    private static ThreadFactory threadFactory(String threadName) {
        if (threadName == null) {
            return Executors.defaultThreadFactory();
        }
        // The counter lives in the factory, so the name worker gives worker-1, worker-2 and so on
        // in creation order. getAndIncrement keeps the numbers unique across threads.
        final AtomicInteger count = new AtomicInteger(1);
        return r -> new Thread(r, threadName + "-" + count.getAndIncrement());
    }

    // Build the executor based on the pool type and the parameters
    public ExecutorService getExecutor() {
        buildSupplier();
        return executorSupplier.get();
    }

    // Set the name of the threads
    public ExecutorBuilder setThreadName(String threadName) {
        this.threadName = threadName;
        return this;
    }
}
