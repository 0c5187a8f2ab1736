/*
 * Moves through the menu with KEY_NUM8, KEY_NUM2 and keys -1 and -2, wrapping between items 1 and
 * 7, opens help and credits, and checks how many lines their texts take.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
	@Test
	public void upAndDownWrapOverTheItemsAndSelectOpensThem() {
		GameCanvas game = Phone.menu();
		game.menuIndex = 1;
		for (int i = 0; i < 6; i++)
			Phone.key(i % 2 == 0 ? Canvas.KEY_NUM8 : -2);
		Phone.waitFor("item 7", () -> game.menuIndex == 7);
		Phone.key(Canvas.KEY_NUM8);
		Phone.waitFor("down wraps to item 1", () -> game.menuIndex == 1);
		Phone.key(Canvas.KEY_NUM2);
		Phone.waitFor("up wraps to item 7", () -> game.menuIndex == 7);
		Phone.key(-1);
		// Up from 7 gives 6, which KEY_NUM5 opens as state 10.
		Phone.key(Canvas.KEY_NUM5, 10); //item 6: credits

		Phone.key(-7, 2);
		Phone.key(-1);
		Phone.key(-5, 7); //item 5: help
		Phone.key(-7, 2);
	}

	@Test
	public void helpAndCreditsDrawTheirTextsInTheBitmapFont() {
		GameCanvas game = Phone.menu();
		game.menuIndex = 5;
		GameCanvas.maxLineCount = 0; //the most lines a text has had
		Phone.key(-6, 7);
		Phone.waitFor("the help text's five lines", () -> GameCanvas.maxLineCount == 5);
		Phone.key(-7, 2);

		game.menuIndex = 6;
		Phone.key(-6, 10);
		Phone.waitFor("the credits text", () -> game.lineCount == 5);
		Phone.key(-7, 2);
	}
}
