import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Helpers shared by every part of the game, its music and its fixed tables.
 */
public class GameUtil {
	public static Random random = new Random();
	public static boolean soundOn = false;
	static Player player;

	/**
	 * The state that pickup rule 4 sets for each script variable: all keep the map walkable.
	 */
	public static int[] stateTable = new int[]{3, 3, 3, 3, 3, 3, 3, 3};
	/**
	 * The maps where flying is not allowed.
	 */
	public static int[] blockedTile = new int[]{1};
	/**
	 * Enemy team ids of the random encounters; -1 is none.
	 */
	public static int[][] randomTable = new int[][]{{0, 1, -1}};

	public static void copyArray(Object source, int sourceIndex, Object dest, int destIndex, int length) {
		System.arraycopy(source, sourceIndex, dest, destIndex, length);
	}

	public static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int randomRange(int min, int max) {
		// max must not be below min, or nextInt throws. randomRange(0, 2) gives 0, 1 or 2.
		return min + random.nextInt(max - min + 1);
	}

	public static Image createImage(int width, int height) {
		return Image.createImage(width, height);
	}

	/**
	 * Edges are included, so boxes that share a border overlap.
	 */
	public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		// Ranges 0 to 10 and 10 to 20 count as overlapping.
		return left1 <= right2 && left2 <= right1 && top1 <= bottom2 && top2 <= bottom1;
	}

	/**
	 * Whether the map is one of the listed maps.
	 */
	public static boolean rectsOverlapTile(int mapId, int[] maps) {
		for(int i = 0; i < maps.length; ++i) {
			if(maps[i] == mapId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Plays tune index, /sound1.mid for 0, over and over on the one player.
	 */
	public static void playSound(int index) {
		// Stopped first, so only one tune ever plays.
		stopSound();
		try {
			player = Manager.createPlayer("".getClass().getResourceAsStream("/sound" + (index + 1) + ".mid"), "audio/midi");
			player.realize();
			// A loop count of -1 repeats the tune without end.
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public static void stopSound() {
		if(player != null) {
			player.close();
			player = null;
		}
	}
}
