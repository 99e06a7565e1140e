/**
 * The tile grid of a map; tiles are stored row after row and 0 is open ground.
 */
public class TileMap {
	public int cols;
	public int rows;
	public int tileWidth;
	public int tileHeight;
	/**
	 * Set from cols times tileWidth when the map loads. The camera uses it to stop at the edge.
	 */
	public int pixelWidth;
	public int pixelHeight;
	public byte[] tiles;
	/**
	 * Whether the hero faces the other way when he arrives through a warp.
	 */
	public boolean entryFlip = false;
}
