/*
 * Runs New game into story state 14 on page 1, pages with KEY_NUM8, -2 and KEY_NUM2, then leaves
 * with key -7 into level 1 at score 0 and health 100, with Santa and one elf.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void storyPagesThenLevelOneWithScoreZeroAndFullHealth() {
		GameCanvas game = Phone.menu();
		Phone.key(-6, 14);
		assertEquals(1, game.storyPage);
		Phone.key(Canvas.KEY_NUM8);
		Phone.key(-2);
		Phone.key(Canvas.KEY_NUM8);
		Phone.waitFor("page 3", () -> game.storyPage == 3);
		Phone.key(Canvas.KEY_NUM2);
		Phone.waitFor("page 2", () -> game.storyPage == 2);

		Phone.key(-7, 4);
		// Loading has run past its last step.
		assertTrue(game.loadingStep > game.loadSteps);
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		assertEquals(100, GameCanvas.health);
		assertTrue(game.players[0] instanceof Santa);
		assertEquals(1, GameCanvas.enemyCount);
	}
}
