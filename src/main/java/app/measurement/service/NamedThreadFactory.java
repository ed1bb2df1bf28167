/*
 * Thread factory that lets Executors.defaultThreadFactory create each thread and then renames it.
 * As a result, every thread it makes carries the same name, ScionFrontendApi.
 */
package app.measurement.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory;

    public NamedThreadFactory() {
        super();
        this.defaultFactory = Executors.defaultThreadFactory();
    }

    @Override  // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.defaultFactory.newThread(runnable);
        // Overrides the numbered name the default factory assigns, so threads from this factory
        // cannot be told apart by name.
        thread.setName("ScionFrontendApi");
        return thread;
    }
}
