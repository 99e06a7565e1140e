/**
 * An enemy of a team, filled from its row of EnemyTeam.enemyTable, with what it drops and what
 * can be stolen from it.
 */
public class Enemy extends Unit {
	public int[] dropIds = new int[0];
	public int[] dropRates = new int[0];
	public int[] stealIds = new int[0];
	public int[] stealRates = new int[0];
	public int baseExp = 0;

	public void useSkill(Inventory inventory, EnemyTeam enemies) {
		// An enemy's skill, like its blow, always goes to the first hero still standing.
		BattleController.cast(this, PlayerData.pool[this.mode], inventory.firstAlive());
	}

	public void attackTarget(Inventory inventory, EnemyTeam enemies) {
		inventory.firstAlive().applyHitResult(this.rollSkill());
	}
}
