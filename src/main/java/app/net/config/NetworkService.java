package app.net.config;

import session.ConnectionStateListener;

import app.command.CommandListener;

/**
 * Marker type joining command and connection-state listening; it adds no members of its own.
 */
public interface NetworkService extends CommandListener, ConnectionStateListener {
}
