/*
 * Partial SLF4J logger whose warn, debug and trace overloads check that their level is enabled and
 * then pass the call to one abstract handler. Each of them passes no marker and no argument array,
 * so subclasses see one normalized call shape.
 */
package app.logging2;

import java.io.Serializable;

public abstract class AbstractLogger implements org.slf4j.Logger, Serializable {
    protected abstract void handleNormalizedLoggingCall(org.slf4j.event.Level level, org.slf4j.Marker marker, String msg, Object[] arguments, Throwable throwable);

    @Override
    public void warn(String msg) {
        // Checking the level first means handleNormalizedLoggingCall never runs for a disabled
        // level.
        if (isWarnEnabled()) {
            this.logWithThrowable(org.slf4j.event.Level.WARN, null, msg, null);
        }
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        if (isDebugEnabled()) {
            this.logWithThrowable(org.slf4j.event.Level.DEBUG, null, msg, throwable);
        }
    }

    @Override
    public void trace(String msg) {
        if (isTraceEnabled()) {
            this.logWithThrowable(org.slf4j.event.Level.TRACE, null, msg, null);
        }
    }

    /**
     * The argument array is null because these overloads take a finished message; the throwable,
     * or null, is passed through unchanged.
     */
    private void logWithThrowable(org.slf4j.event.Level level, org.slf4j.Marker marker, String msg, Throwable t) {
        this.handleNormalizedLoggingCall(level, marker, msg, null, t);
    }
}
