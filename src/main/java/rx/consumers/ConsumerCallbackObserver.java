package rx.consumers;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerCallbackObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

	private static final long serialVersionUID = -7251123623727029452L;

	final Consumer<? super T> onNext;
	final Consumer<? super Throwable> onError;
	final Action onComplete;
	final Consumer<? super Disposable> onSubscribe;

  public ConsumerCallbackObserver(
      Consumer<? super T> onNext,
      Consumer<? super Throwable> onError, Action onComplete,
      Consumer<? super Disposable> onSubscribe) {
    this.onNext = onNext;
    this.onError = onError;
    this.onComplete = onComplete;
    this.onSubscribe = onSubscribe;
  }

  @Override
  public void onSubscribe(Disposable d) {
    // The onSubscribe callback runs only when setOnce reports that this Disposable was accepted.
    if (DisposableHelper.setOnce(this, d)) {
      try {
    	  onSubscribe.accept(this);
      } catch (Throwable ex) {
        Exceptions.throwIfFatal(ex);
        
        // A failing onSubscribe callback cancels the upstream first, then terminates this observer
        // through onError.
        d.dispose();
        
        onError(ex);
      }
    }
  }

  public boolean isDisposed() {
    // True only for the DISPOSED marker; a live upstream held here counts as not disposed.
    return get() == DisposableHelper.DISPOSED;
  }

  @Override
  public void onNext(T value) {
    if (!isDisposed()) {
      try {
    	  onNext.accept(value);
      } catch (Throwable ex) {
        // A failing onNext disposes the upstream, then terminates through onError with that
        // failure.
        Exceptions.throwIfFatal(ex);
        get().dispose();
        onError(ex);
      }
    }
  }

  @Override
  public void onError(Throwable error) {
    if (!isDisposed()) {
      // Marked disposed before the callback, so any later onNext or onComplete is dropped.
      lazySet(DisposableHelper.DISPOSED);
      try {
    	  onError.accept(error);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        RxJavaPlugins.onError(new CompositeException(error, e));
      }
    } else {
      // An error arriving after termination or disposal is still reported, through the global
      // hook.
      RxJavaPlugins.onError(error);
    }
  }

  @Override
  public void onComplete() {
    if (!isDisposed()) {
      lazySet(DisposableHelper.DISPOSED);
      try {
    	  onComplete.run();
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        RxJavaPlugins.onError(e);
      }
    }
  }


  @Override
  public void dispose() {
    DisposableHelper.dispose(this);
  }

}
