/*
 * Pauses a level with key -7 or by showing another screen, and checks that Continue puts Santa
 * back at column 12 of level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class PauseTest {
	@Test
	public void rightSoftKeyOrHidingPausesAndContinueReturnsToTheSameGame() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		Phone.walkTo(12);

		Phone.key(-7, 11);
		assertEquals(0, game.menuIndex); //"Continue"
		Phone.key(Canvas.KEY_NUM5, 4);
		Phone.settle();
		assertEquals(12, Phone.column());

		// Another Displayable hides the canvas, and the game drops to menu state 2 with gamePaused
		// set.
		Phone.midlet.display.setCurrent(new TextBox("", "", 6, TextField.ANY));
		Phone.waitState(2);
		assertTrue(game.gamePaused);
		Phone.midlet.display.setCurrent(game);
		Phone.key(-6, 4);
		Phone.settle();
		assertEquals(12, Phone.column());
		assertEquals(1, game.level);
	}
}
