/*
 * Draws the game through an offscreen 240 by 320 image and turns key events into per-key bit
 * masks. Game code draws into bufferGraphics and calls flush; paint copies the buffer, shaken when
 * the context asks, or draws the pause screen instead. Input is polled: key callbacks update
 * keyState, updateKeyStates derives the keys newly pressed since the previous poll, and
 * clearKeyReleases applies deferred releases. Losing the screen stops sound, clears input and
 * shows the pause screen until the mask 8192 key is pressed.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas2 extends FullCanvas {
	public Image buffer;
	public Graphics bufferGraphics;
	public static GameCanvas2 instance;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static Font font;
	/**
	 * Holds mapKeyCode masks of keys currently down; a release may be deferred through
	 * keyReleasedMask.
	 */
	public static int keyState = 0;
	public static int newlyPressedKeys = 0;
	public static int keyPrevState = 0;
	public static int keyReleasedMask = 0;
	public static boolean swapSoftKeys = false;
	static boolean showingPauseScreen = false;
	public static int resumeSound = 0;

	public GameCanvas2(MIDlet midlet) {
		this.buffer = GameUtil.createImage(screenWidth, screenHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.bufferGraphics.setFont(font);
		instance = this;
	}

	/**
	 * Losing the screen clears all key state and raises the pause screen, so keys held across an
	 * interruption do not repeat.
	 */
	protected void hideNotify() {
		this.resetInput();
	}

	protected void showNotify() {
	}

	public void flush() {
		this.repaint(0, 0, screenWidth, screenHeight);
		// serviceRepaints blocks until the pending paint has run, so the screen shows the buffer
		// before flush returns.
		this.serviceRepaints();
	}

	protected void paint(Graphics g) {
		if(showingPauseScreen) {
			this.paintPauseScreen(g);
		} else if(GameContext.screenShake) {
			// draw with a small random offset to shake the screen
			int offsetX = GameUtil.random.nextInt() % 4;
			int offsetY = GameUtil.random.nextInt() % 4;
			g.drawImage(this.buffer, offsetX, offsetY, 0);
		} else {
			g.drawImage(this.buffer, 0, 0, 0);
		}
	}
	/**
	 * With no transform the source region is trimmed to the image: srcX 80 and width 40 on a
	 * 100-wide image draw 20 pixels; transformed regions pass through unchanged.
	 */
	public void drawClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
		if(transform == 0) {
			if(srcX + width > image.getWidth()) {
				width = image.getWidth() - srcX;
			}

			if(srcY + height > image.getHeight()) {
				height = image.getHeight() - srcY;
			}
		}

		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}
	public static void updateKeyStates() {
		// keys that are down now but were not down at the previous update
		newlyPressedKeys = ~keyPrevState & keyState;
		keyPrevState = keyState;
	}

	public static void clearKeyReleases() {
		keyState &= ~keyReleasedMask;
		keyReleasedMask = 0;
	}
	protected void keyPressed(int keyCode) {
		int mask = mapKeyCode(keyCode);
		keyState |= mask;
	}

	/**
	 * A key pressed and released before the next updateKeyStates stays set until clearKeyReleases,
	 * so that poll still reports the tap as newly pressed.
	 */
	protected void keyReleased(int keyCode) {
		int mask = mapKeyCode(keyCode);
		if((keyPrevState & mask) != 0) {
			keyState &= ~mask;
		} else {
			keyReleasedMask |= mask;
		}
	}

	public static boolean isKeyHeld(int mask) {
		return (keyState & mask) != 0;
	}

	public static boolean isKeyPressed(int mask) {
		return (newlyPressedKeys & mask) != 0;
	}

	public static boolean isAnyKeyPressed() {
		// 16383 has bits 0 to 13 set, covering every mask mapKeyCode can return.
		return isKeyPressed(16383);
	}

	public static boolean isUpPressed() {
		return isKeyPressed(1) || isKeyHeld(1);
	}

	public static boolean isDownPressed() {
		return isKeyPressed(16) || isKeyHeld(16);
	}

	public static boolean isLeftPressed() {
		return isKeyPressed(64) || isKeyHeld(64);
	}

	public static boolean isRightPressed() {
		return isKeyPressed(4) || isKeyHeld(4);
	}

	/**
	 * Each of the codes -1 to -5 shares a mask with a number key, e.g. -1 and KEY_NUM2 both give
	 * 1, the mask isUpPressed tests; unknown codes give 0.
	 */
	private static int mapKeyCode(int keyCode) {
		switch(keyCode) {
			case -7:
				return 8192;
			case -6:
				return 4096;
			case -5:
			case KEY_NUM5:
				return 256;
			case -4:
			case KEY_NUM6:
				return 4;
			case -3:
			case KEY_NUM4:
				return 64;
			case -2:
			case KEY_NUM8:
				return 16;
			case -1:
			case KEY_NUM2:
				return 1;
			case KEY_POUND:
				return 512;
			case KEY_STAR:
				return 2048;
			case KEY_NUM0:
				return 1024;
			case KEY_NUM1:
				return 128;
			case KEY_NUM3:
				return 2;
			case KEY_NUM7:
				return 32;
			case KEY_NUM9:
				return 8;
			default:
				return 0;
		}
	}

	public static boolean isSoftKeyPressed() {
		if(swapSoftKeys) {
			return isKeyPressed(4096);
		} else {
			return isKeyPressed(8192);
		}
	}

	/**
	 * Confirms with the soft key that isSoftKeyPressed does not use, or with mask 256 from -5 and
	 * KEY_NUM5.
	 */
	public static boolean isMenuPressed() {
		int confirmKey;
		if(swapSoftKeys) {
			confirmKey = 8192;
		} else {
			confirmKey = 4096;
		}

		return isKeyPressed(confirmKey | 256);
	}

	public void resetInput() {
		GameUtil.stopSound();
		keyState = 0;
		newlyPressedKeys = 0;
		keyPrevState = 0;
		keyReleasedMask = 0;

		showingPauseScreen = true; 
		clearKeyReleases();
	}

	void paintPauseScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString("右软键返回游戏", 120, 160, Graphics.TOP | Graphics.HCENTER);
		g.drawString("返回", screenWidth - font.stringWidth("宽") * 2 - 5, screenHeight - font.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
		// The pause screen polls keys itself on each paint and is left only on a new press of the
		// mask 8192 key.
		updateKeyStates();
		if(isKeyPressed(8192)) {
			showingPauseScreen = false;
			// Resuming in state 14 turns sound off; otherwise sound restarts only when enabled and
			// outside states 1, 2 and sub-state 12.
			if(GameContext.currentState == 14) {
				GameUtil.soundOn = false;
			} else if(GameUtil.soundOn && GameContext.currentState != 1 && GameContext.currentState != 2 && GameContext.subState != 12) {
				GameUtil.playSound(resumeSound);
			}

			clearKeyReleases();
		}
	}
}
