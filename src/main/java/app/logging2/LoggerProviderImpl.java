package app.logging2;

public class LoggerProviderImpl implements logspi.SLF4JServiceProvider {

    // API version returned by getRequestedApiVersion(); deliberately not final
    public static String apiVersion = "2.0.99";

    /**
     * Logger and MDC handling here do nothing. Only the marker factory holds state.
     */
    private final logapi.ILoggerFactory loggerFactory = new NopLoggerFactory();
    private final logapi.IMarkerFactory markerFactory = new BasicMarkerFactory();
    private final logspi.MDCAdapter mdcAdapter = new NopMdcAdapter();

    @Override
    public logapi.ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getRequestedApiVersion() {
        return apiVersion;
    }

    /**
     * Nothing to set up, because every factory is built when the field is initialized.
     */
    @Override
    public void initialize() {

    }

}
