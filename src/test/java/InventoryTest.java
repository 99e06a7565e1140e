/*
 * Checks the inventory singleton after each fresh game from GameTestBase: item and flag counts
 * stay between 0 and 99, removed entries leave the id arrays, equipping and swapping keep the
 * active count, and state set before command 6 comes back through loadGame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InventoryTest extends GameTestBase {

	@Test
	public void countsStayWithin0And99AndAnEntryGoesAtZero() {
		Inventory bag = Inventory.instance;
		bag.addItemCount(0, 150);
		assertEquals(99, bag.itemCounts[0]);
		// getRemaining gives the room left below 99: item 0 at 99 leaves 0, and flag 0, never
		// added, leaves 99.
		assertEquals(0, bag.getRemaining(0, 0));
		assertEquals(99, bag.getRemaining(1, 0));
		bag.addItemCount(0, -200);
		assertEquals(0, bag.itemCounts[0]);

		bag.addItemCount(1, 1);
		bag.addFlagCount(1, 3);
		// Flag 1 holds 3, so 99 - 3 = 96.
		assertEquals(96, bag.getRemaining(1, 1));
		bag.removeItem(1);
		assertEquals(1, bag.itemIds.length);
		// A flag already at zero goes too.
		bag.addFlagCount(2, 0);
		bag.removeFlag(2);
		assertArrayEquals(new short[]{1}, bag.flagIds);
	}

	@Test
	public void joiningLeavingAndSwappingKeepTheActiveCount() {
		Inventory party = Inventory.instance;
		assertEquals(1, party.activeCount);
		party.equip((short) 1);
		party.equip((short) 2);
		// Equipping hero 1 a second time adds no entry, so the count stays at 3.
		party.equip((short) 1);
		assertEquals(3, party.equippedCount);
		assertEquals(3, party.activeCount);
		party.swapSlots(0, 2);
		assertSame(HeroUnit.heroes[2], party.units[0]);
		assertEquals(3, party.activeCount);
		party.unequip((short) 0);
		assertEquals(2, party.activeCount);
		// The ids follow the swapped slots, with hero 0's slot gone.
		assertArrayEquals(new short[]{2, 1}, party.memberIds);
	}

	@Test
	public void savedGameComesBackOnTheNextStart() throws Exception {
		Inventory.instance.addItemCount(1, 5);
		Inventory.instance.equip((short) 2);
		HeroUnit.heroes[0].currentStats[5] = 33;
		ScriptEngine.scriptData[3] = 7;
		GameStats.flagBits[0] = 1;
		game.runCommand((short) 6, new short[8]);

		// newGame resets inventory, stats, script data and flag bits, so these checks pass only if
		// loadGame restores them.
		newGame();
		game.loadGame();
		assertEquals(5, Inventory.instance.itemCounts[0]);
		assertEquals(2, Inventory.instance.activeCount);
		assertSame(HeroUnit.heroes[2], Inventory.instance.units[1]);
		assertEquals(33, HeroUnit.heroes[0].currentStats[5]);
		assertEquals(7, ScriptEngine.scriptData[3]);
		assertEquals(1, GameStats.flagBits[0]);
	}
}
