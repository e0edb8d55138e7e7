/*
 * Empty extension of Command that serves only as a type marker.
 */
package app.command;

public interface AckEnvelope extends Command {}
