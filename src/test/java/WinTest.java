/*
 * Loads a level 5 save, plays level 5's route to win state 3 at 7500 points, then enters SANTA,
 * who heads the table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {
	@Test
	public void lastLevelDoneShowsTheWinScreenThenTheNameBoxAndTable() {
		GameCanvas game = Phone.menu();
		game.saveRecord(5, 100, 6000);
		Phone.key(-2);
		Phone.key(-6, 4); //load game
		assertEquals(5, game.level);

		Phone.play(Phone.LEVEL_5);
		Phone.waitState(3);
		assertEquals(7500, game.score);

		Phone.key(-7);
		Phone.enterName("SANTA");
		Phone.waitState(18);
		assertEquals("SANTA*5:7500", GameCanvas.readRecord(1));
	}
}
