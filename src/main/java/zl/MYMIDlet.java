/*
 * Entry point for the MIDlet: on its first start it runs a launch-count trial check and stops
 * there if the trial has expired, otherwise it shows the main canvas, starts its loop and builds a
 * name input box linked to both canvas and MIDlet; pausing is passed on to the canvas.
 */
package zl;

import com.brabetix.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainDisplay;
import unnamed.NameInputBox;

public class MYMIDlet extends MIDlet {
	
	/**
	 * Static, so the check runs once per class load, not again on resume.
	 */
	private static boolean isMasTrialStarted = false;

	final public MainDisplay mainCanvas = new MainDisplay(this, null);
	
	public NameInputBox nameInput;

	protected void startApp() throws MIDletStateChangeException {

		// The trial expiration check runs only on the first launch of this instance
		if (isMasTrialStarted == false) {
			isMasTrialStarted = true;
			// A true result ends startApp before any screen is shown.
			if (TrialOnLaunches.expirationOnLaunches(this)) {
				return;
			} else {
				TrialOnLaunches.setIsCheckedExpiration();
			}
		}
		initDisplay();
	}

	final public void destroyApp(boolean unconditional) {

	}

	final public void pauseApp() {
		mainCanvas.onPause();
	}

	final public void initDisplay() {
		// Only the first start finds no current screen, so a resume keeps the canvas and starts no
		// second loop or input box.
		if (Display.getDisplay(this).getCurrent() == null) {
			Display.getDisplay(this).setCurrent(mainCanvas);
			mainCanvas.startLoop();
			
			nameInput=new NameInputBox("\u8f93\u5165\u540d\u5b57");
			nameInput.owner = mainCanvas;
			nameInput.midlet = this;
		}		
	}

}
