/*
 * Shares one scheduled executor, created when the class is initialized, and a fixed default
 * timeout that both getters hand out.
 */
package app.core.common;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.sendbird.util.ExecutorFactory;

public abstract class Schedulers {

    /**
     * The TimeUnit conversion gives 5 × 60 000 = 300 000 ms, which is also the default timeout.
     */
    private static final long timeoutMillis = TimeUnit.MINUTES.toMillis(5);
    private static final long defaultTimeoutMillis = timeoutMillis;
    private static final ScheduledExecutorService executor = ExecutorFactory.INSTANCE.createScheduledExecutor("vc");

    public static final ScheduledExecutorService getExecutor() {
        return executor;
    }

    public static final long getDefaultTimeoutMillis() {
        return defaultTimeoutMillis;
    }
}
