import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The art of one map object type: a strip of square cells, /sprite<type>.png, and its frame
 * table, /sprite<type>.dat.
 */
public class SpriteSheet {
	/**
	 * One array a sequence; each entry is a cell in bits 0-9 and its ticks in bits 10-15.
	 */
	public short[][] frameData;
	private Image image;
	private int cellSize;

	public SpriteSheet(int type) throws IOException {
		this.image = Image.createImage("/sprite" + type + ".png");
		// Cells are square with sides the height of the strip. At height 16, cell 3 starts at x
		// 48.
		this.cellSize = this.image.getHeight();
		DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/sprite" + type + ".dat"));
		this.frameData = GameContext.readTable(in);
		in.close();
	}

	/**
	 * Draws the cell centred on x, y of the game screen's buffer.
	 */
	public void draw(GameCanvas2 canvas, int x, int y, boolean mirrored, boolean flipY, int cell) {
		// With both flags set, mirror XOR mirror-rotate-180 gives TRANS_ROT180, which flips the
		// cell both ways.
		int transform = (mirrored ? Sprite.TRANS_MIRROR : 0) ^ (flipY ? Sprite.TRANS_MIRROR_ROT180 : 0);
		canvas.drawClipped(canvas.bufferGraphics, this.image, cell * this.cellSize, 0, this.cellSize, this.cellSize, transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The sheet cannot draw after this.
	 */
	public void release() {
		this.image = null;
		this.frameData = null;
	}
}
