import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts MicroEmulator's default device without a window, with its record stores in memory, so
 * that images, canvases and record stores work in tests, and a game as the start-up screen makes it.
 */
public abstract class GameTestBase {
	static Main midlet;

	@BeforeClass
	public static void startDevice() throws Exception {
		if(GameContext.instance != null) {
			return;
		}
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(new Headless());
		emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new Main();
		GameContext.instance = new GameContext(midlet);
	}
}
