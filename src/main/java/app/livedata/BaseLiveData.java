/*
 * Holds one value under the object's lock and, as a java.util.Observable, tells observers about it
 * by passing notifyObservers to BackgroundExecutor.execute.
 */
package app.livedata;

import android.util.Log;

import app.codec.BackgroundExecutor;

import java.util.Observable;

public class BaseLiveData<T> extends Observable {

  public T value;

  public final void notifyObserversAsync() {
    setChanged();
    BackgroundExecutor.execute(() -> notifyObservers(value));
  }

  public final T getValue2() {
    synchronized (this) {
      return value;
    }
  }

  /**
   * Stores without calling setChanged, so a later notifyObservers reaches no observer; setValue2
   * stores the value and marks it changed together.
   */
  public final void initValue2(T value) {
    Log.d("BaseLiveData", "initValue() value=" + value);
    synchronized (this) {
      this.value = value;
    }
  }

  public final void setValue2(T value) {
    Log.d("BaseLiveData", "setValue() value=" + value);
    synchronized (this) {
      this.value = value;
      setChanged();
    }
    BackgroundExecutor.execute(() -> notifyObservers(this.value));
  }
}
