/*
 * Creates the display binding and game canvas on the first start, shows that canvas on every
 * start, and ends the MIDlet through exitGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//the MIDlet the phone starts: shows the game canvas
public class ElvesHunter extends MIDlet {
	Display display;
	private GameCanvas canvas;

	protected void startApp() {
		// The platform calls startApp again when resuming after a pause, so this check reuses the
		// existing canvas instead of building another.
		if (canvas == null) {
			display = Display.getDisplay(this);
			canvas = new GameCanvas(this);
		}
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
