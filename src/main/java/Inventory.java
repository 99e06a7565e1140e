/*
 * Keeps the party's shared state: a three-slot hero roster, items and flags stored as parallel id
 * and count arrays capped at 99, and gold. The memberIds order puts the active heroes first.
 * During a battle, merge is called for each defeated enemy to collect dropped ids, stolen ids and
 * experience into fields that reset clears, and averageLevel must be current for its experience
 * scaling. save and load write and read everything in one fixed order, ending with each hero's own
 * data. The constructor publishes the object through the static instance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Inventory extends BattleGroup {

    /**
     * Ids gained from enemies since the last reset; merge only appends to them.
     */
    public int[] dropIds = new int[0];
    public int[] stealIds = new int[0];
    /**
     * Experience collected from merged enemies since the last reset.
     */
    public int totalPower = 0;
    public int baseLevel = 1;
    public int averageLevel = 1;
    public short[] flagIds = new short[0];
    public short[] flagCounts = new short[0];
    public short[] itemIds = new short[0];
    public short[] itemCounts = new short[0];
    public final static int[] LEVEL_THRESHOLDS = new int[]{0, 0, 5, 5, 10, 10};
    public int gold = 0;
    /**
     * Number of valid entries in memberIds; the first activeCount of them are the active heroes.
     */
    public int equippedCount = 0;
    public static Inventory instance;
    /**
     * Starting flags and items that resetToDefaults copies into fresh arrays.
     */
    private short[] defaultFlagIds = new short[0];
    private short[] defaultFlagCounts = new short[0];
    private short[] defaultItemIds = new short[0];
    private short[] defaultItemCounts = new short[0];

    public Inventory() {
        units = new HeroUnit[3];
        for (int i = 0; i < units.length; i++) {
            units[i] = new HeroUnit();
        }
        instance = this;
    }

    @Override
    public void reset() {
        dropIds = new int[0];
        stealIds = new int[0];
        totalPower = 0;
        updateAverageLevel();
    }

    /**
     * Takes the integer mean of the active heroes' levels and adds baseLevel. Levels 4 and 7 give
     * 11 / 2 = 5, which becomes 6 with baseLevel 1. activeCount must be at least 1, or the
     * division throws ArithmeticException.
     */
    public void updateAverageLevel() {
        averageLevel = 0;
        for (int i = 0; i < activeCount; i++) {
            averageLevel += units[i].level;
        }
        averageLevel = averageLevel / activeCount;
        averageLevel += baseLevel;
    }

    public void merge(Enemy enemy) {
        int dropCount = 0;

        // Sized for the case where every enemy drop succeeds; it is trimmed to the real count
        // below.
        int[] merged = new int[dropIds.length + enemy.dropIds.length];
        GameUtil.copyArray(dropIds, 0, merged, 0, dropIds.length);

        // Guaranteed drops are all taken; the first random drop that succeeds ends the roll
        for (int i = 0; i < enemy.dropIds.length; i++) {
            if (GameUtil.randomRange(0, 99) < enemy.dropRates[i]) {
                merged[dropCount + dropIds.length] = enemy.dropIds[i];
                dropCount++;
                // A success on an entry whose rate is 100 lets the scan continue, and any other
                // success ends it. With rates 100, 30, 50, successes on the first two add two ids
                // and the third entry is never rolled.
                if (enemy.dropRates[i] != 100) {
                    break;
                }
            }
        }

        int newDropLength = dropIds.length;
        dropIds = null;
        dropIds = new int[newDropLength + dropCount];
        GameUtil.copyArray(merged, 0, dropIds, 0, dropIds.length);
        merged = null;

        int stealCount = 0;
        // Steals follow the same roll and stop rule as drops.
        merged = new int[stealIds.length + enemy.stealIds.length];
        GameUtil.copyArray(stealIds, 0, merged, 0, stealIds.length);

        for (int i = 0; i < enemy.stealIds.length; i++) {
            if (GameUtil.randomRange(0, 99) < enemy.stealRates[i]) {
                merged[stealCount + stealIds.length] = enemy.stealIds[i];
                stealCount++;
                if (enemy.stealRates[i] != 100) {
                    break;
                }
            }
        }

        int newStealLength = stealIds.length;
        stealIds = null;
        stealIds = new int[newStealLength + stealCount];
        GameUtil.copyArray(merged, 0, stealIds, 0, stealIds.length);
        merged = null;

        // Each level the enemy is above or below averageLevel shifts the experience by 20 percent
        // of baseExp, and the result is clamped to 0..2 * baseExp. With baseExp 50, an enemy at
        // level 8 against an average of 6 gives 50 + 50 * 2 * 20 / 100 = 70. Six levels below the
        // average gives -10, which is clamped to 0.
        int exp = GameUtil.clamp(enemy.baseExp + enemy.baseExp * (enemy.level - averageLevel) * 20 / 100, 0, enemy.baseExp * 2);
        // The experience is doubled when GameContext.skillTypes[4] is set.
        totalPower += exp * (GameContext.skillTypes[4] ? 2 : 1);
    }

    @Override
    public void restore() {
        super.restore();
        // Cuts the party down to one equipped and active hero, taken from memberIds[0], so
        // memberIds needs at least one entry here.
        baseLevel = 1;
        equippedCount = 1;
        activeCount = 1;
        for (int i = 0; i < equippedCount; i++) {
            units[i] = HeroUnit.heroes[memberIds[i]];
        }
    }

    public void addItem(int itemId) {
        addItemCount(itemId, 1);
    }

    /**
     * A known id gets amount added and clamped to 0..99, and its entry stays even at 0. An unknown
     * id is appended with the clamped amount, so this path never creates a duplicate id.
     */
    public void addItemCount(int itemId, int amount) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemId == itemIds[i]) {
                itemCounts[i] += amount;
                itemCounts[i] = (short)GameUtil.clamp(itemCounts[i], 0, 99);
                return;
            }
        }
        short[] newIds = new short[itemIds.length + 1];
        short[] newCounts = new short[newIds.length];
        GameUtil.copyArray(itemCounts, 0, newCounts, 0, itemCounts.length);
        newCounts[newIds.length - 1] = (short) amount;
        newCounts[newIds.length - 1] = (short)GameUtil.clamp(newCounts[newIds.length - 1], 0, 99);
        GameUtil.copyArray(itemIds, 0, newIds, 0, itemIds.length);
        newIds[newIds.length - 1] = (short) itemId;
        itemIds = newIds;
        itemCounts = newCounts;
    }

    public void addFlag(int flagId) {
        addFlagCount(flagId, 1);
    }

    /**
     * Follows the same rules as addItemCount, applied to the flag arrays.
     */
    public void addFlagCount(int flagId, int amount) {
        for (int i = 0; i < flagIds.length; i++) {
            if (flagId == flagIds[i]) {
                flagCounts[i] += amount;
                flagCounts[i] = (short)GameUtil.clamp(flagCounts[i], 0, 99);
                return;
            }
        }
        short[] newIds = new short[flagIds.length + 1];
        short[] newCounts = new short[newIds.length];
        GameUtil.copyArray(flagCounts, 0, newCounts, 0, flagCounts.length);
        newCounts[newIds.length - 1] = (short) amount;
        newCounts[newIds.length - 1] = (short)GameUtil.clamp(newCounts[newIds.length - 1], 0, 99);
        GameUtil.copyArray(flagIds, 0, newIds, 0, flagIds.length);
        newIds[newIds.length - 1] = (short) flagId;
        flagIds = newIds;
        flagCounts = newCounts;
    }

    /**
     * When a count reaches 0 or below, the later entries shift down one place and the arrays shrink
     * by one. An id that is not present is ignored.
     */
    public void removeItem(int itemId) {
        for (int i = 0; i < itemIds.length; i++) {
            if (itemId == itemIds[i]) {
                // Only the first matching entry changes, and its count drops by exactly one.
                itemCounts[i]--;
                if (itemCounts[i] <= 0) {
                    for (int j = i; j < itemIds.length - 1; j++) {
                        itemIds[j] = itemIds[j + 1];
                        itemCounts[j] = itemCounts[j + 1];
                    }
                    short[] newIds = new short[itemIds.length - 1];
                    short[] newCounts = new short[newIds.length];
                    GameUtil.copyArray(itemCounts, 0, newCounts, 0, newCounts.length);
                    GameUtil.copyArray(itemIds, 0, newIds, 0, newIds.length);
                    itemIds = newIds;
                    itemCounts = newCounts;
                }
                return;
            }
        }
    }

    /**
     * Follows the same rules as removeItem, applied to the flag arrays.
     */
    public void removeFlag(int flagId) {
        for (int i = 0; i < flagIds.length; i++) {
            if (flagId == flagIds[i]) {
                flagCounts[i]--;
                if (flagCounts[i] <= 0) {
                    for (int j = i; j < flagIds.length - 1; j++) {
                        flagIds[j] = flagIds[j + 1];
                        flagCounts[j] = flagCounts[j + 1];
                    }
                    short[] newIds = new short[flagIds.length - 1];
                    short[] newCounts = new short[newIds.length];
                    GameUtil.copyArray(flagCounts, 0, newCounts, 0, newCounts.length);
                    GameUtil.copyArray(flagIds, 0, newIds, 0, newIds.length);
                    flagCounts = newCounts;
                    flagIds = newIds;
                }
                return;
            }
        }
    }

    /**
     * An id already in the roster is ignored.
     */
    public void equip(short heroId) {
        for (int i = 0; i < equippedCount; i++) {
            if (memberIds[i] == heroId) {
                return;
            }
        }
        // Needs equippedCount below three here, since units has three slots.
        units[equippedCount] = HeroUnit.heroes[heroId];
        equippedCount++;
        short[] newIds = new short[equippedCount];
        GameUtil.copyArray(memberIds, 0, newIds, 0, equippedCount - 1);
        newIds[equippedCount - 1] = heroId;
        memberIds = null;
        memberIds = newIds;
        // Rebuilds every unit slot from memberIds so that units and memberIds stay aligned.
        for (int i = 0; i < memberIds.length; i++) {
            units[i] = HeroUnit.heroes[memberIds[i]];
        }
        // A hero flagged inParty joins the active group. With members 0, 2 and activeCount 1,
        // equipping 1 gives 0, 2, 1. Then swapSlots(1, 1) finds the hero at position 2, raises
        // activeCount to 2 and swaps the roster to 0, 1, 2.
        if (HeroUnit.heroes[heroId].inParty) {
            swapSlots(activeCount, heroId);
        }
    }

    public void unequip(short heroId) {
        for (int i = 0; i < equippedCount; i++) {
            if (memberIds[i] == heroId) {
                equippedCount--;
                // units[i] is read before the shift, so this tests the hero being removed.
                if (((HeroUnit) units[i]).inParty) {
                    activeCount--;
                }
                for (int j = i; j < equippedCount; j++) {
                    memberIds[j] = memberIds[j + 1];
                }
                short[] newIds = new short[equippedCount];
                GameUtil.copyArray(memberIds, 0, newIds, 0, equippedCount);
                memberIds = newIds;
                for (int j = 0; j < memberIds.length; j++) {
                    units[j] = HeroUnit.heroes[memberIds[j]];
                }
                return;
            }
        }
    }

    /**
     * Swaps roster position slot with the position of memberId. If memberId is not equipped,
     * nothing happens. slot must be below equippedCount.
     */
    public void swapSlots(int slot, int memberId) {
        int found = -1;
        for (int i = 0; i < equippedCount; i++) {
            if (memberIds[i] == memberId) {
                found = i;
                break;
            }
        }
        if (found == -1) {
            return;
        }

        // Targeting the first slot past the active group grows that group by one.
        if (slot == activeCount) {
            activeCount++;
        }
        Unit tempUnit = units[slot];
        units[slot] = units[found];
        units[found] = tempUnit;
        short tempId = memberIds[slot];
        memberIds[slot] = memberIds[found];
        memberIds[found] = tempId;
    }

    /**
     * Returns how many more of an id fit under the cap of 99. Type 0 checks items and type 1
     * checks flags; an absent id or any other type gives 99.
     */
    public int getRemaining(int id, int type) {
        switch (type) {
            case 0:
                for (int i = 0; i < itemIds.length; i++) {
                    if (id == itemIds[i]) {
                        return 99 - itemCounts[i];
                    }
                }
                break;
            case 1:
                for (int i = 0; i < flagIds.length; i++) {
                    if (id == flagIds[i]) {
                        return 99 - flagCounts[i];
                    }
                }
                break;
        }
        return 99;
    }

    /**
     * Writes the flag count and the id-count pairs as shorts, then the same for items, then gold
     * as an int. equippedCount, activeCount and each member id follow as one byte each, then every
     * hero's own data. load reads in exactly this order.
     */
    public void save(DataOutputStream stream) throws IOException {
        stream.writeShort(flagIds.length);
        for (int i = 0; i < flagIds.length; i++) {
            stream.writeShort(flagIds[i]);
            stream.writeShort(flagCounts[i]);
        }
        stream.writeShort(itemIds.length);
        for (int i = 0; i < itemIds.length; i++) {
            stream.writeShort(itemIds[i]);
            stream.writeShort(itemCounts[i]);
        }
        stream.writeInt(gold);
        stream.writeByte(equippedCount);
        stream.writeByte(activeCount);
        for (int i = 0; i < equippedCount; i++) {
            // writeByte keeps only the low 8 bits, so member ids must fit in a byte.
            stream.writeByte(memberIds[i]);
        }
        for (int i = 0; i < HeroUnit.heroes.length; i++) {
            HeroUnit.heroes[i].save(stream);
        }
    }

    public void load(DataInputStream stream) throws IOException {
        short count = stream.readShort();
        flagIds = new short[count];
        flagCounts = new short[count];
        for (int i = 0; i < flagIds.length; i++) {
            flagIds[i] = stream.readShort();
            flagCounts[i] = stream.readShort();
        }
        count = stream.readShort();
        itemIds = new short[count];
        itemCounts = new short[count];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = stream.readShort();
            itemCounts[i] = stream.readShort();
        }
        gold = stream.readInt();
        equippedCount = stream.readByte();
        activeCount = stream.readByte();
        // Caps activeCount at equippedCount so the active group never exceeds the roster.
        activeCount = activeCount < equippedCount ? activeCount : equippedCount;
        memberIds = new short[equippedCount];
        for (int i = 0; i < equippedCount; i++) {
            memberIds[i] = stream.readByte();
            // Only the loaded members' slots are rebuilt, which needs equippedCount of at most
            // three.
            units[i] = HeroUnit.heroes[memberIds[i]];
        }
        for (int i = 0; i < HeroUnit.heroes.length; i++) {
            HeroUnit.heroes[i].load(stream);
        }
    }

    public void resetToDefaults() {
        // Equipping hero 0 first keeps the roster non-empty before heroes 1 and 2 are removed.
        // Each of these calls does nothing when its hero is already in the wanted state.
        equip((short) 0);
        unequip((short) 1);
        unequip((short) 2);
        gold = 0;
        // Fresh copies keep later add and remove calls from changing the default arrays.
        flagIds = new short[defaultFlagIds.length];
        GameUtil.copyArray(defaultFlagIds, 0, flagIds, 0, defaultFlagIds.length);
        flagCounts = new short[defaultFlagCounts.length];
        GameUtil.copyArray(defaultFlagCounts, 0, flagCounts, 0, defaultFlagCounts.length);
        itemIds = new short[defaultItemIds.length];
        GameUtil.copyArray(defaultItemIds, 0, itemIds, 0, defaultItemIds.length);
        itemCounts = new short[defaultItemCounts.length];
        GameUtil.copyArray(defaultItemCounts, 0, itemCounts, 0, defaultItemCounts.length);
    }

}
