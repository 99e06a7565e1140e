/**
 * Values shared by battle units and their effects, as the data tables give them.
 */
public class Entity {
	public int id;
	// index 5 holds hit points
	public int[] statValues = new int[8];
	public int[] buffValues = new int[3];
	public int[][] rateTable = new int[3][3];
	public int hpPercent = 0;

	/**
	 * Copies the values into this entity's own arrays, so later changes to the source do not show
	 * here.
	 */
	public void copyFrom(Entity source) {
		this.id = source.id;
		GameUtil.copyArray(source.statValues, 0, this.statValues, 0, this.statValues.length);
		GameUtil.copyArray(source.buffValues, 0, this.buffValues, 0, this.buffValues.length);

		for(int row = 0; row < this.rateTable.length; ++row) {
			GameUtil.copyArray(source.rateTable[row], 0, this.rateTable[row], 0, this.rateTable[row].length);
		}

		this.hpPercent = source.hpPercent;
	}

	/**
	 * Reads the shared head of a table row: 8 stats, 3 buffs, 3x3 rates and the hit point
	 * percent. Returns the index of the first value after it.
	 */
	public int readValues(short[] row) {
		// Reads 8 + 3 + 9 + 1 = 21 values and returns 21, so a row needs at least that many.
		int at = 0;
		for(int stat = 0; stat < 8; ++stat) {
			this.statValues[stat] = row[at++];
		}

		for(int buff = 0; buff < 3; ++buff) {
			this.buffValues[buff] = row[at++];
		}

		for(int rate = 0; rate < 9; ++rate) {
			// Rates are read row by row: value 5 goes to [1][2].
			this.rateTable[rate / 3][rate % 3] = row[at++];
		}

		this.hpPercent = row[at++];
		return at;
	}
}
