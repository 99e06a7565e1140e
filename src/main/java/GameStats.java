import java.io.DataInputStream;
import java.io.IOException;

/**
 * One loaded map, /map<id>.dat: its tiles, entry points and objects.
 */
public class GameStats {
	/**
	 * One int a map: the bits of the chests opened there.
	 */
	public static int[] flagBits = new int[2];

	public TileMap map;
	public int mapId;
	public Companion[] objects;
	public int objectCount;
	/**
	 * Set by warps and pickups: the map mapId is to be entered at spawnX, spawnY.
	 */
	public boolean transition = false;
	public int spawnX;
	public int spawnY;
	/**
	 * Each entry point is x, y and a flip flag.
	 */
	public int[][] entries;

	/**
	 * The file holds the grid size and tile size as shorts, the tiles as bytes, the entry points,
	 * a byte that turns random encounters on, then the object records that Companion.readFrom
	 * reads.
	 */
	public GameStats(int mapId) throws IOException {
		this.mapId = mapId;
		DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/map" + mapId + ".dat"));
		this.map = new TileMap();
		this.map.cols = in.readShort();
		this.map.rows = in.readShort();
		this.map.tileWidth = in.readShort();
		this.map.tileHeight = in.readShort();
		// For example, 20 columns of 16 pixels make a map 320 pixels wide.
		this.map.pixelWidth = this.map.cols * this.map.tileWidth;
		this.map.pixelHeight = this.map.rows * this.map.tileHeight;
		// One byte a tile, cols times rows in all.
		this.map.tiles = new byte[this.map.cols * this.map.rows];
		in.readFully(this.map.tiles);
		// Each entry point is two shorts and a byte, 5 bytes in the file.
		this.entries = new int[in.readShort()][3];
		for(int i = 0; i < this.entries.length; ++i) {
			this.entries[i][0] = in.readShort();
			this.entries[i][1] = in.readShort();
			this.entries[i][2] = in.readByte();
		}

		GameContext.eventFired = in.readBoolean();
		this.objectCount = in.readShort();
		this.objects = new Companion[this.objectCount];
		// Reset to 0 before this map's objects are read.
		Companion.objectCount = 0;
		for(int i = 0; i < this.objectCount; ++i) {
			this.objects[i] = new Companion(this, null);
			this.objects[i].readFrom(in, i);
			this.objects[i].sprite = new SpriteSheet(this.objects[i].type);
			this.objects[i].setFrameSequence(this.objects[i].frame, true);
		}

		in.close();
	}

	/**
	 * Puts the hero at x, y facing as flip says, and starts the followers behind him: type 1
	 * follows the hero and type 2 follows type 1.
	 */
	public void enter(int x, int y, boolean flip) {
		Companion.hero.x = x;
		Companion.hero.y = y;
		Companion.hero.flipX = flip;
		Companion.hero.setFrameSequence(Companion.hero.frame, true);
		// Followers 1 and 2 start on the hero's spot. Each follows the one before it.
		for(int i = 1; i < 3; ++i) {
			Companion.partyObjects[i].x = x;
			Companion.partyObjects[i].y = y;
			Companion.partyObjects[i].startFollowing(Companion.partyObjects[i - 1]);
		}

		// Kept current so a save records the map the hero is on.
		GameContext.mapId = this.mapId;
	}
}
