package app.executor;

import bk.CachedPoolBuilder;
import bk.CustomPoolBuilder;
import bk.ExecutorProvider;
import bk.FixedPoolBuilder;
import bk.ScheduledPoolBuilder;
import bk.SinglePoolBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class ExecutorBuilder {
    /**
     * Only the CUSTOM branch of buildSupplier reads these pool settings, and only the FIXED branch
     * reads fixedThreadCount.
     */
    private String threadName = null;
    private PoolType poolType = null;
    private int fixedThreadCount = 1;
    private int corePoolSize = 1;
    private int maxPoolSize = Integer.MAX_VALUE;
    private long keepAliveTime = 60;
    private TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

    private ExecutorProvider<ExecutorService> executorSupplier = null;

    public ExecutorBuilder(PoolType poolType) {
        this.poolType = poolType;
    }

    public static ExecutorBuilder createCached() {
        return new ExecutorBuilder(PoolType.CACHED);
    }

    // Set the executor supplier based on the pool type and the parameters
    private void buildSupplier() {
        if (poolType == PoolType.CACHED) {
            executorSupplier = new CachedPoolBuilder().build(threadName);
        } else if (poolType == PoolType.FIXED) {
            executorSupplier = new FixedPoolBuilder().setThreadCount(fixedThreadCount).build(threadName);
        } else if (poolType == PoolType.SCHEDULED) {
            executorSupplier = new ScheduledPoolBuilder().build(threadName);
        } else if (poolType == PoolType.SINGLE) {
            executorSupplier = new SinglePoolBuilder().build(threadName);
        } else if (poolType == PoolType.CUSTOM) {
            executorSupplier = new CustomPoolBuilder().setCorePoolSize(corePoolSize).setMaxPoolSize(maxPoolSize).setKeepAliveTime(keepAliveTime).setKeepAliveUnit(keepAliveUnit).setWorkQueue(workQueue).build(threadName);
        }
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
