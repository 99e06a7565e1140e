import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's state machine: the loop, the map, titles, warps, the game's side of the script
 * commands, battles and the saved game. States: 3 walking the map, 4 a battle, 8 a warp, 9 a
 * script runs, 17 a title shows.
 */
public class GameContext implements Runnable {
	public static GameContext instance;
	public static GameCanvas2 screen;

	public static int currentState = 3;
	public static int subState = 0;
	public static int targetX;
	public static int targetY;
	public static int moveState = 0;
	public static int warpMapId;
	public static int warpEntry;
	public static int mapId = 0;
	public static boolean screenShake = false;
	/**
	 * Whether this map has random encounters; the map data sets it.
	 */
	public static boolean eventFired = false;
	/**
	 * Bought features: 0 flying, 2 the locked chest; skillTypes[4] doubles experience. They
	 * start false and nothing in the game sets them.
	 */
	public static boolean[] achievements = new boolean[3];
	public static boolean[] skillTypes = new boolean[5];
	public static boolean dialogEnabled = false;
	public static String[] equipNames = new String[]{"药草", "还魂丹"};
	public static String[] equipDescriptions = new String[]{"铜钥匙", "银钥匙"};
	/**
	 * Byte offset of each team in /enemyteam.dat: formation, count and five member ids.
	 */
	public static int[] enemyTeamOffsets = new int[]{0, 14, 28};

	/**
	 * The enemy team of the next battle.
	 */
	public int count = 0;
	GameStats world;
	BattleController battle;
	/**
	 * The state a title goes back to when its time runs out.
	 */
	int previousState = 3;
	int nextScreen = 3;
	boolean loadOnWarp = false;
	String title = "";
	int titleColor = 0;
	int titleTicks = 0;

	/**
	 * Makes the game screen, reads the tables and the scripts, then continues the saved game or
	 * starts a new one on map 0.
	 */
	public GameContext(MIDlet midlet) throws IOException {
		screen = new GameCanvas2(midlet);
		loadTables();
		ScriptEngine.load("/script.dat");
		// Made before loadGame, which reads into Inventory.instance.
		new Inventory();
		// A missing or unreadable save starts a new game: cleared script data and the default
		// party.
		if(!this.loadGame()) {
			ScriptEngine.clearData();
			Inventory.instance.resetToDefaults();
		}

		this.enterMap(mapId, 0);
		if(GameUtil.soundOn) {
			GameUtil.playSound(0);
		}
	}

	/**
	 * A table is a count, then for each row its length and its values, all shorts.
	 */
	static short[][] readTable(DataInputStream in) throws IOException {
		// The counts and lengths are signed shorts, so a table or row holds at most 32767 entries.
		short[][] table = new short[in.readShort()][];
		for(int i = 0; i < table.length; ++i) {
			table[i] = new short[in.readShort()];
			for(int j = 0; j < table[i].length; ++j) {
				table[i][j] = in.readShort();
			}
		}

		return table;
	}

	/**
	 * /tables.dat holds the enemies, heroes, effects and items. Each row starts with the values
	 * that Entity.readValues reads.
	 */
	static void loadTables() throws IOException {
		DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/tables.dat"));
		// The four tables must appear in this order: enemies, heroes, effects, items.
		EnemyTeam.enemyTable = readTable(in);
		short[][] rows = readTable(in);
		HeroUnit.heroes = new HeroUnit[rows.length];
		for(int i = 0; i < rows.length; ++i) {
			HeroUnit hero = new HeroUnit();
			int at = hero.readValues(rows[i]);
			hero.id = i;
			hero.level = rows[i][at++];
			hero.mode = rows[i][at++];
			// The last value of the row, so at is not advanced.
			hero.inParty = rows[i][at] != 0;
			hero.loadBaseStats();
			hero.resetToBase();
			HeroUnit.heroes[i] = hero;
		}

		rows = readTable(in);
		PlayerData.pool = new PlayerData[rows.length];
		for(int i = 0; i < rows.length; ++i) {
			PlayerData effect = new PlayerData();
			int at = effect.readValues(rows[i]);
			effect.id = i;
			effect.experience = rows[i][at++];
			effect.mp = rows[i][at++];
			effect.maxMp = rows[i][at++];
			effect.defense = rows[i][at++];
			effect.speed = rows[i][at++];
			effect.attack = rows[i][at++];
			effect.agility = rows[i][at++];
			effect.luck = rows[i][at++];
			effect.rank = rows[i][at++];
			effect.active = rows[i][at++] != 0;
			effect.dead = rows[i][at++] != 0;
			// The rest of the row fills skillSlots, so the row must hold that many more values.
			GameUtil.copyArray(rows[i], at, effect.skillSlots, 0, effect.skillSlots.length);
			PlayerData.pool[i] = effect;
		}

		rows = readTable(in);
		ScriptItem.items = new ScriptItem[rows.length];
		for(int i = 0; i < rows.length; ++i) {
			ScriptItem item = new ScriptItem();
			int at = item.readValues(rows[i]);
			item.id = i;
			item.index = rows[i][at++];
			item.hidden = rows[i][at++] != 0;
			item.locked = rows[i][at++] != 0;
			item.selected = rows[i][at++] != 0;
			item.flagged = rows[i][at] != 0;
			ScriptItem.items[i] = item;
		}

		in.close();
	}

	void enterMap(int id, int entry) throws IOException {
		this.world = new GameStats(id);
		this.world.enter(this.world.entries[entry][0], this.world.entries[entry][1], this.world.entries[entry][2] != 0);
	}

	public void setState(int state) {
		this.previousState = currentState;
		currentState = state;
	}

	/**
	 * Names the state that follows a warp, and whether the warp loads the map warpMapId.
	 */
	public void setScreen(int next, boolean load) {
		this.nextScreen = next;
		this.loadOnWarp = load;
	}

	/**
	 * Shows text, a line for each '\n', in colour 0 (white) or 2 (yellow), for time tenths of a
	 * second, while the caller sets state 17.
	 */
	public void showTitle(String text, int color, int time) {
		this.title = text;
		this.titleColor = color;
		// Counted in 40 ms frames. A time of 20 gives 50 frames, which is 2 seconds.
		this.titleTicks = time * 100 / 40;
	}

	/**
	 * Whether a feature is bought; for one that is not, the store's prompt shows.
	 */
	public static boolean isSeen(int id) {
		// The prompt shows and false is returned. The caller's action does not go ahead.
		if(!achievements[id]) {
			instance.showTitle("试用结束\n请在商城购买此功能", 0, 20);
			instance.setState(17);
		}

		return achievements[id];
	}

	public void onScriptEnd(int state) {
		this.setState(state);
	}

	/**
	 * The game commands of the scripts: 0 shows string args[0] as a title; 1 moves map object
	 * args[0] to args[1], args[2]; 2 gives args[2] of item (args[0] 0) or flag args[1]; 3 makes
	 * hero args[0] join (args[1] 1) or leave the party; 4 sets the followers' mode; 5 turns the
	 * screen shake on or off; 6 saves the game.
	 */
	public void runCommand(short cmd, short[] args) {
		switch(cmd) {
			case 0: {
				this.showTitle((String) ScriptEngine.stringTable.elementAt(args[0]), 0, 20);
				this.setState(17);
				break;
			}
			case 1: {
				Companion mover = this.world.objects[args[0]];
				targetX = args[1];
				targetY = args[2];
				// Steps 4 pixels a frame toward the target on each axis, and 0 on an axis already
				// reached.
				mover.vx = targetX > mover.x ? 4 : (targetX < mover.x ? -4 : 0);
				mover.vy = targetY > mover.y ? 4 : (targetY < mover.y ? -4 : 0);
				mover.chasing = true;
				// Holds the script: update runs it again only once moveState is back at 0.
				moveState = 1;
				break;
			}
			case 2: {
				if(args[0] == 0) {
					Inventory.instance.addItemCount(args[1], args[2]);
				} else {
					Inventory.instance.addFlagCount(args[1], args[2]);
				}
				break;
			}
			case 3: {
				if(args[1] != 0) {
					Inventory.instance.equip(args[0]);
				} else {
					Inventory.instance.unequip(args[0]);
				}
				break;
			}
			case 4: {
				Companion.aiState = args[0];
				break;
			}
			case 5: {
				screenShake = args[0] != 0;
				break;
			}
			case 6: {
				this.saveGame();
				break;
			}
		}
	}

	void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Only one byte is kept. readByte gives back -128 to 127, so map ids must stay within
			// 0 to 127.
			out.writeByte(mapId);
			// The order written here must match the order loadGame reads.
			for(int i = 0; i < GameStats.flagBits.length; ++i) {
				out.writeInt(GameStats.flagBits[i]);
			}

			Inventory.instance.save(out);
			ScriptEngine.save(out);
			byte[] data = bytes.toByteArray();
			// The game keeps a single record. The first save adds it as record 1, and later saves
			// overwrite record 1.
			RecordStore store = RecordStore.openRecordStore("save", true);
			if(store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			if(store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}

			// The record is copied into memory first, so closing the store does not affect the
			// reading.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			mapId = in.readByte();
			for(int i = 0; i < GameStats.flagBits.length; ++i) {
				GameStats.flagBits[i] = in.readInt();
			}

			Inventory.instance.load(in);
			ScriptEngine.restore(in);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The enemy team count, its members filled from their rows of EnemyTeam.enemyTable: after
	 * the values of Entity.readValues come level, skill, experience, one drop and one steal,
	 * each an item id and a percent chance.
	 */
	void startBattle() {
		EnemyTeam enemies = new EnemyTeam(this.count);
		for(int i = 0; i < enemies.memberCount; ++i) {
			Enemy enemy = (Enemy) enemies.units[i];
			short[] row = EnemyTeam.enemyTable[enemies.memberIds[i]];
			int at = enemy.readValues(row);
			enemy.level = row[at++];
			enemy.mode = row[at++];
			enemy.baseExp = row[at++];
			enemy.dropIds = new int[]{row[at++]};
			enemy.dropRates = new int[]{row[at++]};
			enemy.stealIds = new int[]{row[at++]};
			enemy.stealRates = new int[]{row[at]};
			enemy.loadBaseStats();
			enemy.resetToBase();
		}

		// Every member of the team takes part.
		enemies.reset();
		Inventory.instance.reset();
		this.battle = new BattleController(Inventory.instance, enemies);
		// The map state becomes the previous state.
		this.setState(4);
	}

	void update() throws IOException {
		switch(currentState) {
			case 4: {
				this.battle.update();
				break;
			}
			case 8: {
				// A warp lasts one frame. It loads the map only when setScreen asked for it.
				if(this.loadOnWarp) {
					this.enterMap(warpMapId, warpEntry);
				}
				this.setState(this.nextScreen);
				break;
			}
			default: {
				// A warp set by a pickup waits for the pickup's script to end, and is done before
				// the pickup can fire again.
				if(currentState == 3 && this.world.transition) {
					GameStats old = this.world;
					this.world = new GameStats(old.mapId);
					this.world.enter(old.spawnX, old.spawnY, old.map.entryFlip);
				}

				// Every map state moves the objects, so a chase runs while a script waits for it.
				// Moving before tick lets tick's tile collision push an object out of a wall
				// before it is drawn.
				for(int i = 0; i < this.world.objectCount; ++i) {
					this.world.objects[i].updateMovement();
					this.world.objects[i].tick();
					this.world.objects[i].advanceAnimation();
				}

				if(currentState == 3 && Companion.stepTriggered) {
					this.startBattle();
				} else if(currentState == 9 && moveState == 0) {
					ScriptEngine.runScript();
				} else if(currentState == 17 && --this.titleTicks <= 0) {
					this.setState(this.previousState);
				}
				break;
			}
		}
	}

	void draw(Graphics g) {
		if(currentState == 4) {
			this.battle.draw(g);
			// The battle paints the whole screen, so the map is not drawn under it.
			return;
		}

		TileMap map = this.world.map;
		Camera.follow(map);
		g.setColor(0x3C6E3C);
		g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
		g.setColor(0x5A4632);
		for(int i = 0; i < map.tiles.length; ++i) {
			if(map.tiles[i] != 0) {
				// Tiles are stored row after row. With 10 columns, index 23 is column 3, row 2.
				g.fillRect(i % map.cols * map.tileWidth - Camera.x, i / map.cols * map.tileHeight - Camera.y, map.tileWidth, map.tileHeight);
			}
		}

		for(int i = 0; i < this.world.objectCount; ++i) {
			// The marker shows only while it is active.
			if(this.world.objects[i].type != 20 || this.world.objects[i].consumed) {
				this.world.objects[i].draw(screen, Camera.x, Camera.y);
			}
		}

		if(currentState == 17) {
			g.setColor(0);
			g.fillRect(10, 130, 220, 60);
			g.setColor(this.titleColor == 2 ? 0xFFFF00 : 0xFFFFFF);
			String text = this.title;
			int y = 140;
			// Each '\n' starts a new line one font height lower. The text after the last '\n' is
			// drawn below the loop.
			for(int cut = text.indexOf('\n'); cut >= 0; cut = text.indexOf('\n')) {
				g.drawString(text.substring(0, cut), 120, y, Graphics.TOP | Graphics.HCENTER);
				text = text.substring(cut + 1);
				y += GameCanvas2.font.getHeight();
			}

			g.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The game loop, about 25 frames a second. While the return screen shows, only the screen is
	 * flushed: that screen reads the keys itself.
	 */
	public void run() {
		try {
			while(true) {
				// While paused, the keys are left alone for the return screen to read.
				if(!GameCanvas2.showingPauseScreen) {
					GameCanvas2.updateKeyStates();
					this.update();
					this.draw(screen.bufferGraphics);
				}

				screen.flush();
				if(!GameCanvas2.showingPauseScreen) {
					// Releases are cleared only after a frame that could see them.
					GameCanvas2.clearKeyReleases();
				}

				Thread.sleep(40);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
