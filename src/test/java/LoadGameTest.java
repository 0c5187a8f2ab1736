/*
 * Load game with nothing saved leads to state 15; after saveRecord(3, 60, 900) it starts level 3
 * with that health and score, three elves and a 64-column map.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadGameTest {
	@Test
	public void nothingSavedThenASavedGameStartsItsLevelWithItsHealthAndScore() {
		GameCanvas game = Phone.menu();
		Phone.key(-2);
		Phone.key(-6, 15); //"20*0:0": no game to load
		Phone.key(-7, 2);

		game.saveRecord(3, 60, 900); //as the level-up screen saves
		Phone.key(-6, 4);
		assertEquals(3, game.level);
		assertEquals(60, GameCanvas.health);
		assertEquals(900, game.score);
		assertEquals(3, GameCanvas.enemyCount);
		assertEquals(64, game.levelMap[0].length);
	}
}
