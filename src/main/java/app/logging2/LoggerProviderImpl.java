/*
 * SLF4J service provider that discards logging: it hands out a factory that always returns the
 * no-op logger, a no-op MDC adapter and a basic marker factory.
 */
package app.logging2;

public class LoggerProviderImpl implements org.slf4j.spi.SLF4JServiceProvider {

    // API version returned by getRequestedApiVersion(); deliberately not final
    public static String apiVersion = "2.0.99";

    /**
     * Each provider builds its three factories once, at construction, and every getter returns the
     * same object on each call.
     */
    private final org.slf4j.ILoggerFactory loggerFactory = new NopLoggerFactory();
    private final org.slf4j.IMarkerFactory markerFactory = new BasicMarkerFactory();
    private final org.slf4j.spi.MDCAdapter mdcAdapter = new NopMdcAdapter();

    @Override
    public org.slf4j.ILoggerFactory getLoggerFactory() {
        return loggerFactory;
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
        return apiVersion;
    }

    /**
     * Nothing is set up here because all three factories already exist once the constructor
     * finishes.
     */
    @Override
    public void initialize() {

    }

}
