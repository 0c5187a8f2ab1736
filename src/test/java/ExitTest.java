/*
 * Pauses a new level with key -7, moves up to pause item 7, selects it with key -5 and checks that
 * the emulator no longer runs the game's MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitFromThePausedGameEndsTheMidlet() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		Phone.key(-7, 11);
		Phone.key(-1); //up from "Continue" wraps to "Exit"
		Phone.waitFor("Exit selected", () -> game.menuIndex == 7);
		Phone.key(-5);
		Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
