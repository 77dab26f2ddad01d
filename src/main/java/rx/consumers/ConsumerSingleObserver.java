package rx.consumers;

import disposables.Disposable;
import errors.CompositeException;
import errors.Exceptions;
import functions.Consumer;
import helpers.DisposableHelper;
import observers.SubscriberHandle;
import plugins.ErrorHooks;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerSingleObserver<T> extends AtomicReference<Disposable> implements SubscriberHandle<T>, Disposable {

	private static final long serialVersionUID = -7012088219455310787L;
	final Consumer<? super T> onSuccess;
	final Consumer<? super Throwable> onError;

  public ConsumerSingleObserver(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
    this.onSuccess = onSuccess;
    this.onError = onError;
  }

  @Override
  public void onSubscribe(Disposable d) {
	  DisposableHelper.setOnce(this, d);
  }

  @Override
  public void onSuccess(T value) {
    // Marked disposed before the callback runs, so the terminal state holds even if the callback
    // throws.
    lazySet(DisposableHelper.DISPOSED);
    try {
    	onSuccess.accept(value);
    } catch (Throwable ex) {
      // A non-fatal callback failure is not rethrown to the caller; it goes to the global error
      // hook.
      Exceptions.throwIfFatal(ex);
      ErrorHooks.onError(ex);
    }
  }

  @Override
  public void onError(Throwable error) {
    lazySet(DisposableHelper.DISPOSED);
    try {
    	onError.accept(error);
    } catch (Throwable e) {
      Exceptions.throwIfFatal(e);
      // Reports the original error together with the handler's own failure, so neither is lost.
      ErrorHooks.onError(new CompositeException(error, e));
    }
  }


  @Override
  public void dispose() {
    DisposableHelper.dispose(this);
  }

}
