/*
 * Provides process-wide RxJava schedulers. The static fields are built when the class loads, each
 * through an RxJavaPlugins init method that calls the matching Callable unless an init hook is
 * installed. Each Callable reads a nested holder class, so the concrete scheduler is created only
 * when its holder is first loaded. Only the single, io and trampoline schedulers have getters, and
 * the first two pass through the RxJavaPlugins per-call hooks.
 */
package app.scheduler;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

/**
 * Holds shared scheduler instances.
 */
public final class SchedulerHolder {
    static final Scheduler singleThreadScheduler =
            RxJavaPlugins.initSingleScheduler(new SingleThreadCallable());
    static final Scheduler computationScheduler =
            RxJavaPlugins.initComputationScheduler(new ComputationCallable());
    static final Scheduler ioScheduler =
            RxJavaPlugins.initIoScheduler(new IoCallable());
    /**
     * Shared trampoline instance taken directly, without any plugin init hook.
     */
    static final Scheduler trampolineScheduler =
            TrampolineScheduler.instance();
    static final Scheduler newThreadScheduler =
            RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());

    /**
     * The hook may substitute another scheduler on every call.
     */
    public static Scheduler getSingleThreadScheduler() {
        return RxJavaPlugins.onSingleScheduler(singleThreadScheduler);
    }

    public static Scheduler getIoScheduler() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    /**
     * Returns the stored instance without consulting any RxJavaPlugins hook, unlike the other
     * getters.
     */
    public static Scheduler getTrampolineScheduler() {
        return trampolineScheduler;
    }

    static final class SingleThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleThreadHolder.scheduler;
        }
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * Supplies the IoScheduler that TrampolineHolder holds.
     */
    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return TrampolineHolder.scheduler;
        }
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    /**
     * Loaded on first access to scheduler, so the scheduler is built only then.
     */
    static final class SingleThreadHolder {
        static final Scheduler scheduler =
                new SingleScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler scheduler =
                new ComputationScheduler();
    }

    static final class TrampolineHolder {
        static final Scheduler scheduler =
                new IoScheduler();
    }

    static final class NewThreadHolder {
        static final Scheduler scheduler =
                new NewThreadScheduler();
    }
}
