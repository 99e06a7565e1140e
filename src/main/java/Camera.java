/**
 * The view's top-left corner on the map, kept so the focus stays in the middle of the screen
 * without showing anything past the map's edges.
 */
public class Camera {
	public static Companion focus;
	public static int x;
	public static int y;

	public static void follow(TileMap map) {
		// The upper bound is never below 0. On a map smaller than the screen the view stays at 0
		// and does not go negative.
		x = GameUtil.clamp(focus.x - GameCanvas2.screenWidth / 2, 0, Math.max(0, map.pixelWidth - GameCanvas2.screenWidth));
		y = GameUtil.clamp(focus.y - GameCanvas2.screenHeight / 2, 0, Math.max(0, map.pixelHeight - GameCanvas2.screenHeight));
	}
}
