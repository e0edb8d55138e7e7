package app.logging2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

/**
 * SubstituteLogger delegates to a logger that is set later. Until then, logging
 * calls go to an event-recording logger, or to {@link NopLogger} for loggers
 * created after initialization.
 */
public class SubstituteLogger extends org.slf4j.helpers.SubstituteLogger implements org.slf4j.Logger {

    /**
     * Volatile so that a delegate set on one thread is seen by logging calls on other threads
     * without locking.
     */
    private volatile org.slf4j.Logger delegate;
    /**
     * Null means the lookup has not run yet. TRUE or FALSE caches its result.
     */
    private Boolean logMethodCached;
    private final String name;
    /**
     * Built on first need and then reused. The events it records go into the shared eventQueue.
     */
    private org.slf4j.event.EventRecordingLogger eventRecordingLogger;
    private final Queue eventQueue;
    public final boolean createdPostInitialization;

    public SubstituteLogger(String name, Queue eventQueue, boolean createdPostInitialization) {
        super(name, eventQueue, createdPostInitialization);
        this.name = name;
        this.eventQueue = eventQueue;
        this.createdPostInitialization = createdPostInitialization;
    }

    /**
     * Returns the name of this Logger instance.
     * @return name of this logger instance
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean isWarnEnabled() {
        return getDelegate().isWarnEnabled();
    }


    private org.slf4j.Logger getEventRecordingLogger() {
        if (eventRecordingLogger == null) {
            eventRecordingLogger = new org.slf4j.event.EventRecordingLogger(this, eventQueue);
        }
        return eventRecordingLogger;
    }

    @Override
    public boolean isDebugEnabled() {
        return getDelegate().isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return getDelegate().isInfoEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return getDelegate().isErrorEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return getDelegate().isTraceEnabled();
    }

    @Override
    public void debug(String msg, Throwable t) {
        getDelegate().debug(msg, t);
    }

    @Override
    public void warn(String msg) {
        getDelegate().warn(msg);
    }

    @Override
    public void trace(String msg) {
        getDelegate().trace(msg);
    }

    @Override
    public boolean isEnabledForLevel(org.slf4j.event.Level level) {
        return this.getDelegate().isEnabledForLevel(level);
    }

    /**
     * Returns the delegate if one has been set; otherwise {@link NopLogger} for
     * loggers created after initialization, else an event-recording logger.
     *
     * @return the logger to which invocations of this instance are delegated
     */
    public org.slf4j.Logger getDelegate() {
        // A set delegate always wins. Without one, loggers created after initialization drop
        // output and the others record events.
        if (delegate != null) {
            return delegate;
        }

        if (createdPostInitialization) {
            return NopLogger.INSTANCE;
        } else {
            return getEventRecordingLogger();
        }
    }



    /**
     * Passing null restores the fallback behaviour. The cached log-method lookup is not reset, so
     * it still reflects the delegate checked first.
     */
    public void setDelegate(org.slf4j.Logger d) {
        this.delegate = d;
        // The levels not overridden here go through the base class, which must see the same
        // delegate.
        super.setDelegate(d);
    }

    public boolean isDelegateNull() {
        return delegate == null;
    }

    public boolean isDelegateNOP() {
        // instanceof is false for null, so an unset delegate does not count as NOP.
        return delegate instanceof NopLogger;
    }

    /**
     * Passes an event to the delegate's own log method, if its class has a
     * public method with the same signature as {@link #log}.
     *
     * @param event the event to log
     */
    public void log(org.slf4j.event.LoggingEvent event) {
        // Exceptions from the reflective call are swallowed, so an event the delegate rejects is
        // lost without notice.
        if (isDelegateEventAware()) {
            try {
                logMethod.invoke(delegate, event);
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private Method logMethod;

    // Looks up the delegate's log(LoggingEvent) method once and caches the result.
    public boolean isDelegateEventAware() {
        // After the first call the cached answer is returned, even if the delegate has since
        // changed.
        if (logMethodCached != null) {
            return logMethodCached;
        } else {
            try {
                // Requires a delegate to be set; with a null delegate this throws
                // NullPointerException.
                logMethod = delegate.getClass().getMethod("log", new Class[] { org.slf4j.event.LoggingEvent.class });
                logMethodCached = Boolean.TRUE;
            } catch (NoSuchMethodException e) {
                logMethodCached = Boolean.FALSE;
            }
        }
        return logMethodCached;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SubstituteLogger that = (SubstituteLogger) o;

        // Only the name takes part in equals and hashCode. The delegate and the recorded state are
        // ignored.
        if (!name.equals(that.name))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

}
