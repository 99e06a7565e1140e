/**
 * Holds the bonus values, turn count, cost rate and target type of a modifier entity; copyFrom
 * runs Entity's copy, then takes every one of these fields from the source, which must be a
 * Modifier.
 */
public abstract class Modifier extends Entity {
	public int attackBonus = 0;
	public int baseAttack = 0;
	public int defenseBonus = 0;
	public int remainingTurns = -1;
	public int hpBonus = 0;
	public int accuracyBonus = 0;
	public int costRate = 0;
	public int targetType = -1;

	public void copyFrom(Entity source) {
		super.copyFrom(source);
		Modifier other = (Modifier)source;
		this.attackBonus = other.attackBonus;
		this.baseAttack = other.baseAttack;
		this.defenseBonus = other.defenseBonus;
		this.remainingTurns = other.remainingTurns;
		this.hpBonus = other.hpBonus;
		this.accuracyBonus = other.accuracyBonus;
		this.costRate = other.costRate;
		this.targetType = other.targetType;
	}
}
