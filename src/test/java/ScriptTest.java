import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptTest extends GameTestBase {

	@Test
	public void introScriptWaitsForItsChaseAndRunsEveryGameCommand() throws Exception {
		ScriptEngine.startScript(1);
		game.setState(9);
		for(int i = 0; i < 200 && GameContext.moveState == 0; ++i) {
			game.update();
		}
		// The follower walks to 128, 200 while the script waits on its move command.
		int waitingAt = ScriptEngine.commandIndex;
		game.update();
		assertEquals(9, GameContext.currentState);
		assertEquals(waitingAt, ScriptEngine.commandIndex);
		assertTrue(object(1).chasing);

		// Bounded so a script that never shakes the screen fails the test instead of hanging.
		for(int i = 0; i < 400 && !GameContext.screenShake; ++i) {
			game.update();
		}
		assertEquals(3, Companion.aiState);
		runUntilWalking(400);
		assertEquals(128, object(1).x);
		assertEquals(200, object(1).y);
		assertEquals(2, Inventory.instance.itemCounts[0]);
		assertFalse(GameContext.screenShake);
		// The arithmetic block added one to variable 0, so the pickup does not fire again.
		assertEquals(1, ScriptEngine.scriptData[0]);
	}

	@Test
	public void branchTakesTheCalledScriptOnlyOnceTheVariableIsSet() throws Exception {
		ScriptEngine.startScript(2);
		game.setState(9);
		game.update();
		assertEquals("先去见见长老吧", game.title);
		runUntilWalking(100);
		assertEquals(0, ScriptEngine.scriptData[2]);

		ScriptEngine.scriptData[0] = 1;
		ScriptEngine.startScript(2);
		game.setState(9);
		game.update();
		// Script 2 loaded script 3 and called it.
		assertEquals("封印已解除", game.title);
		assertEquals(3, ScriptEngine.currentScript);
		runUntilWalking(100);
		// Back in script 2: script 3 is cleared again, and variable 2 opens the gate.
		assertNull(ScriptEngine.scripts[3]);
		assertEquals(1, ScriptEngine.scriptData[2]);
	}

	@Test
	public void joinScriptBringsTheHeroInThenSendsHimAway() throws Exception {
		ScriptEngine.startScript(5);
		game.setState(9);
		runUntilWalking(100);
		assertEquals(2, Inventory.instance.equippedCount);
		assertEquals(2, Inventory.instance.activeCount);

		// Running script 5 a second time takes the branch that removes the hero and sets aiState
		// to 2.
		ScriptEngine.startScript(5);
		game.setState(9);
		runUntilWalking(100);
		assertEquals(1, Inventory.instance.equippedCount);
		assertEquals(2, Companion.aiState);
	}

	/**
	 * The timeout catches the self-call in script 7 looping forever.
	 */
	@Test(timeout = 10000)
	public void failedBlocksAndCallsWithoutAReturnMoveOn() {
		// Script 8 divides by zero, then sets variable 5 to 7. Script 9 adds one to variable 6 and
		// ends without a return. Script 7 calls 9, then itself, until the ninth call fails.
		ScriptEngine.scripts[8] = new short[][]{{-7, 4, 10, 4, 11, 1, 0, 9, 11, 0}, {-7, 2, 10, 5, 11, 7}};
		ScriptEngine.scripts[9] = new short[][]{{-7, 4, 10, 6, 10, 6, 0, 6, 11, 1}};
		ScriptEngine.scripts[7] = new short[][]{{-2, 1, 11, 9}, {-2, 1, 11, 7}};
		ScriptEngine.startScript(8);
		game.setState(9);
		ScriptEngine.runScript();
		assertEquals(7, ScriptEngine.scriptData[5]);
		// A failed block still lets the script go on and finish, returning the state to 3.
		assertEquals(3, GameContext.currentState);

		ScriptEngine.startScript(7);
		game.setState(9);
		ScriptEngine.runScript();
		// Eight calls of script 9 succeed before the ninth call fails, so variable 6 ends at 8.
		assertEquals(8, ScriptEngine.scriptData[6]);
		assertEquals(3, GameContext.currentState);
	}
}
