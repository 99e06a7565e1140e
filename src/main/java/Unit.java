/**
 * Represents a battle combatant: base arrays hold values loaded from the entity's stat tables, and
 * current arrays, reset from them by resetToBase, change during battle. Attacks travel as int
 * arrays with damage in entry 0, status chances in 1 to 3 and result flags in 4, built by
 * rollSkill or buildAttackResult and applied to the target by applyHitResult or applyEnemyResult.
 * Timed effects sit in buffSlots and debuffSlots and are undone as tickBuffs and tickDebuffs count
 * them down. performTurn picks an action from the active skill and defers it to the subclass.
 */
public abstract class Unit extends Entity {
	public short[] extraShorts = new short[0];

	public int level = 1;
	public int maxCount = 15;
	public int mode = 0;

	public int hitCount = 0;
	public boolean acted = false;
	public boolean canMove = true;
	public boolean alive = true;
	public int turnCount = 0;
	public int lastAction = 0;
	public int extraCounter = 0;
	// index 5 holds hit points
	public int[] currentStats = new int[8];
	public int[] currentBuffs = new int[3];
	public int[][] skillRates = new int[3][3];
	public int[] baseStats = new int[8];
	public int[] baseBuffs = new int[3];
	public int[][] baseSkillRates = new int[3][3];
	public int waitCounter = 0;
	public int lastTarget = -1;
	public int comboCount = 0;
	public int hitStreak = 0;
	public int bonusValue = 0;
	public int activeSkill = -1;
	public int skillTurns = 0;
	public String name = "";
	public short moveSpeed = 20;
	public short moveCost = 20;
	public boolean counterable = false;
	public boolean isDodging = false;
	public int damageDealt = 0;
	public int hitResult = 0;
	public String tag = "";
	public int turnGauge = 0;
	public int rageLevel = 0;
	// each slot holds an effect id (-1 when free) and its remaining turns
	public int[][] buffSlots = new int[10][2];
	public int[][] debuffSlots = new int[10][2];
	public boolean frozen = false;
	public boolean silenced = false;
	public int targetIndex = -1;
	public Companion partner = null;
	public int attackMin = 20;
	public int attackMax = 40;
	public int cooldown = 0;
	

	/**
	 * Copies base arrays and descriptive fields but none of the current arrays or effect slots,
	 * which keep their old contents; extraShorts is reallocated to the source's length before
	 * copying.
	 */
	public void copyFrom(Entity source) {
		super.copyFrom(source);
		Unit other = (Unit)source;
		this.level = other.level;
		this.mode = other.mode;
		GameUtil.copyArray(other.baseStats, 0, this.baseStats, 0, this.baseStats.length);
		GameUtil.copyArray(other.baseBuffs, 0, this.baseBuffs, 0, this.baseBuffs.length);

		for(int row = 0; row < this.skillRates.length; ++row) {
			for(int col = 0; col < this.skillRates[row].length; ++col) {
				this.baseSkillRates[row][col] = other.baseSkillRates[row][col];
			}
		}

		this.name = other.name;
		this.tag = new String(other.tag);
		this.turnGauge = other.turnGauge;
		this.rageLevel = other.rageLevel;
		this.extraShorts = new short[other.extraShorts.length];
		this.attackMin = other.attackMin;
		this.attackMax = other.attackMax;
		GameUtil.copyArray(other.extraShorts, 0, this.extraShorts, 0, this.extraShorts.length);
		if(other.partner != null) {
			this.partner = other.partner.cloneSprite(other.partner);
		} else {
			this.partner = other.partner;
		}

	}

	/**
	 * Only the id half of each slot is reset; the tick methods skip id -1, so a stale turn count
	 * is ignored.
	 */
	public void resetToBase() {
		GameUtil.copyArray(this.baseStats, 0, this.currentStats, 0, this.baseStats.length);
		GameUtil.copyArray(this.baseBuffs, 0, this.currentBuffs, 0, this.baseBuffs.length);

		for(int row = 0; row < this.skillRates.length; ++row) {
			for(int col = 0; col < this.skillRates[row].length; ++col) {
				// Copied value by value, so a write to skillRates leaves baseSkillRates as it was.
				this.skillRates[row][col] = this.baseSkillRates[row][col];
			}
		}

		for(int slot = 0; slot < this.buffSlots.length; ++slot) {
			this.buffSlots[slot][0] = -1;
		}

		for(int slot = 0; slot < this.debuffSlots.length; ++slot) {
			this.debuffSlots[slot][0] = -1;
		}

	}

	private void onEvent(BattleGroup group) {
	}

	public int beginTurn() {
		this.hitCount = 0;
		this.acted = false;
		++this.turnCount;
		return this.tickSkill();
	}

	/**
	 * With a maximum of 500 hit points, skill 1 removes 10 and returns 10; hit points may pass
	 * below zero until checkDeath. A positive skillTurns counts down and clears the skill at zero;
	 * a skill set with skillTurns 0 is not cleared here.
	 */
	private int tickSkill() {
		int drained = 0;
		switch(this.activeSkill) {
			// skill 1 drains a fiftieth of the maximum hit points each turn
			case 1:
				this.currentStats[5] -= this.baseStats[5] / 50;
				drained = this.baseStats[5] / 50;
				break;
			default:
				break;
		}

		if(this.skillTurns > 0) {
			--this.skillTurns;
			if(this.skillTurns <= 0) {
				this.activeSkill = -1;
				this.skillTurns = 0;
			}
		}

		return drained;
	}

	public void expireSkill() {
		if(this.skillTurns > 0 && this.activeSkill != -1 && GameUtil.randomRange(0, 99) < this.skillRates[this.activeSkill][0]) {
			this.activeSkill = -1;
			this.skillTurns = 0;
		}

	}

	public abstract void useSkill(Inventory inventory, EnemyTeam enemies);

	public abstract void attackTarget(Inventory inventory, EnemyTeam enemies);

	/**
	 * damageDealt becomes hit points after minus before: 100 falling to 80 gives -20 and result 1.
	 * No change still gives 1 for a harmful item, an item with no positive hpPercent or index
	 * gives 0, and any other outcome 8.
	 */
	public void resolveHit(ScriptItem item) {
		this.damageDealt = this.currentStats[5];
		this.applyDamage(item);
		this.damageDealt = this.currentStats[5] - this.damageDealt;
		if(this.damageDealt < 0) {
			this.hitResult = 1;
		} else if(this.damageDealt == 0 && (item.hpPercent < 0 || item.statValues[5] < 0)) {
			this.hitResult = 1;
		} else if(item.hpPercent <= 0 && item.index <= 0) {
			this.hitResult = 0;
		} else {
			this.hitResult = 8;
		}

	}

	/**
	 * A dead unit is left unchanged and gets 4 unless the item revives it. The three flags cure
	 * skills 0, 1 and 2, so activeSkill must be -1 or 0 to 2. Healing 25 percent of 200 plus index
	 * 10 adds 60, clamped to 0 to 200.
	 */
	public int applyDamage(ScriptItem item) {
		if(item.hidden) {
			this.alive = true;
		}

		if(!this.alive) {
			return 4;
		} else {
			boolean[] cures = new boolean[]{item.locked, item.selected, item.flagged};
			if(this.activeSkill != -1 && cures[this.activeSkill]) {
				this.activeSkill = -1;
			}

			this.currentStats[5] += this.baseStats[5] * item.hpPercent / 100;
			this.currentStats[5] += item.index;
			this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.baseStats[5]);
			return 0;
		}
	}

	public void applyHitResult(int[] result) {
		int[] copy = new int[result.length];
		GameUtil.copyArray(result, 0, copy, 0, copy.length);
		this.hitResult = copy[4];
		// Results 0 and 2 deal nothing. Base stat 3 is a dodge chance in ten-thousandths; a hit
		// subtracts base stat 2 and deals at least 1: 30 against 12 deals 18, 5 against 12 deals
		// 1.
		if(copy[4] != 2 && copy[4] != 0) {
			if(GameUtil.randomRange(0, 9999) >= this.baseStats[3]) {
				this.damageDealt = copy[0] - this.baseStats[2];
				this.damageDealt = GameUtil.clamp(this.damageDealt, 1, 9999);
				this.currentStats[5] -= this.damageDealt;
			} else {
				this.hitResult = 2;
			}

		}
	}

	/**
	 * Read damageDealt and hitResult before this call, as it zeroes both.
	 */
	public void checkDeath() {
		if(this.currentStats[5] <= 0) {
			this.currentStats[5] = 0;
			this.alive = false;
			this.activeSkill = -1;
		}

		this.damageDealt = 0;
		this.hitResult = 0;
	}

	public int[] rollAttack() {
		int[] attack = new int[2];
		// A critical needs randomRange(0, 9999) below base stat 4; 40 damage becomes 60 and flag
		// 16 joins hit flag 1.
		attack[0] = GameUtil.randomRange(this.baseStats[0], this.baseStats[1]);
		attack[1] = 1;
		// critical hit: one and a half times the damage
		if(GameUtil.randomRange(0, 9999) < this.baseStats[4]) {
			attack[0] = attack[0] * 150 / 100;
			attack[1] |= 16;
		}

		return attack;
	}

	public int[] rollSkill() {
		int[] result = new int[5];

		for(int slot = 0; slot < result.length; ++slot) {
			result[slot] = 0;
		}

		// The base value is a percent hit chance; a miss returns result 2 with no damage, which
		// applyHitResult ignores.
		this.currentBuffs[0] = this.baseBuffs[0];
		if(GameUtil.randomRange(0, 99) >= this.currentBuffs[0]) {
			result[4] = 2;
			return result;
		} else {
			result[0] = GameUtil.randomRange(this.baseStats[0], this.baseStats[1]);
			result[4] = 1;
			if(GameUtil.randomRange(0, 9999) < this.baseStats[4]) {
				result[0] = result[0] * 150 / 100;
				result[4] |= 16;
			}

			return result;
		}
	}

	public void loadBaseStats() {
		for(int stat = 0; stat < 8; ++stat) {
			this.baseStats[stat] = this.statValues[stat];
		}

		for(int buff = 0; buff < 3; ++buff) {
			this.baseBuffs[buff] = this.buffValues[buff];
		}

		for(int row = 0; row < 3; ++row) {
			for(int col = 0; col < 3; ++col) {
				this.baseSkillRates[row][col] = this.rateTable[row][col];
			}
		}

	}

	/**
	 * An occupied slot loses one turn per call; at zero its effect, found in PlayerData.pool by
	 * id, is undone with removeItem and the slot freed.
	 */
	public void tickBuffs() {
		for(int slot = this.buffSlots.length - 1; slot >= 0; --slot) {
			if(this.buffSlots[slot][0] != -1) {
				--this.buffSlots[slot][1];
				if(this.buffSlots[slot][1] <= 0) {
					this.buffSlots[slot][1] = 0;
					this.removeItem(PlayerData.pool[this.buffSlots[slot][0]]);
					this.buffSlots[slot][0] = -1;
				}
			}
		}

	}

	public void tickDebuffs() {
		for(int slot = this.debuffSlots.length - 1; slot >= 0; --slot) {
			if(this.debuffSlots[slot][0] != -1) {
				--this.debuffSlots[slot][1];
				if(this.debuffSlots[slot][1] <= 0) {
					this.debuffSlots[slot][1] = 0;
					this.removeSkill(PlayerData.pool[this.debuffSlots[slot][0]]);
					this.debuffSlots[slot][0] = -1;
				}
			}
		}

	}

	/**
	 * A slot already holding this id keeps the larger of its turns and the effect's rank.
	 * Otherwise the downward scan picks the lowest free index: with slots 3 and 7 free, slot 3;
	 * with none free, slot 0 is overwritten.
	 */
	public void addBuff(PlayerData effect) {
		int freeSlot = 0;

		for(int slot = this.buffSlots.length - 1; slot >= 0; --slot) {
			if(this.buffSlots[slot][0] == effect.id) {
				this.buffSlots[slot][1] = Math.max(effect.rank, this.buffSlots[slot][1]);
				return;
			}

			if(this.buffSlots[slot][0] == -1) {
				freeSlot = slot;
			}
		}

		this.buffSlots[freeSlot][0] = effect.id;
		this.buffSlots[freeSlot][1] = effect.rank;
	}

	public void addDebuff(PlayerData effect) {
		int freeSlot = 0;

		for(int slot = this.debuffSlots.length - 1; slot >= 0; --slot) {
			if(this.debuffSlots[slot][0] == effect.id) {
				this.debuffSlots[slot][1] = Math.max(effect.rank, this.debuffSlots[slot][1]);
				return;
			}

			if(this.debuffSlots[slot][0] == -1) {
				freeSlot = slot;
			}
		}

		this.debuffSlots[freeSlot][0] = effect.id;
		this.debuffSlots[freeSlot][1] = effect.rank;
	}

	/**
	 * damageDealt keeps hit points from before. Hit points get statValues[5] a second time when
	 * flags has both 16 and 8. Base changes persist: agility 10 raises base 40 to 44, and
	 * removeSkill takes 10 percent of 44 back to 40.
	 */
	public void applySkill(PlayerData effect, int flags) {
		if(effect.dead) {
			this.alive = true;
		}

		if(this.alive) {
			this.damageDealt = this.currentStats[5];
			this.currentStats[5] += this.baseStats[5] * effect.defense / 100;
			this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.baseStats[5]);

			int stat;
			for(stat = 0; stat < this.statValues.length; ++stat) {
				this.currentStats[stat] += effect.statValues[stat];
			}

			if((flags & 16) != 0 && (flags & 8) != 0) {
				this.currentStats[5] += effect.statValues[5];
			}

			this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 0, this.baseStats[5]);

			for(stat = 0; stat < this.buffValues.length; ++stat) {
				this.currentBuffs[stat] += effect.buffValues[stat];
			}

			this.baseStats[0] += this.baseStats[0] * effect.agility / 100;
			this.baseStats[1] += this.baseStats[1] * effect.agility / 100;
			this.baseStats[2] += this.baseStats[2] * effect.luck / 100;
			this.baseStats[4] += effect.skillSlots[9];
			this.baseStats[3] += effect.skillSlots[8];
			this.baseBuffs[0] += effect.skillSlots[10];
		}

	}

	/**
	 * Reverses applySkill except hit points, taking percentages from the already raised base
	 * values.
	 */
	public void removeSkill(PlayerData effect) {
		int stat;
		for(stat = 0; stat < this.statValues.length; ++stat) {
			if(stat != 5) {
				this.currentStats[stat] -= effect.statValues[stat];
			}
		}

		for(stat = 0; stat < this.buffValues.length; ++stat) {
			this.currentBuffs[stat] -= effect.buffValues[stat];
		}

		this.baseStats[0] -= this.baseStats[0] * effect.agility / 100;
		this.baseStats[1] -= this.baseStats[1] * effect.agility / 100;
		this.baseStats[2] -= this.baseStats[2] * effect.luck / 100;
		this.baseStats[4] -= effect.skillSlots[9];
		this.baseStats[3] -= effect.skillSlots[8];
		this.baseBuffs[0] -= effect.skillSlots[10];
	}

	/**
	 * An Enemy's negative heals are zeroed, and clamping to at least 1 keeps any unit alive; 20
	 * percent of 300 adds 60. currentBuffs[0] is set to 100 plus the bonus, not added to.
	 */
	public void applyItem(PlayerData effect) {
		int percentHeal = this.baseStats[5] * effect.skillSlots[1] / 100;
		short flatHeal = effect.skillSlots[0];
		if(this instanceof Enemy) {
			if(percentHeal < 0) {
				percentHeal = 0;
			}

			if(flatHeal < 0) {
				flatHeal = 0;
			}
		}

		this.currentStats[5] += percentHeal;
		this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 1, this.baseStats[5]);
		this.currentStats[5] += flatHeal;
		this.currentStats[5] = GameUtil.clamp(this.currentStats[5], 1, this.baseStats[5]);
		this.currentStats[0] += this.baseStats[0] * effect.agility / 100;
		this.currentStats[1] += this.baseStats[1] * effect.agility / 100;
		this.currentStats[4] += effect.skillSlots[9];
		this.currentStats[3] += effect.skillSlots[8];
		this.currentStats[2] += effect.skillSlots[7];
		this.currentBuffs[1] += effect.skillSlots[11];
		this.currentBuffs[0] = 100;
		this.currentBuffs[0] += effect.skillSlots[10];
	}

	public void removeItem(PlayerData effect) {
		this.currentStats[0] -= this.baseStats[0] * effect.agility / 100;
		this.currentStats[1] -= this.baseStats[1] * effect.agility / 100;
		this.currentStats[4] -= effect.skillSlots[9];
		this.currentStats[3] -= effect.skillSlots[8];
		this.currentStats[2] -= effect.skillSlots[7];
		this.currentBuffs[1] -= effect.skillSlots[11];
		this.currentBuffs[0] = this.baseBuffs[0];
	}

	public int[] buildAttackResult(PlayerData effect) {
		int[] result = new int[5];

		for(int slot = 0; slot < result.length; ++slot) {
			result[slot] = 0;
		}

		// Experience 2 or below, or 6, deals no damage: flag 8 when defense or statValues[5] is
		// positive, else 64 when speed or attack is, else 128.
		if(effect.experience <= 2 || effect.experience == 6) {
			if(effect.defense <= 0 && effect.statValues[5] <= 0) {
				if(effect.speed <= 0 && effect.attack <= 0) {
					result[4] = 128;
				} else {
					result[4] = 64;
				}
			} else {
				result[4] = 8;
			}
		} else if(effect.mp == 0) {
			int[] attack = this.rollAttack();
			result[0] = attack[0] * (100 + effect.maxMp) / 100;
			result[4] = attack[1];
		} else {
			result[0] = this.baseStats[5] * (100 + effect.maxMp) / 100;
		}

		result[1] = effect.skillSlots[13];
		result[2] = effect.skillSlots[14];
		result[3] = effect.skillSlots[15];
		return result;
	}

	public void applyEnemyResult(int[] result) {
		int[] copy = new int[result.length];
		GameUtil.copyArray(result, 0, copy, 0, copy.length);
		this.hitResult = copy[4];
		// Flags 8, 64 and 128 deal no damage. Otherwise damage minus base stat 2 is floored at 1,
		// and each status whose chance beats the roll becomes active for that many turns, a later
		// one replacing an earlier.
		if((copy[4] & 8) == 0 && (copy[4] & 64) == 0 && (copy[4] & 128) == 0) {
			this.damageDealt = copy[0] - this.baseStats[2];
			this.damageDealt = GameUtil.clamp(this.damageDealt, 1, 9999);
			this.currentStats[5] -= this.damageDealt;

			// entries 1 to 3 are the chances of inflicting each skill state
			for(int skill = 0; skill < 3; ++skill) {
				if(copy[skill + 1] > GameUtil.randomRange(0, 99)) {
					this.activeSkill = skill;
					this.skillTurns = copy[skill + 1];
					this.skillRates[skill][2] = copy[skill + 1];
				}
			}
		} else {
			this.damageDealt -= this.currentStats[5];
		}
	}

	public void performTurn(BattleController battle) {
		// Skill 0 skips acting and skill 2 takes the non-acting path; beginTurn follows either way
		// and its drain value is discarded.
		switch(this.activeSkill) {
			case 0:
				break;
			case 2:
				this.performAction(battle, false);
				break;
			default:
				this.performAction(battle, true);
				break;
		}

		this.beginTurn();
	}
	

	public void performAction(BattleController battle, boolean act) {
		if(!act) {
			this.onEvent(battle.playerSide);
		} else {
			if(battle.autoBattle) {
				this.attackTarget(battle.playerSide, battle.enemySide);
			} else {
				this.useSkill(battle.playerSide, battle.enemySide);
			}

			battle.applyRules();
		}
	}
}
