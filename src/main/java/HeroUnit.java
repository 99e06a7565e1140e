import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A hero of the party; heroes holds one for each row of the hero table.
 */
public class HeroUnit extends Unit {
	public static HeroUnit[] heroes = new HeroUnit[0];
	public boolean inParty = false;

	public void useSkill(Inventory inventory, EnemyTeam enemies) {
		// A hero's skill and blow always go to the first enemy still standing.
		BattleController.cast(this, PlayerData.pool[this.mode], enemies.firstAlive());
	}

	public void attackTarget(Inventory inventory, EnemyTeam enemies) {
		enemies.firstAlive().applyHitResult(this.rollSkill());
	}

	/**
	 * Writes what changes in play: level, hit points and whether the hero stands.
	 */
	public void save(DataOutputStream stream) throws IOException {
		// Only these three values are kept. The write order must match load.
		stream.writeShort(this.level);
		stream.writeShort(this.currentStats[5]);
		stream.writeBoolean(this.alive);
	}

	public void load(DataInputStream stream) throws IOException {
		this.level = stream.readShort();
		this.currentStats[5] = stream.readShort();
		this.alive = stream.readBoolean();
	}
}
