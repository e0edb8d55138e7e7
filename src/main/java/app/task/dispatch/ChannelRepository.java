/*
 * A class that cannot be instantiated and holds one shared executor, which runs each command
 * inline with no thread switch.
 */
package app.task.dispatch;

import java.util.concurrent.Executor;

final class ChannelRepository {
    /**
     * Runs each command at once on the calling thread.
     */
    static final Executor directExecutor = Runnable::run;

    private ChannelRepository() {
    }
}
