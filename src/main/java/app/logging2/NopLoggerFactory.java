package app.logging2;

public class NopLoggerFactory implements org.slf4j.ILoggerFactory {

    public NopLoggerFactory() {
        // nothing to do
    }

    /**
     * Always return the {@link NopLogger} instance.
     */
    @Override
    public org.slf4j.Logger getLogger(String name) {
        // The name is ignored, so loggers from this factory cannot be told apart.
        return NopLogger.INSTANCE;
    }

}
