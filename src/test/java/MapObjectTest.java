/*
 * Ticks single map objects of map 0 with the hero placed beside them and key mask 256 pressed,
 * then checks the state number, title, current script, inventory and flag bits each leaves behind.
 * Chests, a locked chest, pickups, gates and doors are covered; the warping cases run the game
 * loop until state 3 returns and then check the map and hero position.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapObjectTest extends GameTestBase {

	@Test
	public void chestGivesItsItemOnceAndStaysOpenOnTheMap() throws Exception {
		placeHero(160, 50);
		press(256);
		object(4).tick();
		// Opening sets state 17, adds one of item 0 and sets bit 0 of flagBits[0].
		assertEquals("获取药草", game.title);
		assertEquals(17, GameContext.currentState);
		assertEquals(1, Inventory.instance.itemCounts[0]);
		assertEquals(1, GameStats.flagBits[0]);

		// Back on the map later, it is still open and empty.
		game.enterMap(0, 0);
		game.setState(3);
		// Reloading the map shows frame 1 because that flag bit is still set.
		assertEquals(1, object(4).frame);
		placeHero(160, 50);
		object(4).tick();
		assertEquals("箱内空无一物", game.title);
		assertEquals(1, Inventory.instance.itemCounts[0]);
	}

	@Test
	public void lockedChestShowsTheStorePromptAndStaysShut() {
		placeHero(208, 50);
		press(256);
		object(5).tick();
		assertEquals("试用结束\n请在商城购买此功能", game.title);
		// The locked chest keeps frame 0 and touches neither flagIds nor flagBits.
		assertEquals(0, object(5).frame);
		assertEquals(0, Inventory.instance.flagIds.length);
		assertEquals(0, GameStats.flagBits[0]);
	}

	@Test
	public void pickupRunsItsScriptWhileItsVariableMatches() {
		placeHero(80, 200);
		// No key is needed: while variable 0 is 0 the pickup starts script 1 in state 9.
		object(6).tick();
		assertEquals(9, GameContext.currentState);
		assertEquals(1, ScriptEngine.currentScript);

		game.setState(3);
		ScriptEngine.scriptData[0] = 1;
		object(6).tick();
		assertEquals(3, GameContext.currentState);
	}

	@Test
	public void pickupWarpsAfterScriptZeroWhileTheHeroStillStandsOnIt() throws Exception {
		game.enterMap(1, 0);
		ScriptEngine.scriptData[0] = 1;
		placeHero(40, 200);
		// One update runs the object ticks, starting the reward script.
		game.update();
		assertEquals(Companion.rewardId, ScriptEngine.currentScript);
		runUntilWalking(200);
		// The warp takes effect on the update after the script ends: map 0, x 140, facing flipped.
		game.update();
		assertEquals(0, game.world.mapId);
		assertEquals(140, Companion.hero.x);
		assertTrue(Companion.hero.flipX);
	}

	@Test
	public void gateRefusesUntilItsVariableIsSetThenWarpsAfterScriptZero() throws Exception {
		placeHero(560, 120);
		press(256);
		object(9).tick();
		assertEquals(Companion.dialogFull, ScriptEngine.currentScript);
		// A refused gate starts no transition.
		assertFalse(game.world.transition);

		game.setState(3);
		ScriptEngine.scriptData[2] = 1;
		object(9).tick();
		assertEquals(Companion.rewardId, ScriptEngine.currentScript);
		assertTrue(game.world.transition);
		press(0);
		runUntilWalking(200);
		game.update();
		assertEquals(1, game.world.mapId);
		assertEquals(48, Companion.hero.x);

		// The second gate asks for level 5.
		game.enterMap(0, 0);
		game.setState(3);
		placeHero(560, 200);
		press(256);
		object(10).tick();
		assertEquals(Companion.dialogNeedLevel, ScriptEngine.currentScript);
	}

	@Test
	public void doorActsOnlyWhenTheHeroWalksIntoIt() {
		// Walking left, the hero's left edge is already past the door's: nothing happens.
		placeHero(276, 40);
		Companion.pendingDirection = 4;
		press(256);
		object(7).tick();
		assertEquals(3, GameContext.currentState);

		// Direction 3 walks into the door, so its script 2 runs.
		Companion.pendingDirection = 3;
		object(7).tick();
		assertEquals(9, GameContext.currentState);
		assertEquals(2, ScriptEngine.currentScript);
	}

	@Test
	public void doorWithThreeParametersWarpsOnceItsScriptEnds() throws Exception {
		placeHero(600, 420);
		Companion.pendingDirection = 1;
		press(256);
		object(12).tick();
		assertEquals(9, ScriptEngine.currentScript);
		press(0);
		// When the door script ends the hero arrives on map 1 at y 48.
		runUntilWalking(200);
		assertEquals(1, game.world.mapId);
		assertEquals(48, Companion.hero.y);
	}
}
