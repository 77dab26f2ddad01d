package rx.single;

import disposal.DisposableHelper;
import disposal.SequentialDisposable;
import disposables.Disposable;
import reactive.Scheduler;
import reactive.Single;
import reactive.SingleObserver;
import reactive.SingleSource;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source single on the specified {@link Scheduler}.
 *
 * @param <T> the value type of the sole value of the source Single
 */
public final class SubscribeOnSingle<T> extends Single<T> {
    final SingleSource<? extends T> source;
    final Scheduler scheduler;

    public SubscribeOnSingle(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    /**
     * Downstream gets the parent before anything is scheduled, so it can dispose before the source
     * is subscribed. The scheduled task's disposable is then kept in the SequentialDisposable so
     * disposing also reaches the pending task.
     */
    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        observer.onSubscribe(parent);
        Disposable f = scheduler.scheduleDirect(parent);
        parent.disposable.a(f);
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {
        private static final long serialVersionUID = 7000911171163930287L;

        final SingleObserver<? super T> downstream;

        final SingleSource<? extends T> source;

        final SequentialDisposable disposable;

        SubscribeOnObserver(SingleObserver<? super T> actual, SingleSource<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.disposable = new SequentialDisposable();
        }

        /**
         * The upstream disposable is kept in this AtomicReference, separate from the
         * scheduled-task disposable.
         */
        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.l(this, d);
        }

        /**
         * Signals are passed on unchanged on whatever thread the source emits them.
         */
        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        /**
         * Disposes both the upstream subscription and the scheduled subscribe task.
         */
        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            disposable.dispose();
        }

        /**
         * The subscription to the source happens here, on the scheduler's thread.
         */
        @Override
        public void run() {
            source.subscribe(this);
        }
    }
}
