/*
 * Builds a battle group of five Enemy slots, optionally with a formation and member ids read from
 * the bundled enemyteam.dat resource; removal shifts later slots down.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class EnemyTeam extends BattleGroup {
	public static final int[] levelStepTable = new int[]{0, 0, 5, 5, 10, 10, 15, 15, 20, 20};
	public static short[][] enemyTable = new short[0][0];
	public EnemyTeam() {
		this.units = new Enemy[5];

		for(int slot = 0; slot < this.units.length; ++slot) {
			this.units[slot] = new Enemy();
		}

	}
	public EnemyTeam(int teamIndex){
		String path = "/enemyteam.dat";
		DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
		try {
			// The record begins at this team's offset and holds the formation id, the member count
			// and that many member ids.
			stream.skip(GameContext.enemyTeamOffsets[teamIndex]);
			this.formationId = stream.readShort();
			this.memberCount = stream.readShort();
			this.memberIds = new short[this.memberCount];

			int slot;
			for(slot = 0; slot < this.memberCount; ++slot) {
				this.memberIds[slot] = stream.readShort();
			}

			// skip the unused entries of the five member slots
			for(slot = 0; slot < 5 - this.memberCount; ++slot) {
				stream.readShort();
			}
			this.units = new Enemy[5];

			for(slot = 0; slot < this.units.length; ++slot) {
				this.units[slot] = new Enemy();
			}

			stream.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Removing position 1 of three moves slot 2 into slot 1 and lowers memberCount to 2; slot 2
	 * still holds its old reference.
	 */
	public void removeAt(int position) {
		for(int slot = position; slot < this.memberCount - 1; ++slot) {
			this.units[slot] = this.units[slot + 1];
		}

		--this.memberCount;
	}
}
