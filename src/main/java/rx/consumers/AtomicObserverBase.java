package rx.consumers;

import io.reactivex.rxjava3.operators.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The inherited integer serves as atomic state; offer always throws and never accepts a value.
 */
public abstract class AtomicObserverBase<T> extends AtomicInteger implements QueueDisposable<T> {

  private static final long serialVersionUID = -1001730202384742097L;

  @Override
  public final boolean offer(T value) {
    throw new UnsupportedOperationException("Should not be called");
  }

}
