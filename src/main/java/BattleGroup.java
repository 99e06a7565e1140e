/**
 * One side of a battle: its units and the table ids they came from.
 */
public class BattleGroup {
	public Unit[] units = new Unit[0];
	public short[] memberIds = new short[0];
	public int memberCount = 0;
	/**
	 * Only the first activeCount units fight, take turns or count as alive.
	 */
	public int activeCount = 0;
	public int formationId = 0;

	/**
	 * Readies the side for a battle: every member takes part.
	 */
	public void reset() {
		this.activeCount = this.memberCount;
	}

	/**
	 * Brings every unit back to life at its base values.
	 */
	public void restore() {
		// Covers every unit, active or not.
		for(int slot = 0; slot < this.units.length; ++slot) {
			this.units[slot].resetToBase();
			this.units[slot].alive = true;
		}
	}

	/**
	 * The first active unit still alive, or null when all are down.
	 */
	public Unit firstAlive() {
		for(int slot = 0; slot < this.activeCount; ++slot) {
			if(this.units[slot].alive) {
				return this.units[slot];
			}
		}

		return null;
	}
}
