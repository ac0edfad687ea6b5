package com.peltario.txtreaderlib.viewer;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock held around reads and writes of shared reader state.
 */
public class RwLock {

    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
