/*
 * Turns raw string data into a ReceiveSBCommand and reports its factory id.
 */
package app.command;

import commands.ReceiveSBCommand;

public interface CommandFactory {

    public abstract ReceiveSBCommand parse(String data);

    public abstract String getFactoryId();
}
