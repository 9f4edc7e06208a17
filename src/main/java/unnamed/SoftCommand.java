/*
 * Command subclass that passes label, type and priority straight through unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class SoftCommand extends Command 
{
    public SoftCommand(String label, int commandType, int priority)
    {
        super(label, commandType, priority);
    }
}
