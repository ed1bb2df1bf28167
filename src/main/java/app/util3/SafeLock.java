/*
 * A ReentrantLock whose timed tryLock does not throw InterruptedException. An interrupt makes it
 * return false and sets the thread's interrupt flag again, so callers can still see it. The other
 * overrides only delegate.
 */
package app.util3;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class SafeLock extends ReentrantLock {
    @Override
    public boolean tryLock(long timeout, TimeUnit unit) {
        try {
            return super.tryLock(timeout, unit);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void lock() {
        super.lock();
    }

    @Override
    public boolean tryLock() {
        return super.tryLock();
    }

    @Override
    public void unlock() {
        super.unlock();
    }
}
