import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
	@Test
	public void walkJumpFreezeHurtHealthGiftAndSledge() {
		GameCanvas game = Phone.menu();
		Phone.newGame();
		Sprite santa = game.players[0];
		Sprite elf = game.enemies[0];
		int santaY = santa.y;

		//a shot freezes the elf: it stands still, then thaws after 50 frames
		int shotAt;
		// Shots can miss while the elf is out of reach, so fire until one freezes it.
		do {
			shotAt = game.frameTick;
			Phone.fire();
		} while (!elf.frozen);
		int elfX = elf.x;
		Phone.waitFor("the elf moves or thaws", () -> !elf.frozen || elf.x != elfX);
		assertFalse("a frozen elf stands still", elf.frozen);
		// More than 50 frames passed since the freezing shot.
		assertTrue(game.frameTick - shotAt > 50);

		//walking scrolls the camera under Santa, who stays on the ground; the elf hurts him
		Phone.walkTo(12);
		// Santa's screen y stays the same; the camera moves instead.
		assertEquals(santaY, santa.y);
		assertEquals(90, Phone.field(game, "cameraY"));
		Phone.waitFor("the elf hurts Santa", () -> GameCanvas.health < 100);

		//the blinking gift gives back all health
		Phone.walkTo(5);
		assertEquals(100, GameCanvas.health);

		//a jump rises 48 px, then Santa falls and lands on the ground eight columns on
		Phone.walkTo(11);
		Phone.jump(Canvas.KEY_NUM3);
		// The jump's top is 48 px above the ground at 90.
		assertEquals(90 - 48, game.jumpGroundY);
		// A right jump from column 11 lands at column 19.
		assertEquals(19, Phone.column());
		assertEquals(90, Phone.field(game, "cameraY"));

		//Santa picks up a gift, cannot fire while he carries it, and loads it on the sledge
		Phone.walkTo(20);
		assertEquals(250, game.score);
		assertTrue(santa.carrying);
		assertEquals('a', santa.giftType);
		// KEY_NUM5 while carrying sets the shot direction but fires nothing.
		Phone.key(Canvas.KEY_NUM5);
		Phone.waitFor("the key is taken", () -> game.shotGoingRight);
		assertFalse(game.firing);
		Phone.walkTo(29);
		assertFalse(santa.carrying);
		// Gift 'a' is now counted as loaded.
		assertTrue(game.collectedA);
	}
}
