/*
 * Service provider that gives out an in-memory substitute logger factory, a basic marker factory
 * and a thread-local MDC adapter. The same logger factory can be fetched twice: once through the
 * interface and once by its concrete type.
 */
package app.logging2;

public class SubstituteServiceProvider implements org.slf4j.spi.SLF4JServiceProvider {

    private final InMemoryLoggerFactory substituteLoggerFactory = new InMemoryLoggerFactory();
    private final org.slf4j.IMarkerFactory markerFactory = new BasicMarkerFactory();
    private final org.slf4j.spi.MDCAdapter mdcAdapter = new ThreadLocalMdcAdapter();

    @Override
    public org.slf4j.ILoggerFactory getLoggerFactory() {
        return substituteLoggerFactory;
    }

    @Override
    public org.slf4j.IMarkerFactory getMarkerFactory() {
        return markerFactory;
    }

    @Override
    public org.slf4j.spi.MDCAdapter getMDCAdapter() {
        return mdcAdapter;
    }

    @Override
    public String getRequestedApiVersion() {
        // Callers must not ask this provider for an API version, because the call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void initialize() {
    }

    /**
     * Returns the same object as getLoggerFactory, typed so that callers can reach getEventQueue,
     * getLoggers and enablePostInitialization.
     */
    public InMemoryLoggerFactory getSubstituteLoggerFactory() {
        return substituteLoggerFactory;
    }

}
