/*
 * Registers the single, new-thread, computation and I/O schedulers with RxJavaPlugins once, when
 * this class is first initialized, and keeps the computation result for getScheduler. Each
 * registration passes a factory whose call returns the instance held by its own holder class. A
 * scheduler is therefore built only when its holder is first touched through that factory.
 */
package app.schedulers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

@SuppressWarnings("all")
public final class SchedulerRegistry {
    /**
     * Holds what initComputationScheduler returned, which can be a scheduler chosen by an
     * installed init handler rather than ComputationHolder.instance.
     */
    static final Scheduler scheduler;
    static {
        RxJavaPlugins.initSingleScheduler(new SingleFactory());
        // The new-thread slot is given the trampoline scheduler, so work sent there runs on the
        // calling thread instead of a new one.
        RxJavaPlugins.initNewThreadScheduler(new TrampolineFactory());
        scheduler = RxJavaPlugins.initComputationScheduler(new ComputationFactory());
        RxJavaPlugins.initIoScheduler(new IoFactory());
    }

    public static Scheduler getScheduler() {
        return SchedulerRegistry.scheduler;
    }

    static final class SingleFactory implements Callable<Scheduler> {
        @Override
        public final Scheduler call() {
            return SchedulerRegistry.SingleHolder.instance;
        }
    }

    static final class SingleHolder {
        static final SingleScheduler instance;

        static {
            instance = new SingleScheduler();
        }
    }

    static final class ComputationFactory implements Callable<Scheduler> {
        @Override
        public final Scheduler call() {
            return SchedulerRegistry.ComputationHolder.instance;
        }
    }

    static final class ComputationHolder {
        static final ComputationScheduler instance;

        static {
            instance = new ComputationScheduler();
        }
    }

    static final class IoFactory implements Callable<Scheduler> {
        @Override
        public final Scheduler call() {
            return SchedulerRegistry.IoHolder.instance;
        }
    }

    static final class IoHolder {
        static final IoScheduler instance;

        static {
            instance = new IoScheduler();
        }
    }

    static final class TrampolineFactory implements Callable<Scheduler> {
        @Override
        public final Scheduler call() {
            return SchedulerRegistry.TrampolineHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final TrampolineScheduler instance;

        static {
            // Reuses the shared TrampolineScheduler instance rather than constructing one.
            instance = TrampolineScheduler.instance();
        }
    }
}
