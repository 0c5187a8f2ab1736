/*
 * Reaches game-over state 19 two ways: the elf drains Santa's health after he takes a 250-point
 * gift, and the typed name then heads the table; or the snow floor reaches him at score 0, and key
 * -7 returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void healthGoneNameEnteredAndListedInTheTableAtOnce() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		Phone.walkTo(20); //a gift: 250 points
		Phone.walkTo(12); //where the elf walks
		Phone.waitState(19);
		// max accepts a health that went below zero.
		assertEquals(0, Math.max(0, GameCanvas.health));

		Phone.key(-7);
		Phone.enterName("ANNA");
		Phone.waitState(18);
		assertEquals("ANNA*1:250", GameCanvas.readRecord(1));
		Phone.waitFor("the table shows the new best entry", () -> (Long) Phone.field(game, "bestScore") == 250);
		Phone.key(-7, 2);
	}

	@Test
	public void snowAboveSantasFeetEndsTheGameAndNoBestScoreGoesToTheMenu() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		game.floorY = game.players[0].y + game.players[0].height + 2; //the snow rises one pixel every 15 frames
		Phone.waitState(19);
		assertEquals(0, game.score);

		Phone.key(-7, 2);
		assertEquals(1, game.menuIndex);
	}
}
