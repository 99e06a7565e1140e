import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A battle between the party and an enemy team. Fire runs a round of plain blows, the left soft
 * key a round of skills, and the right soft key uses the first item held on the first hero.
 */
public class BattleController {
	public Inventory playerSide;
	public EnemyTeam enemySide;
	public boolean autoBattle = false;
	/**
	 * Damage numbers still on screen. update drops each one once it reports finished.
	 */
	Vector numbers = new Vector();
	/**
	 * Shared by every battle and loaded only once. If loading fails it stays null, and the next
	 * battle tries again.
	 */
	static Image digits;

	public BattleController(Inventory playerSide, EnemyTeam enemySide) {
		this.playerSide = playerSide;
		this.enemySide = enemySide;
		try {
			if(digits == null) {
				digits = Image.createImage("/digits.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An effect of PlayerData.pool used on a foe. An effect that lasts also buffs the user, for
	 * the kinds that deal no damage, or debuffs the foe, until its turns run out.
	 */
	public static void cast(Unit user, PlayerData effect, Unit foe) {
		// The effect's damage or result always lands on the foe first. Only lasting effects go on
		// to the buff or debuff below.
		foe.applyEnemyResult(user.buildAttackResult(effect));
		if(effect.active) {
			// Kinds 0 to 2 and kind 6 go on the user as a buff. Every other kind goes on the foe
			// as a debuff.
			if(effect.experience <= 2 || effect.experience == 6) {
				user.applyItem(effect);
				user.addBuff(effect);
			} else {
				foe.applySkill(effect, 0);
				foe.addDebuff(effect);
			}
		}
	}

	public void update() {
		if(GameCanvas2.isKeyPressed(256)) {
			this.autoBattle = true;
			this.runRound();
		} else if(GameCanvas2.isKeyPressed(4096)) {
			this.autoBattle = false;
			this.runRound();
		} else if(GameCanvas2.isKeyPressed(8192) && this.playerSide.itemIds.length > 0) {
			short itemId = this.playerSide.itemIds[0];
			this.playerSide.units[0].resolveHit(ScriptItem.items[itemId]);
			this.playerSide.removeItem(itemId);
			this.applyRules();
		}

		// Walks backwards so that removing an element does not skip the one after it.
		for(int i = this.numbers.size() - 1; i >= 0; --i) {
			FloatingNumber number = (FloatingNumber) this.numbers.elementAt(i);
			number.update();
			if(number.isFinished()) {
				this.numbers.removeElementAt(i);
			}
		}
	}

	/**
	 * Every living unit, heroes first, takes its turn, until the battle ends.
	 */
	public void runRound() {
		BattleGroup[] sides = new BattleGroup[]{this.playerSide, this.enemySide};
		for(int side = 0; side < sides.length; ++side) {
			// Stops as soon as the state leaves 4, so no unit acts after a turn has ended the
			// battle.
			for(int slot = 0; slot < sides[side].activeCount && GameContext.currentState == 4; ++slot) {
				Unit unit = sides[side].units[slot];
				if(unit.alive) {
					unit.performTurn(this);
					unit.tickBuffs();
					unit.tickDebuffs();
					unit.expireSkill();
				}
			}
		}
	}

	/**
	 * Shows the damage of each unit hit and checks every unit's death. With one side all down the
	 * battle ends: a win takes the enemies' experience, drops and steals, a loss restores the
	 * party.
	 */
	public void applyRules() {
		BattleGroup[] sides = new BattleGroup[]{this.playerSide, this.enemySide};
		for(int side = 0; side < sides.length; ++side) {
			for(int slot = 0; slot < sides[side].activeCount; ++slot) {
				Unit unit = sides[side].units[slot];
				if(unit.hitResult != 0) {
					this.numbers.addElement(new FloatingNumber(digits, 8, unit.damageDealt, 10, unitX(sides[side], slot), unitY(side), 1));
				}
				unit.checkDeath();
			}
		}

		// A win is checked first, so the battle counts as won when both sides fall together.
		if(this.enemySide.firstAlive() == null) {
			for(int slot = 0; slot < this.enemySide.activeCount; ++slot) {
				this.playerSide.merge((Enemy) this.enemySide.units[slot]);
			}

			for(int i = 0; i < this.playerSide.dropIds.length; ++i) {
				this.playerSide.addItem(this.playerSide.dropIds[i]);
			}

			for(int i = 0; i < this.playerSide.stealIds.length; ++i) {
				this.playerSide.addItem(this.playerSide.stealIds[i]);
			}

			// Setting 3 before 17 makes 3 the previous state, so the title returns to the map and
			// not to the battle.
			GameContext.instance.setState(3);
			GameContext.instance.showTitle("获得经验" + this.playerSide.totalPower, 2, 10);
			GameContext.instance.setState(17);
			// Cleared so that the map state does not start a new battle on the next frame.
			Companion.stepTriggered = false;
		} else if(this.playerSide.firstAlive() == null) {
			this.playerSide.restore();
			GameContext.instance.setState(3);
			Companion.stepTriggered = false;
		}
	}

	static int unitX(BattleGroup group, int slot) {
		// Centre of one of activeCount equal columns. With a screen 240 wide and 2 units, slot 0
		// is at 60 and slot 1 at 180.
		return (2 * slot + 1) * GameCanvas2.screenWidth / (2 * group.activeCount);
	}

	static int unitY(int side) {
		// Heroes are drawn low and enemies high.
		return side == 0 ? 230 : 80;
	}

	/**
	 * Each unit's hit points, enemies above and heroes below, with the damage numbers over them.
	 */
	public void draw(Graphics g) {
		g.setColor(0x202040);
		g.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
		BattleGroup[] sides = new BattleGroup[]{this.playerSide, this.enemySide};
		for(int side = 0; side < sides.length; ++side) {
			for(int slot = 0; slot < sides[side].activeCount; ++slot) {
				Unit unit = sides[side].units[slot];
				g.setColor(unit.alive ? 0xFFFFFF : 0x808080);
				g.drawString("HP " + unit.currentStats[5], unitX(sides[side], slot), unitY(side), Graphics.TOP | Graphics.HCENTER);
			}
		}

		// Drawn after the units so the numbers stay on top.
		for(int i = 0; i < this.numbers.size(); ++i) {
			((FloatingNumber) this.numbers.elementAt(i)).draw(g);
		}
	}
}
