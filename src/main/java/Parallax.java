import javax.microedition.lcdui.Graphics;

//the falling snow in front of the background: three depths, the nearer the faster and larger
public class Parallax {
	private int width;
	private int height;
	private int[] flakeX = new int[36];
	private int[] flakeY = new int[36];

	public Parallax(int width, int height) {
		this.width = width;
		this.height = height;

		for (int i = 0; i < flakeX.length; i++) {
			flakeX[i] = (i * 47) % width;
			flakeY[i] = (i * 71) % height;
		}
	}

	public void draw(Graphics g) {
		g.setColor(255, 255, 255);

		for (int i = 0; i < flakeX.length; i++) {
			int depth = i % 3 + 1; //1 far, 3 near

			flakeY[i] = (flakeY[i] + depth) % height;
			flakeX[i] = (flakeX[i] + width - depth / 2) % width;
			g.fillRect(flakeX[i], flakeY[i], depth, depth);
		}
	}
}
