package dagger.internal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class Memoizer<K, V> {

  private final Map<K, V> map = new LinkedHashMap<K, V>();

  private final Lock readLock;
  private final Lock writeLock;

  public Memoizer() {

    ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    readLock = readWriteLock.readLock();
    writeLock = readWriteLock.writeLock();
  }

  protected abstract V create(K key);

  /**
   * Returns the cached value or builds it with create(key), and rejects null keys. The read lock covers
   * only the lookup, so callers missing the same key may each build a value.
   */
  public final V get(K key) {

    if (key == null) {
      throw new NullPointerException("key == null");
    }
    readLock.lock();
    try {
      V result = map.get(key);
      if (result != null) {
        return result;
      }
    } finally {
      readLock.unlock();
    }

    // Not cached yet: create the value outside the lock, then store it.
    final V newValue = create(key);
    // Null results are rejected because a null from the map means the key is not cached yet.
    if (newValue == null) {
      throw new NullPointerException("create returned null");
    }
    writeLock.lock();
    try {
      // A value stored meanwhile by another caller is overwritten, so concurrent callers can get
      // different instances.
      map.put(key, newValue);
      return newValue;
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public final String toString() {
    readLock.lock();
    try {
      return map.toString();
    } finally {
      readLock.unlock();
    }
  }
}
