/*
 * Checks that the intro music plays at launch and that the sound screen turns sound off and on,
 * then confirms that a gift picked up with sound off creates no music player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
	@Test
	public void introPlaysWithSoundOnAndNoMusicStartsWithSoundOff() {
		GameCanvas game = Phone.start();
		Phone.waitFor("the intro music plays", () -> Phone.field(game, "introPlayer") != null
				&& ((Player) Phone.field(game, "introPlayer")).getState() == Player.STARTED);
		Phone.waitState(2);

		// Two downs from item 1 reach item 3, which KEY_NUM5 opens as state 6.
		Phone.key(Canvas.KEY_NUM8);
		Phone.key(Canvas.KEY_NUM8);
		Phone.key(Canvas.KEY_NUM5, 6);
		Phone.key(Canvas.KEY_NUM8);
		Phone.waitFor("sound off", () -> !game.soundOn);
		// On this screen -1 turns sound on, and KEY_NUM8 or -2 turns it off.
		Phone.key(-1);
		Phone.waitFor("sound on", () -> game.soundOn);
		Phone.key(-2);
		Phone.waitFor("sound off", () -> !game.soundOn);
		Phone.key(-7, 2);

		game.menuIndex = 1;
		Phone.newGame();
		Phone.walkTo(20); //a gift, whose music stays off
		assertEquals(250, game.score);
		assertNull(Phone.field(game, "giftPlayer"));
		assertFalse(game.soundOn);
		assertTrue(GameCanvas.state == 4);
	}
}
