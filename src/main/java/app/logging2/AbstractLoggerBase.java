/*
 * Empty abstract layer over AbstractLogger; subclasses must still implement
 * handleNormalizedLoggingCall.
 */
package app.logging2;

public abstract class AbstractLoggerBase extends AbstractLogger {

}
