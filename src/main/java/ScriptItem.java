/**
 * Extends Modifier with per-item script state — a life count, six flags, an index and a group —
 * and copyFrom copies all of it from another ScriptItem after the base fields, casting the source
 * to ScriptItem.
 */
public class ScriptItem extends Modifier {

	public int lives = 2;

	public boolean active = true;
	public boolean hidden = false;
	public boolean locked = false;

	public boolean selected = false;
	public boolean flagged = false;
	public boolean checked = false;

	public int index = 0;
	public int group = 0;

	public static ScriptItem[] items = new ScriptItem[ 0 ];

	public void copyFrom( Entity source ) {
		super.copyFrom( source );
		ScriptItem si = ( ScriptItem ) source;

		lives = si.lives;

		active = si.active;
		hidden = si.hidden;
		locked = si.locked;

		selected = si.selected;
		flagged = si.flagged;
		checked = si.checked;

		index = si.index;
		group = si.group;
	}

}
