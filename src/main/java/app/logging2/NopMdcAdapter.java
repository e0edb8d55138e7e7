package app.logging2;

/**
 * A MDC adapter which does nothing. Used when NOP logging is activated.
 */
public class NopMdcAdapter extends org.slf4j.helpers.NOPMDCAdapter implements org.slf4j.spi.MDCAdapter {

}
