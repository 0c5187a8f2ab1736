import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//starts ElvesHunter headless in MicroEmulator, once a JVM, and drives it with the phone's key events
public class Phone {
	static ElvesHunter midlet;
	static GameCanvas game;

	/**
	 * Starts the emulator only once. All tests share this MIDlet, canvas and in-memory record
	 * store, so each test ends back on the main menu.
	 */
	static GameCanvas start() {
		if (game == null) {
			// Runs on its own thread so this one can wait for the canvas.
			new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "ElvesHunter" }))
					.start();
			waitFor("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof ElvesHunter
					&& ((ElvesHunter) MIDletBridge.getCurrentMIDlet()).display != null
					&& ((ElvesHunter) MIDletBridge.getCurrentMIDlet()).display.getCurrent() instanceof GameCanvas);
			midlet = (ElvesHunter) MIDletBridge.getCurrentMIDlet();
			game = (GameCanvas) midlet.display.getCurrent();
		}
		return game;
	}

	//the game, once it shows the main menu
	static GameCanvas menu() {
		start();
		waitState(2);
		return game;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Each wait fails after 20 seconds, checking every 2 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			sleep(2);
		}
	}

	static void waitState(int state) {
		waitFor("state " + state + " (now " + GameCanvas.state + ")", () -> GameCanvas.state == state);
	}

	static void key(int code) {
		// Press and release go together, as one tap.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	//presses the key and waits for the state it leads to
	static void key(int code, int state) {
		key(code);
		waitState(state);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared in the object's own class, not inherited
			// ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	//types the name into the name box and presses its OK
	static void enterName(String name) {
		waitFor("the name box", () -> midlet.display.getCurrent() instanceof TextBox);
		TextBox nameBox = (TextBox) midlet.display.getCurrent();
		nameBox.setString(name);
		// Calls the OK command directly, as if it were pressed.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) field(game, "okCommand"), nameBox);
	}

	//from the main menu through the story into level 1
	static void newGame() {
		// The story (state 14), then the level (state 4).
		key(-6, 14);
		key(-7, 4);
		settle();
	}

	//waits until Santa stands still on a tile
	static void settle() {
		// Gives the key just sent time to act before the checks start.
		sleep(20);
		// Leaving state 4 also ends the wait, since game over, level up or pause can come
		// mid-walk.
		waitFor("Santa stands", () -> GameCanvas.state != 4 || !(game.walking || game.keyHoldCount != 0
				|| !game.onGround || game.jumping || game.scrolling));
	}

	//the map column of the tile Santa stands on
	static int column() {
		// Tiles are 12 px wide. The +6 means x + cameraX from 6 to 17 gives column 1.
		return (game.players[0].x + (Integer) field(game, "cameraX") + 6) / 12;
	}

	static void walkTo(int column) {
		// At most 200 steps, one key each. Stops early if the game leaves state 4.
		for (int i = 0; i < 200 && column() != column && GameCanvas.state == 4; i++) {
			int from = column();
			key(column() < column ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
			// Waits for the step to start first, or settle could return before Santa moves.
			waitFor("Santa walks", () -> game.walking || column() != from || GameCanvas.state != 4);
			settle();
		}
		assertTrue("Santa reached column " + column, column() == column || GameCanvas.state != 4);
	}

	static void jump(int key) {
		key(key);
		waitFor("the jump starts", () -> game.jumping);
		settle();
	}

	//fires one shot and waits until it has hit or flown off the screen (at most seven frames)
	static void fire() {
		waitFor("Santa can fire", () -> !game.players[0].hurt);
		key(Canvas.KEY_NUM5);
		// More than 10 frames covers the at most seven a shot flies.
		int from = game.frameTick;
		waitFor("the shot has flown", () -> game.frameTick - from > 10 && !game.firing);
	}

	//fires until the next elf in front of Santa is destroyed
	static void destroyElf() {
		int elves = GameCanvas.enemyCount;
		// At most 100 shots.
		for (int i = 0; i < 100 && GameCanvas.enemyCount == elves; i++)
			fire();
		assertEquals(elves - 1, GameCanvas.enemyCount);
	}

	//plays a route: K destroys the next elf, J1 / J3 jump, a number walks to that column
	static void play(String route) {
		// Steps are separated by single spaces.
		for (String step : route.split(" ")) {
			if (step.equals("K"))
				destroyElf();
			else if (step.equals("J1"))
				jump(Canvas.KEY_NUM1);
			else if (step.equals("J3"))
				jump(Canvas.KEY_NUM3);
			else
				walkTo(Integer.parseInt(step));
		}
	}

	static final String LEVEL_1 = "K 20 29 24 29 38 30 44 30 50 30";
	static final String LEVEL_5 = "K 24 K 23 J1 20 15 21 J3 37 33 37 38 K 48 J3 54 58 37 60 K 62 37 70 37";
}
