package app.logging2;

/**
 * A MDC adapter which does nothing. Used when NOP logging is activated.
 */
public class NopMdcAdapter implements logspi.MDCAdapter {

}
