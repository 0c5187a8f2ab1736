/*
 * Follows the launch from the logo splash, state 1, to the menu, state 2, on item 1, then wraps up
 * to item 7 and ends the MIDlet with key -6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LaunchTest {
	@Test
	public void logoSplashThenMenuAndItemSevenEndsTheMidlet() {
		GameCanvas game = Phone.start();
		Phone.waitState(1);
		Phone.waitState(2);
		assertEquals(1, game.menuIndex);

		Phone.key(-1); //up from "New game" wraps to "Exit"
		Phone.waitFor("Exit selected", () -> game.menuIndex == 7);
		Phone.key(-6);
		Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
