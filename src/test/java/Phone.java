import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//starts ElvesHunter headless in MicroEmulator, once a JVM, and drives it with the phone's key events
public class Phone {
	static ElvesHunter midlet;
	static GameCanvas game;

	static GameCanvas start() {
		if (game == null) {
			new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "ElvesHunter" }))
					.start();
			waitFor("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof ElvesHunter
					&& ((ElvesHunter) MIDletBridge.getCurrentMIDlet()).display != null
					&& ((ElvesHunter) MIDletBridge.getCurrentMIDlet()).display.getCurrent() instanceof GameCanvas);
			midlet = (ElvesHunter) MIDletBridge.getCurrentMIDlet();
			game = (GameCanvas) midlet.display.getCurrent();
		}
		return game;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitState(int state) {
		waitFor("state " + state + " (now " + GameCanvas.state + ")", () -> GameCanvas.state == state);
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	//presses the key and waits for the state it leads to
	static void key(int code, int state) {
		key(code);
		waitState(state);
	}
}
