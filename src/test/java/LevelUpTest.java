/*
 * Plays level 1's route to state 16 with 1500 points and no elves left, saves with key -6, then
 * checks record 4 and that level 2 keeps the score and brings two elves.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelUpTest {
	@Test
	public void allFiveGiftsOnTheSledgeLevelUpSaveAndNextLevel() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		assertEquals(1, GameCanvas.enemyCount);

		Phone.play(Phone.LEVEL_1);
		Phone.waitState(16);
		assertEquals(1500, game.score);
		assertEquals(0, GameCanvas.enemyCount);

		Phone.key(-6);
		Phone.waitFor("the game saved", () -> !GameCanvas.saveOffered);
		assertEquals("2*" + GameCanvas.health + ":1500", GameCanvas.readRecord(4));

		Phone.key(-7, 4);
		assertEquals(2, game.level);
		assertEquals(1500, game.score);
		assertEquals(2, GameCanvas.enemyCount);
	}
}
