import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts MicroEmulator's default device without a window, with its record stores in memory, so
 * that images, canvases and record stores work in tests, and a game as the start-up screen makes
 * it. Each test begins a new game on map 0.
 */
public abstract class GameTestBase {
	static Main midlet;
	static GameContext game;

	@BeforeClass
	public static void startDevice() throws Exception {
		// The fields are static, so later test classes in the same run reuse this device and game
		// instead of starting a second emulator.
		if(game != null) {
			return;
		}
		// The field is read by reflection, so if Headless renames it, this fails with
		// NoSuchFieldException.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(new Headless());
		emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new Main();
		// Also sets the shared instance, so code that reads GameContext.instance sees this game.
		game = GameContext.instance = new GameContext(midlet);
	}

	@Before
	public void newGame() throws Exception {
		// Each test reloads tables and script and resets the shared static state, so no test
		// depends on what an earlier one left behind.
		GameContext.loadTables();
		ScriptEngine.load("/script.dat");
		ScriptEngine.clearData();
		new Inventory().resetToDefaults();
		GameStats.flagBits = new int[2];
		Companion.aiState = 0;
		Companion.stepTriggered = false;
		GameContext.moveState = 0;
		game.enterMap(0, 0);
		game.setState(3);
		// Clears any keys a previous test left held.
		press(0);
	}

	/**
	 * Holds down exactly the keys of mask, as newly pressed.
	 */
	static void press(int mask) {
		GameCanvas2.keyPrevState = 0;
		GameCanvas2.keyState = mask;
		GameCanvas2.updateKeyStates();
	}

	static Companion object(int index) {
		return game.world.objects[index];
	}

	static void placeHero(int x, int y) {
		Companion.hero.x = x;
		Companion.hero.y = y;
	}

	/**
	 * Runs the game loop until the state is 3 again, at most limit frames.
	 */
	static void runUntilWalking(int limit) throws Exception {
		// Stops after limit frames even if the state never returns to 3, so callers must assert
		// the state they expect.
		for(int i = 0; i < limit && GameContext.currentState != 3; ++i) {
			game.update();
		}
	}
}
