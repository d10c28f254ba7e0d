/*
 * Keeps one ReentrantReadWriteLock per filename in a static map, so reads, writes and deletes of
 * the same cache file by threads of this process are serialised. The acquire methods first try an
 * immediate lock, then wait up to 500 ms and return false on timeout. Callers must pair each
 * successful acquire with the matching unlock for the same filename. Locks are never removed from
 * the map.
 */
package com.pelvotix.services.erroranalytics.datastore;

import android.util.Log;

import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileLock {
    /**
     * Plain HashMap, so every lookup goes through the synchronized getOrCreateLock, unlocks
     * included.
     */
    private static Map<String, ReentrantReadWriteLock> lockMap = new HashMap<>();

    public static boolean acquireReadLock(String filename) throws InterruptedException {
        try {
            ReentrantReadWriteLock lock = getOrCreateLock(filename);

            ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
            if (!readLock.tryLock()) {
                Log.d("SDK-EA-Android", "Waiting for read-lock for file: " + filename);
                // Returns false if the lock is not free within 500 ms; the caller then holds
                // nothing and must not unlock.
                return readLock.tryLock(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException intEx) {
            // Throw interrupted exception up:
            throw intEx;
        } catch (Exception e) {
            Tools.logException(e, "acquireReadLock/1");
        }

        return true;
    }

    public static boolean acquireWriteLock(String filename) throws InterruptedException {
        try {
            ReentrantReadWriteLock lock = getOrCreateLock(filename);

            ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
            if (!writeLock.tryLock()) {
                Log.d("SDK-EA-Android", "Waiting for write-lock for file: " + filename);
                return writeLock.tryLock(500, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException intEx) {
            // Throw interrupted exception up:
            throw intEx;
        } catch (Exception e) {
            Tools.logException(e, "acquireWriteLock/1");
        }

        return true;
    }

    /**
     * synchronized so that two threads asking for the same new filename get the same lock: two
     * calls for one name both return the lock the first call put in the map.
     */
    private static synchronized ReentrantReadWriteLock getOrCreateLock(String filename) {
        ReentrantReadWriteLock lock;
        if (lockMap.containsKey(filename)) {
            lock = lockMap.get(filename);
        } else {
            lock = new ReentrantReadWriteLock();
            lockMap.put(filename, lock);
        }
        return lock;
    }

    public static void unlockReadLock(String filename) {
        try {
            ReentrantReadWriteLock.ReadLock readLock = getOrCreateLock(filename).readLock();
            // unlock throws IllegalMonitorStateException if this thread holds no read lock of this
            // lock; that is caught and logged.
            readLock.unlock();
        } catch (Exception e) {
            Tools.logException(e, "unlockReadLock/1");
        }
    }

    public static void unlockWriteLock(String filename) {
        try {
            ReentrantReadWriteLock.WriteLock writeLock = getOrCreateLock(filename).writeLock();
            writeLock.unlock();
        } catch (Exception e) {
            Tools.logException(e, "unlockWriteLock/1");
        }
    }
}
