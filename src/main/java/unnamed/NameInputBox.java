/*
 * Collects a player name of at most four characters. Pressing OK shows the owner canvas again,
 * sets its state to 13 and wakes one thread waiting on the owner's monitor, while the busy flag
 * drops commands that arrive during handling.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import zl.MYMIDlet;

// name entry TextBox, at most 4 characters
public final class NameInputBox extends TextBox implements CommandListener {

	public Command okCommand = new Command("确定", Command.OK, 1);    // OK command
	public MainDisplay owner;     // reference to game canvas
	public boolean busy = false;  // click debounce lock
	public long score;
	public MYMIDlet midlet;       // reference to the MIDlet

	public NameInputBox(final String s) {
		super("输入您的名字", "", 16, TextField.ANY);
		this.setCommandListener(this);
		this.addCommand(okCommand);
		this.setMaxSize(4);
	}

	public final void commandAction(Command c, Displayable d) {
		if (busy)
			return;
		busy = true;
		if (c == okCommand) {
			Display.getDisplay(midlet).setCurrent(owner);
			try {
				owner.state = 13;
				// notify() requires holding the owner's monitor, so it runs inside this
				// synchronized block.
				synchronized (owner) {
					owner.notify();
				}
			} catch (Exception e) {
			}
		}
		busy = false;
	}
}
