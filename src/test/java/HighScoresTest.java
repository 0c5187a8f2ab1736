/*
 * Checks the top-three table: entries rank by level, then score; a blank name becomes Player; key
 * -6 on the table screen resets all three; and a high score must beat the third.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {
	//stores an entry as the name box's OK does
	private static void enter(GameCanvas game, String name, int level, int score) {
		game.level = level;
		game.score = score;
		game.openRecordStore();
		game.saveScores(name);
	}

	@Test
	public void tableShowsTheBestEntryAndTheLeftSoftKeyResetsIt() {
		GameCanvas game = Phone.menu();
		enter(game, "ANNA", 2, 900);
		game.menuIndex = 4;
		Phone.key(-6, 18);
		Phone.waitFor("the table shows ANNA's 900", () -> (Long) Phone.field(game, "bestScore") == 900);

		Phone.key(-6);
		Phone.waitFor("the table reset", () -> (Long) Phone.field(game, "bestScore") == 0);
		for (int i = 1; i <= 3; i++)
			assertEquals("Player*0:0", GameCanvas.readRecord(i));
		Phone.key(-7, 2);
	}

	@Test
	public void bestThreeByLevelThenScoreAndAnEmptyNameIsPlayer() {
		GameCanvas game = Phone.menu();
		// Cleared first because the one game a JVM runs keeps entries from earlier tests.
		game.resetRecords();
		enter(game, "A", 1, 500);
		enter(game, "B", 2, 100);
		enter(game, " ", 1, 700);
		enter(game, "D", 1, 300);

		game.openRecordStore();
		// B ranks first at level 2 despite its 100 points, the blank name is stored as Player, and
		// D's 300 falls below the third place held by 500.
		assertEquals("B*2:100", GameCanvas.readRecord(1));
		assertEquals("Player*1:700", GameCanvas.readRecord(2));
		assertEquals("A*1:500", GameCanvas.readRecord(3));
	}

	@Test
	public void aHighScoreBeatsOneOfTheBestThree() {
		GameCanvas game = Phone.menu();
		game.resetRecords();
		enter(game, "A", 1, 500);
		enter(game, "B", 1, 400);
		enter(game, "C", 1, 300);

		game.openRecordStore();
		// A score must exceed the third entry's 300; an equal score is not enough.
		game.score = 300;
		assertFalse(game.isHighScore());
		game.score = 301;
		assertTrue(game.isHighScore());
	}
}
