import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//base of Santa and the elves: position, size and the state GameCanvas reads
public class Sprite {
	/**
	 * Screen coordinates. The test for level 2 reads 78, 66 for Santa placed from row 14, column
	 * 6.
	 */
	public int x; //position on screen
	public int y;
	public int width;
	public int height;
	public int direction = 1; //-1 facing left, 1 facing right
	public int frame = 0; //animation frame
	public Image[] frames;
	public int bullX; //the ice shot's position
	public int bullY;
	public int bulletStage = 0;
	public char giftType; //the gift carried
	public boolean hurt = false; //touched by an elf
	public boolean carrying = false; //carrying a gift
	public boolean walking = true;
	public boolean canCollect = false;
	public boolean effectVisible = false;
	public boolean frozen = false;
	public boolean dead = false;
	public boolean hidden = false; //destroyed, no longer drawn
	public int hitCount = 0;
	public int frozenTimer = 0;
	public int idleFrame = 0;
	public int frameCount = 0;

	/**
	 * Only x and y are stored. Width, height and frames keep their defaults until something sets
	 * them.
	 */
	public Sprite(Image image, int a, int b, int c, int x, int y, int d, int e, int f, int g, int h, int i) {
		this.x = x;
		this.y = y;
	}

	public Sprite(Image image, int a, int b, int c, int x, int y, int d, int e, int f, int g, int h) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Keeps the given array itself, so later changes to its elements show in this sprite.
	 */
	public void setImages(Image[] images) {
		frames = images;
	}

	/**
	 * Draws nothing here. Santa and Elf are the sprites that do their own drawing.
	 */
	public void draw(Graphics g) {
	}

	public void drawShot(Graphics g) {
	}

	/**
	 * Always false here.
	 */
	public boolean drawFrozen(Graphics g, int x, int y, int count) {
		return false;
	}

	public void drawExplosion(Graphics g, int x, int y) {
	}
}
