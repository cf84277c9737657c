/*
 * Gives each string key its own ReentrantLock, shared by concurrent callers and removed from the
 * map after its last user. users counts callers holding or waiting for the lock and changes only
 * under the map's monitor, so an entry is not removed while another caller still waits on it.
 * Example: A runs, B waits (users 2); A finishes (1, kept); B finishes (0, removed).
 */
package com.ad.media;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs work exclusively per key; an entry is dropped once no caller uses it.
 */
final class KeyLockManager {

    private final HashMap<String, LockEntry> locks = new HashMap<>();

    final void runExclusive(String key, Runnable runnable) throws InterruptedException {
        LockEntry entry;
        synchronized (this.locks) {
            if (this.locks.containsKey(key)) {
                entry = this.locks.get(key);
                ++entry.users;
            } else {
                entry = new LockEntry();
                this.locks.put(key, entry);
            }
        }
        try {
            // The wait can be interrupted; the InterruptedException goes through the catch below
            // and is rethrown.
            entry.lock.lockInterruptibly();
            runnable.run();
        } catch (Throwable throwable) {
            // the lock is not held when waiting for it was interrupted
            if (entry.lock.isHeldByCurrentThread()) {
                entry.lock.unlock();
            }
            synchronized (this.locks) {
                --entry.users;
                if (entry.users <= 0) {
                    this.locks.remove(key);
                }
            }
            throw throwable;
        }
        entry.lock.unlock();
        synchronized (this.locks) {
            --entry.users;
            if (entry.users <= 0) {
                this.locks.remove(key);
            }
        }
    }

    static final class LockEntry {

        int users = 1;

        final ReentrantLock lock = new ReentrantLock();

        private LockEntry() {}
    }
}
