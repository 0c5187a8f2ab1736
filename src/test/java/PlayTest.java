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
		for (int i = 0; i < 100 && !elf.frozen; i++) {
			Phone.key(Canvas.KEY_NUM5);
			Phone.waitFor("the shot ends", () -> elf.frozen || !game.firing);
		}
		int frozenAt = game.frameTick;
		int elfX = elf.x;
		Phone.sleep(100);
		assertTrue(elf.frozen);
		assertEquals(elfX, elf.x);
		Phone.waitFor("the elf thaws", () -> !elf.frozen);
		assertTrue(game.frameTick - frozenAt >= 50);

		//walking scrolls the camera under Santa, who stays on the ground; the elf hurts him
		Phone.walkTo(12);
		assertEquals(santaY, santa.y);
		assertEquals(90, Phone.field(game, "cameraY"));
		Phone.waitFor("the elf hurts Santa", () -> GameCanvas.health < 100);

		//the blinking gift gives back all health
		Phone.walkTo(5);
		assertEquals(100, GameCanvas.health);

		//a jump rises 48 px, then Santa falls and lands on the ground eight columns on
		Phone.walkTo(11);
		Phone.key(Canvas.KEY_NUM3);
		Phone.waitFor("the top of the jump", () -> (Integer) Phone.field(game, "cameraY") == 42);
		Phone.settle();
		assertEquals(19, Phone.column());
		assertEquals(90, Phone.field(game, "cameraY"));

		//Santa picks up a gift, cannot fire while he carries it, and loads it on the sledge
		Phone.walkTo(20);
		assertEquals(250, game.score);
		assertTrue(santa.carrying);
		assertEquals('a', santa.giftType);
		Phone.key(Canvas.KEY_NUM5);
		Phone.sleep(50);
		assertFalse(game.firing);
		Phone.walkTo(29);
		assertFalse(santa.carrying);
		assertTrue(game.collectedA);
	}
}
