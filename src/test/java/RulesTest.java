/*
 * Checks map loading and placement, landing, stoppers, overlap, frame choice, text wrapping, hurt
 * damage and elf handling by calling GameCanvas and sprite methods directly on level 1, drawing
 * into an offscreen 176 by 220 Graphics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

//the rules the jobs rest on, called on the running game while it shows the main menu
public class RulesTest {
	GameCanvas game;
	Graphics g;

	@Before
	public void levelOne() {
		game = Phone.menu();
		g = Image.createImage(176, 220).getGraphics();
		game.level = 1;
		game.startLevel();
	}

	@Test
	public void theLevelMapReadsItsOwnLevelAndPlacesSantaAndTheElves() {
		game.loadLevelMap(3);
		// loadLevelMap(3) gives 17 rows of 64 columns.
		assertEquals(17, game.levelMap.length);
		assertEquals(64, game.levelMap[0].length);
		assertEquals('a', game.levelMap[13][20]);
		assertEquals('C', game.levelMap[15][30]);

		game.level = 2;
		game.startLevel();
		assertEquals(64, game.levelMap[0].length);
		// 78 is 6 * 12 + 6.
		assertEquals(78, game.players[0].x); //H at row 14, column 6
		assertEquals(66, game.players[0].y);
		// Placing Santa clears his H tile to '.', and placing an elf leaves 'P' where its digit
		// stood.
		assertEquals('.', game.levelMap[14][6]);
		assertEquals(2, GameCanvas.enemyCount);
		assertEquals(40 * 12 - 25, game.enemies[0].x); //2 at row 15, column 40
		assertEquals(15 * 12 - 90 - 18, game.enemies[0].y);
		assertEquals('P', game.levelMap[15][40]);
	}

	@Test
	public void santaLandsOnlyWithHisFeetOnATileTop() {
		game.onGround = false;
		// y 91 is one pixel past the top at 90, and x 84 misses even at the right height; neither
		// call sets onGround.
		assertFalse(game.checkLandingTile(78, 91, 'P'));
		assertFalse(game.checkLandingTile(84, 90, 'P'));
		assertFalse(game.onGround);
		assertTrue(game.checkLandingTile(72, 90, 'P'));
		assertTrue(game.onGround);
	}

	@Test
	public void aStopperBlocksTheWalkAndPushesSantaBack() {
		game.pushX = 0;
		// An S tile at x 100 is out of reach, a P at 80 hits without pushing, and an S at 80
		// blocks walking right and sets pushX to the 6 passed in.
		assertFalse(game.checkPlayerHit('S', true, false, 6, 10, 100, 60));
		assertEquals(0, game.pushX);
		assertTrue(game.checkPlayerHit('P', true, false, 6, 10, 80, 60));
		assertEquals(0, game.pushX);
		assertTrue(game.checkPlayerHit('S', true, false, 6, 10, 80, 60));
		assertTrue(game.walkRightBlocked);
		assertFalse(game.walkLeftBlocked);
		assertEquals(6, game.pushX);
		// pushX is reset because every test shares the one running game.
		game.pushX = 0;
	}

	@Test
	public void rectanglesThatOnlyTouchDoNotOverlap() {
		// Edges that only touch give false, whichever rectangle comes first.
		assertFalse(game.rectOverlap(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(game.rectOverlap(0, 0, 10, 10, 0, 10, 10, 10));
		assertTrue(game.rectOverlap(0, 0, 10, 10, 9, 9, 10, 10));
		assertTrue(game.rectOverlap(9, 9, 10, 10, 0, 0, 10, 10));
	}

	@Test
	public void santasFrameWrapsAtHisLastImageAndShowsFourWhilePaused() {
		Sprite[] players = game.players;
		players[0].frame = 1;
		// Frame 1 moves to 2; 5 and 4 both give 0; while jumping the frame becomes 4.
		game.setPlayerFrame(2, players, 0);
		assertEquals(2, players[0].frame);
		game.setPlayerFrame(5, players, 0);
		assertEquals(0, players[0].frame);
		players[0].frame = 3;
		game.setPlayerFrame(4, players, 0);
		assertEquals(0, players[0].frame);
		game.jumping = true;
		game.setPlayerFrame(1, players, 0);
		game.jumping = false;
		assertEquals(4, players[0].frame);
	}

	@Test
	public void textBreaksAtTheLastSpaceAndHyphenatesAWordLongerThanTheLine() {
		String x = "xxxxxxxxxxxxxxxxxxxxxxxxx"; //25 characters, the menu's line
		// Two 20-character words and an 8-character one cannot share a 25-character line, so they
		// take three lines; "ab" and one 49-character word take four.
		game.drawText(x.substring(5) + " " + x.substring(5) + " " + x.substring(17), g, 1, 0, 0);
		assertEquals(3, game.lineCount);
		game.drawText("ab " + x + x.substring(1), g, 1, 0, 0);
		assertEquals(4, game.lineCount);
	}

	@Test
	public void hurtCostsTwoHealthEveryFourFramesForFourRoundsThenEnds() {
		Sprite santa = game.players[0];
		GameCanvas.health = 100;
		santa.hurt = true;
		// Fifteen draws deduct 2 three times, taking 100 to 94; the sixteenth deducts the fourth 2
		// and clears hurt.
		for (int i = 0; i < 15; i++)
			santa.draw(g);
		assertEquals(94, GameCanvas.health);
		assertTrue(santa.hurt);
		santa.draw(g);
		assertEquals(92, GameCanvas.health);
		assertFalse(santa.hurt);
	}

	@Test
	public void aFrozenElfStandsStillAndAHiddenOneIsNotDrawn() {
		Elf elf = new Elf(100, 50, 19, 28, game);
		game.panX = 0;
		// With panX 0, one draw moves the elf from 100 to 98; frozen or hidden, it keeps its x.
		elf.draw(g);
		assertEquals(98, elf.x);
		elf.frozen = true;
		elf.draw(g);
		assertEquals(98, elf.x);
		elf.frozen = false;
		elf.hidden = true;
		elf.draw(g);
		assertEquals(98, elf.x);
	}

	@Test
	public void theFifthHitDestroysAnElfAndTheOthersStayInPlay() {
		game.level = 2;
		game.startLevel();
		Sprite first = game.enemies[0];
		Sprite second = game.enemies[1];
		first.frozen = true;
		first.hitCount = 5;
		game.snowStrip = Image.createImage(1, 1); //loaded with the level's images in the game
		// One render with a frozen elf at hitCount 5 destroys it and shifts the other elf to index
		// 0.
		game.renderGame(g);
		assertTrue(first.dead);
		assertTrue(first.hidden);
		assertEquals(1, GameCanvas.enemyCount);
		assertSame(second, game.enemies[0]);
		assertNotSame(first, game.enemies[0]);
	}
}
