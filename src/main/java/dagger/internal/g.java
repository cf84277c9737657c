package dagger.internal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class g<K, V> {

  private final Map<K, V> a = new LinkedHashMap<K, V>();

  private final Lock b;
  private final Lock c;

  public g() {

    ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    b = readWriteLock.readLock();
    c = readWriteLock.writeLock();
  }

  protected abstract V a(K key);

  /**
   * Returns the cached value or builds it with a(key), and rejects null keys. The read lock covers
   * only the lookup, so callers missing the same key may each build a value.
   */
  public final V b(K key) {

    if (key == null) {
      throw new NullPointerException("key == null");
    }
    b.lock();
    try {
      V result = a.get(key);
      if (result != null) {
        return result;
      }
    } finally {
      b.unlock();
    }

    // Not cached yet: create the value outside the lock, then store it.
    final V newValue = a(key);
    // Null results are rejected because a null from the map means the key is not cached yet.
    if (newValue == null) {
      throw new NullPointerException("create returned null");
    }
    c.lock();
    try {
      // A value stored meanwhile by another caller is overwritten, so concurrent callers can get
      // different instances.
      a.put(key, newValue);
      return newValue;
    } finally {
      c.unlock();
    }
  }

  @Override
  public final String toString() {
    b.lock();
    try {
      return a.toString();
    } finally {
      b.unlock();
    }
  }
}
