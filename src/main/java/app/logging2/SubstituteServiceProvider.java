package app.logging2;

public class SubstituteServiceProvider implements logspi.SLF4JServiceProvider {

    /**
     * getLoggerFactory and getSubstituteLoggerFactory both return this same instance.
     */
    private final InMemoryLoggerFactory substituteLoggerFactory = new InMemoryLoggerFactory();
    private final logapi.IMarkerFactory markerFactory = new BasicMarkerFactory();
    private final logspi.MDCAdapter mdcAdapter = new ThreadLocalMdcAdapter();

    @Override
    public logapi.ILoggerFactory getLoggerFactory() {
        return substituteLoggerFactory;
    }

    @Override
    public String getRequestedApiVersion() {
        // Throws on every call, so callers must never ask this provider for an API version.
        throw new UnsupportedOperationException();
    }

    @Override
    public void initialize() {
    }

    public InMemoryLoggerFactory getSubstituteLoggerFactory() {
        return substituteLoggerFactory;
    }

}
