/*
 * Declares one call that fetches a command's reply over the API. Failures surface as
 * SendbirdException.
 */
package commands;

import com.sendbird.android.exception.SendbirdException;

/**
 * Sends a command's request over the API instead of the socket and returns what the socket would
 * have delivered.
 */
public interface FallbackProvider {

    ReceiveSBCommand getReceiveCommand() throws SendbirdException;
}
