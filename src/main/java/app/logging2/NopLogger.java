/*
 * Shared singleton logger that reports every level disabled and drops the messages passed to the
 * methods it overrides.
 */
package app.logging2;

public class NopLogger extends NopLoggerBase implements org.slf4j.Logger {

    /**
     * NopLoggerFactory returns this instance for every logger name; the protected constructor
     * still lets subclasses exist.
     */
    public static final NopLogger INSTANCE = new NopLogger();

    protected NopLogger() {
    }

    /**
     * These methods are final, so a subclass cannot switch a level back on or make a dropped call
     * do work.
     */
    @Override final public boolean isTraceEnabled() {
        return false;
    }

    @Override final public void trace(String msg) {
    }

    @Override final public void warn(String msg) {
    }

    @Override final public void debug(String msg, Throwable t) {
    }

    @Override final public boolean isInfoEnabled() {
        return false;
    }

    @Override final public boolean isWarnEnabled() {
        return false;
    }

    @Override final public boolean isDebugEnabled() {
        return false;
    }

    @Override final public boolean isErrorEnabled() {
        return false;
    }
}
