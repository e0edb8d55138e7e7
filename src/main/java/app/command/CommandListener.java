/*
 * Callback that receives a Command through onCommand.
 */
package app.command;

public interface CommandListener {

    public abstract void onCommand(Command data);
}
