package rx.single;

import disposal.DisposableHelper;
import disposables.Disposable;
import reactive.Scheduler;
import reactive.Single;
import reactive.SingleObserver;
import reactive.SingleSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Signals the success value or the error of the source on the specified scheduler.
 *
 * @param <T> the value type of the relaying single
 */
public final class ObserveOnSingle<T> extends Single<T> {

    final SingleSource<T> source;

    final Scheduler scheduler;

    public ObserveOnSingle(SingleSource<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new ObserveOnObserver<>(observer, scheduler));
    }

    /**
     * Holds the upstream Disposable in its own AtomicReference state, so this one object serves as
     * observer, disposable handed downstream and scheduled task.
     */
    static final class ObserveOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {

        private static final long serialVersionUID = 3528003840217436037L;

        final SingleObserver<? super T> downstream;

        final Scheduler scheduler;

        T value;

        Throwable error;

        ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        /**
         * Downstream receives this wrapper rather than the upstream disposable, so disposing it
         * also reaches the scheduled delivery.
         */
        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.l(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        /**
         * The value is stored before scheduling because run reads it on the scheduler's thread.
         */
        @Override
        public void onSuccess(T value) {
            this.value = value;
            DisposableHelper.f(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            DisposableHelper.f(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        /**
         * Runs on the scheduler; a non-null error takes precedence, otherwise the stored value,
         * even null, is delivered as success.
         */
        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                T v = value;
                downstream.onSuccess(v);
            }
        }
    }
}
