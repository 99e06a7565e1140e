/**
 * Holds one character's stats, status flags, names and equipment on top of Entity, and copyFrom
 * duplicates all of it from another instance after Entity's own fields.
 */
public class PlayerData extends Entity {

    public int level = 0;
    public int experience = 0;
    public int gold = 0;
    public int attack = 0;
    public int defense = 0;
    public int speed = 0;
    public int agility = 0;
    public int luck = 0;
    public boolean active = false;
    public static PlayerData[] pool = new PlayerData[0];
    public int hp = 0;
    public int maxHp = 0;
    public int maxMp = 100;
    public int mp = 0;
    public boolean dead = false;
    public int stamina = 0;
    public boolean poisoned = false;
    public int rank = 1;
    public short[] skillSlots = new short[16];
    public int turn = 0;
    public int maxTargets = 2;
    public int kills = 0;
    public String name = "";
    public String title = "";
    public Companion equipment = null;

    public int rowIndex = 0;
    public int colIndex = 0;

    /**
     * other must be a PlayerData; otherwise the cast throws ClassCastException.
     */
    public void copyFrom(Entity other) {
        super.copyFrom(other);
        PlayerData src = (PlayerData)other;
        level = src.level;
        experience = src.experience;
        attack = src.attack;
        defense = src.defense;
        speed = src.speed;
        agility = src.agility;
        luck = src.luck;
        active = src.active;
        hp = src.hp;
        maxHp = src.maxHp;
        maxMp = src.maxMp;
        mp = src.mp;
        dead = src.dead;
        poisoned = src.poisoned;
        rank = src.rank;
        turn = src.turn;
        maxTargets = src.maxTargets;
        kills = src.kills;
        gold = src.gold;
        stamina = src.stamina;
        // Creates new String objects with the same text.
        name = new String(src.name);
        title = new String(src.title);
        rowIndex = src.rowIndex;
        colIndex = src.colIndex;
        // Copies into this object's existing slot array, so src.skillSlots must be at least as
        // long as it.
        GameUtil.copyArray(src.skillSlots, 0, skillSlots, 0, skillSlots.length);
        // Equipment is cloned through cloneSprite rather than shared, and a null stays null.
        if (src.equipment != null) {
            equipment = src.equipment.cloneSprite(src.equipment);
        } else {
            equipment = src.equipment;
        }
    }
}
