/*
 * Tests the battle flow by driving GameContext and BattleController through their public fields.
 * The startBattle helper picks an enemy team, starts the battle and returns the controller. Tests
 * then set stats or press the key codes that BattleController.update reads. They check hit points,
 * floating numbers, states, titles and held items afterwards. Other tests call Unit methods
 * directly to check hits, stuns and buffs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameTestBase {

	private BattleController startBattle(int team) {
		// game.count names the team that GameContext.startBattle builds; state 4 shows the
		// controller was made and the battle began.
		game.count = team;
		game.startBattle();
		assertEquals(4, GameContext.currentState);
		return game.battle;
	}

	@Test
	public void monsterTouchStartsABattleAndThenRests() throws Exception {
		Companion monster = object(3);
		placeHero(monster.x, monster.y);
		game.update();
		assertEquals(4, GameContext.currentState);
		assertFalse(monster.awake);
		assertEquals(2, game.battle.enemySide.activeCount);
		assertEquals(40, game.battle.enemySide.units[1].currentStats[5]);
	}

	@Test
	public void roundGivesEveryLivingUnitItsTurn() {
		BattleController battle = startBattle(1);
		Unit slime = battle.enemySide.units[0];
		Unit hero = battle.playerSide.units[0];
		hero.baseBuffs[0] = 100;
		slime.baseBuffs[0] = 100;
		slime.baseStats[3] = 0;
		hero.baseStats[3] = 0;
		// Code 256 is the key that update turns into one round with autoBattle on.
		press(256);
		battle.update();
		assertTrue(battle.autoBattle);
		assertTrue(slime.currentStats[5] < 40);
		assertTrue(hero.currentStats[5] < 120);
		assertEquals(1, slime.turnCount);
		// applyRules adds one FloatingNumber for each unit whose hitResult is set, so the two
		// units hit give two entries.
		assertEquals(2, battle.numbers.size());
	}

	@Test
	public void winTakesExperienceDropsAndStealsThenRestsTheMap() {
		BattleController battle = startBattle(1);
		battle.enemySide.units[0].currentStats[5] = 0;
		battle.applyRules();
		// The win path calls setState(3) before setState(17), so previousState is 3 and the map
		// returns once the title's 10 * 100 / 40 = 25 frames run out.
		assertEquals(17, GameContext.currentState);
		// A level 1 slime under the party's average level 2 gives 10 - 20 % = 8.
		assertEquals("获得经验8", game.title);
		// The drops are added before the steals, so the drop item comes first and the stolen item
		// second.
		assertEquals(0, Inventory.instance.itemIds[0]);
		assertEquals(1, Inventory.instance.itemIds[1]);
		assertFalse(Companion.stepTriggered);
	}

	@Test
	public void lossRestoresThePartyAndReturnsToTheMap() {
		BattleController battle = startBattle(2);
		battle.playerSide.units[0].currentStats[5] = 0;
		battle.applyRules();
		// The loss path sets state 3 with no title, and restore calls resetToBase, so hit points
		// return to the base 120.
		assertEquals(3, GameContext.currentState);
		assertTrue(battle.playerSide.units[0].alive);
		assertEquals(120, battle.playerSide.units[0].currentStats[5]);
	}

	@Test
	public void poisonSkillDebuffsAndTheItemHealsTheFirstHero() {
		BattleController battle = startBattle(1);
		Unit hero = battle.playerSide.units[0];
		Unit slime = battle.enemySide.units[0];
		slime.baseStats[5] = slime.currentStats[5] = 500;
		// The slime's skill is the poison blow: a debuff on the hero that wears off in 3 turns.
		slime.useSkill(Inventory.instance, battle.enemySide);
		assertEquals(1, hero.debuffSlots[0][0]);
		Inventory.instance.addItemCount(0, 1);
		hero.currentStats[5] = 10;
		// Code 8192 uses the first held item on units[0] and then removes it, which leaves no
		// items held.
		press(8192);
		battle.update();
		assertEquals(50, hero.currentStats[5]);
		assertEquals(0, Inventory.instance.itemIds.length);
	}

	@Test
	public void hitResultsDodgeAndClampTheDamage() {
		Unit unit = HeroUnit.heroes[0];
		unit.baseStats[3] = 10000;
		unit.applyHitResult(new int[]{50, 0, 0, 0, 1});
		assertEquals(2, unit.hitResult);
		assertEquals(120, unit.currentStats[5]);

		unit.baseStats[3] = 0;
		unit.applyHitResult(new int[]{0, 0, 0, 0, 1});
		// The two hits pin the damage at no less than 1 and no more than 9999.
		assertEquals(1, unit.damageDealt);
		unit.applyHitResult(new int[]{20000, 0, 0, 0, 1});
		assertEquals(9999, unit.damageDealt);
		unit.checkDeath();
		assertFalse(unit.alive);
	}

	@Test
	public void stunFromAnEnemyResultSkipsTheTurn() {
		BattleController battle = startBattle(1);
		Unit slime = battle.enemySide.units[0];
		slime.applyEnemyResult(new int[]{10, 100, 0, 0, 1});
		assertEquals(0, slime.activeSkill);
		int heroPoints = battle.playerSide.units[0].currentStats[5];
		// A stunned turn leaves the hero's hit points alone but still counts as a turn.
		slime.performTurn(battle);
		assertEquals(heroPoints, battle.playerSide.units[0].currentStats[5]);
		assertEquals(1, slime.turnCount);
		// The stun's turns went on the current rates only: a reset brings back the base ones.
		slime.resetToBase();
		assertEquals(slime.rateTable[0][2], slime.skillRates[0][2]);
	}

	@Test
	public void buffWearsOffAndUndoesTheItemEffect() {
		Unit hero = HeroUnit.heroes[1];
		PlayerData rally = PlayerData.pool[2];
		int[] before = hero.currentStats.clone();
		hero.applyItem(rally);
		hero.addBuff(rally);
		// The check expects a 20 percent rise in integer maths; for example, 45 becomes 45 + 45 *
		// 20 / 100 = 54.
		assertEquals(before[0] + before[0] * 20 / 100, hero.currentStats[0]);
		hero.tickBuffs();
		assertEquals(rally.id, hero.buffSlots[0][0]);
		// The first tick keeps the buff in its slot; the second frees the slot as -1 and restores
		// both stats.
		hero.tickBuffs();
		assertEquals(-1, hero.buffSlots[0][0]);
		assertEquals(before[0], hero.currentStats[0]);
		assertEquals(before[1], hero.currentStats[1]);
	}

	@Test
	public void effectCopyKeepsWhetherTheEffectLasts() {
		PlayerData copy = new PlayerData();
		// Entity.copyFrom does not copy active, so this checks that PlayerData's copy carries it
		// over.
		copy.copyFrom(PlayerData.pool[2]);
		assertTrue(copy.active);
	}
}
