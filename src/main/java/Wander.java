/*
 * Starts the program: the constructor builds the View, makes it the current screen and runs it on
 * a new thread, and quit() ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Wander extends MIDlet {
	private static View view;

	public Wander() {
		view = new View();

		// View gets a back-reference before its thread starts, so gameover can call quit().
		view.midlet = this;

		Display.getDisplay(this).setCurrent(view);

		Thread t = new Thread(view);
		t.start();
	}

	public void startApp() throws MIDletStateChangeException {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional)
	throws MIDletStateChangeException {
	}

	public void quit() {
		// Any exception from destroyApp or notifyDestroyed is swallowed, so quit never throws.
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}
}
