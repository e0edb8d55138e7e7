package app.logging2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A basic implementation of {@link org.slf4j.ILoggerFactory} which builds memory resident
 * {@link org.slf4j.Logger} instances.
 */
public class InMemoryLoggerFactory implements org.slf4j.ILoggerFactory {

    /**
     * Volatile so that enablePostInitialization on one thread affects later getLogger calls on
     * other threads.
     */
    volatile boolean postInitialization = false;

    final Map loggers = new ConcurrentHashMap();
    final LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    public InMemoryLoggerFactory() {
    }

    /**
     * Synchronized so that the lookup and the put form one step. Concurrent callers asking for one
     * name get the same instance.
     */
    public synchronized org.slf4j.Logger getLogger(String name) {
        SubstituteLogger substituteLogger = (SubstituteLogger) loggers.get(name);
        if (substituteLogger != null)
            return substituteLogger;

        // The flag is captured here. Loggers created earlier keep recording events after
        // enablePostInitialization.
        substituteLogger = new SubstituteLogger(name, eventQueue, postInitialization);
        loggers.put(name, substituteLogger);
        return substituteLogger;
    }

    /**
     * Empties the same queue rather than replacing it, so loggers handed out earlier still share
     * it.
     */
    public void clear() {
        loggers.clear();
        eventQueue.clear();
    }

    public LinkedBlockingQueue getEventQueue() {
        return eventQueue;
    }

    public List getLoggers() {
        // Returns a snapshot; loggers created later do not appear in it.
        return new ArrayList(loggers.values());
    }

    /**
     * Any SubstituteLogger instances created after invoking this method will have their
     * createdPostInitialization field set to true.
     */

    public void enablePostInitialization() {
        this.postInitialization = true;
    }

}
