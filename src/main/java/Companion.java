/*
 * Models one map object whose behaviour depends on its numeric type. readFrom builds it from a
 * binary record and files it into shared static slots such as hero, partyObjects, sceneObjects and
 * triggerObject. tick, updateMovement, advanceAnimation and draw drive it: tick runs the script
 * for the object's type, updateMovement applies velocity, follower AI or a chase, and the
 * animation methods step through the sprite's frame table. Static fields such as pendingDirection,
 * moveHint, stepTriggered and inCutscene are shared by every instance and pass state between the
 * hero's input handling and other objects' scripts. Code that reads world needs an object built
 * with the two-argument constructor.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The static fields hold a single set of hero, trigger and object lists, and readFrom overwrites
 * them as records load, so they describe whichever scene was loaded last.
 */
public class Companion {
    /**
     * Supplies the map, map id, spawn fields and object list used by movement, collision and the
     * scripts; it stays null when the no-argument constructor is used.
     */
    GameStats world;
    String[] scriptNames;

    /**
     * Last direction the hero walked outside inCutscene, set by updateHeroInput: 1 up, 2 down, 3
     * right, 4 left. runTransitionScript checks it against where the hero stands inside the
     * object.
     */
    static byte pendingDirection = 0;
    /**
     * Uses the same 1 to 4 numbering as pendingDirection. While it names a direction,
     * updateHeroInput ignores a held, not freshly pressed, key for that direction.
     * runTransitionScript and runInteractScript reset it to 0 at the start of every run.
     */
    static byte moveHint = 0;

    static Inventory gameMap;
    static HeroUnit sceneState;

    /**
     * When true, the hero walks with sequences 8 to 11, tile collision is replaced by
     * scanWaterTiles, type 3 objects freeze, transition objects do nothing and types 1 and 2 are
     * not drawn.
     */
    public static boolean inCutscene = false;
    /**
     * Written only by scanWaterTiles, where a later tile check can overwrite an earlier result.
     */
    public static boolean wallNearby = false;
    public static Companion hero;
    /**
     * Holds at most 10 objects of types 4 to 17 in load order. Objects of those types loaded after
     * the tenth are not listed.
     */
    public static Companion[] sceneObjects = new Companion[10];
    /**
     * The type 20 object loaded last. activateTrigger repositions and animates it, so it must be
     * set before any object calls activateTrigger.
     */
    public static Companion triggerObject;
    public static Companion targetObject;
    /**
     * Indexed by type: slot 0 is the hero, and slots 1 and 2 hold the last loaded objects of types
     * 1 and 2.
     */
    public static Companion[] partyObjects = new Companion[3];
    public short[] auxTiles = new short[0];
    public short[] scriptParams = new short[0];
    public boolean flipX = false;
    /**
     * When non-null on an object other than the hero, updateMovement runs updateAi instead of
     * plain velocity movement. Set it through startFollowing so that pathHistory exists.
     */
    public Companion followTarget = null;
    // Ring buffer of the followed object's recent positions, layers, frames and looping flags
    private int[][] pathHistory = null;
    /**
     * Follower mode shared by all followers and read by updateAi. 0 records the target's path only
     * when it moves, 1 records on every call, 2 snaps onto the target, and 3 uses the five-point
     * trail.
     */
    public static int aiState = 0;
    /**
     * Number of filled sceneObjects slots; readFrom only ever increases it.
     */
    public static short objectCount = 0;
    /**
     * Ring indices into the four pathHistory rows: head is the newest row, tail the oldest, and
     * count the number of rows filled, which stops growing at 4.
     */
    private int historyHead = 0;
    private int historyTail = 0;
    private int historyCount = 0;
    /**
     * The last five target positions for aiState 3, oldest at index 0. updateAi shifts the trail
     * one slot each time the target moves.
     */
    private int[][] trail = new int[5][2];
    /**
     * For type 3, false while patrolling the wander range and true while closing in on the hero.
     * wander flips it and rescales the ahead box on each change.
     */
    public boolean stationary = true;
    /**
     * Half-width of a type 3 object's ahead box at load, giving a 64 by 64 box centred on the
     * object.
     */
    public int baseSpeed = 32;
    /**
     * Offsets from x and y of the box that touches() tests against another object's hitbox. Only
     * type 3 objects get a real box; other objects keep these small defaults.
     */
    public int aheadLeft = 0;
    public int aheadTop = 1;
    public int aheadRight = 2;
    public int aheadBottom = 3;
    public int id;
    /**
     * Hitbox corners stored as offsets from x and y. readFrom converts the absolute corners in the
     * record, so the box moves with the object.
     */
    public int hitX1;
    public int hitY1;
    public int hitX2;
    public int hitY2;
    public int type;
    public SpriteSheet sprite;
    /**
     * Index of the current sequence in sprite.frameData. For type 19 it also selects the mode in
     * runPickupScript, and for type 23 its parity records whether the chest is open.
     */
    protected int frame;
    /**
     * When false, a finished sequence holds its last cell instead of restarting.
     */
    protected boolean looping = true;
    /**
     * Set when a sequence first runs past its last cell, and kept until setFrameSequence starts
     * another sequence.
     */
    protected boolean animationFinished;
    protected int frameIndex;
    /**
     * Low 10 bits of the current frame entry, passed to SpriteSheet.draw as the cell to show.
     */
    public int frameCell;
    /**
     * Ticks spent on the current cell, compared with that entry's duration bits.
     */
    protected int frameTicks;
    protected boolean mirrored;
    protected boolean flipY;
    /**
     * On the trigger object, stays true from the moment activateTrigger starts it until
     * resetFinishedAnimation sees its animation end, so the animation is not restarted on every
     * tick.
     */
    protected boolean consumed;
    /**
     * Objects only meet objects on the same layer, except that types 18 and 19 bypass this in
     * overlaps. Layer 8 also skips tile collision, the walking sequences and random encounters.
     */
    protected int collisionLayer = 0;
    protected int previousFrame;
    public boolean enabled = true;
    /**
     * For type 3, false after starting an encounter until 400 idle ticks pass. For followers,
     * aiState 2 clears it, which makes aiState 0 rebuild the path history.
     */
    public boolean awake = true;
    /**
     * Pixels moved per tick: 8 for types 0 to 2, 2 while a type 3 object patrols and 6 while it
     * closes in on the hero.
     */
    public int speed;
    public int waitTicks = 0;
    public int x;
    public int y;
    public int vx;
    public int vy;
    /**
     * Position before the last step, written by the plain, chasing and stepChase movement paths.
     */
    public int prevX;
    public int prevY;
    public int anchorX;
    public int anchorY;
    /**
     * Set by a type 3 encounter or a random encounter, with GameContext.instance.count holding the
     * chosen value. While it is true, no type 3 object can start another encounter.
     */
    public static boolean stepTriggered = false;
    public static int pendingObject = -1;
    public boolean chasing = false;
    /**
     * Set whenever a pickup object starts a script.
     */
    public static boolean eventFired = false;
    /**
     * Level the dialogNeedLevel script reports; it is set just before that script starts.
     */
    public static int needValue = 0;
    /**
     * Script started by pickup modes 2 and 4 when they change the map.
     */
    public static int rewardId = 0;
    /**
     * Script ids for pickup dialogs. Mode 4 of runPickupScript starts dialogNeedLevel or
     * dialogFull when its conditions are not met.
     */
    public static int dialogAccept = 5;
    public static int dialogBusy = 4;
    public static int dialogCost = 8;
    public static int dialogFull = 7;
    public static int dialogNeedLevel = 6;
    public static short inputState = 0;
    /**
     * Name or description of the last item taken from a chest, used to build its title.
     */
    public static String lastMessage = "";
    /**
     * Raised by runWarpScript after it has written the new map id and spawn point.
     */
    public static boolean sceneChanged = false;
    /**
     * Counts the ticks a type 3 object spends frozen or asleep; reaching 400 wakes it.
     */
    public int idleTicks = 0;
    /**
     * Bits from the last tile check: 0x1 blocked while moving up, 0x2 moving down, 0x4 moving
     * left, 0x8 moving right.
     */
    private int collisionFlags = 0;
    /**
     * Range a patrolling type 3 object is clamped to. One axis has zero width, so the object moves
     * back and forth along a line.
     */
    private int wanderMinX;
    private int wanderMinY;
    private int wanderMaxX;
    private int wanderMaxY;
    private boolean wanderHorizontal = true;
    public int gridSize = 8;

    /**
     * Leaves world and scriptNames null, so an object built this way, for example by cloneSprite,
     * must not run code that reads world.
     */
    public Companion() {
    }

    public Companion(GameStats world, String[] scriptNames) {
        this.world = world;
        this.scriptNames = scriptNames;
    }

    /**
     * Reads one object record. Its first short counts the bytes after it: 16 fixed bytes plus 2
     * per script parameter, so a value of 24 gives (24 - 16) / 2 = 4 parameters. The fixed fields
     * are type, frame, a flag byte, one unused byte, x, y and the four absolute hitbox corners,
     * followed by the parameters. The stream must be positioned at the record's length short.
     */
    public void readFrom(DataInputStream stream, int id) throws IOException {
        int paramCount = (stream.readShort() - 16) / 2;
        int objectType = stream.readUnsignedByte();
        this.id = id;
        this.type = objectType;
        this.frame = stream.readUnsignedByte();
        // Flag value 1 sets flipX, 2 sets flipY and 8 sets consumed.
        int flags = stream.readUnsignedByte();
        this.flipX = (flags & 1) != 0;
        this.flipY = (flags & 2) != 0;
        this.consumed = (flags & 8) != 0;
        this.collisionLayer = (flags & 16) != 0 ? 0 : 2;
        // The byte after the flags is not used.
        stream.skipBytes(1);
        this.x = stream.readShort();
        this.y = stream.readShort();
        // Converts the absolute corner to an offset: x 100 and a stored left edge of 92 give hitX1
        // = -8.
        this.hitX1 = stream.readShort() - this.x;
        this.hitY1 = stream.readShort() - this.y;
        this.hitX2 = stream.readShort() - this.x;
        this.hitY2 = stream.readShort() - this.y;
        // With zero parameters the empty array from the field initialiser stays, so the length
        // checks in the scripts see 0.
        if (paramCount != 0) {
            this.scriptParams = new short[paramCount];
            for (int index = 0; index < paramCount; ++index) {
                this.scriptParams[index] = stream.readShort();
            }
        }
        // Every object starts on layer 0 here; only type 20 below moves to layer 8.
        this.collisionLayer = 0;
        // The type decides which shared slot the object fills and its starting speed. Types
        // without a case here, such as 18, 19 and 56 to 85, keep only what was read.
        switch (objectType) {
            case 0: {
                // Type 0 falls through, so the hero also gets speed 8 and is stored in
                // partyObjects[0].
                hero = this;
                Camera.focus = hero;
            }
            case 1:
            case 2: {
                this.speed = 8;
                partyObjects[objectType] = this;
                break;
            }
            // speed must be set before pickWanderRange, which multiplies it into the starting
            // velocity. The ahead box then spans -32 to 32 on both axes.
            case 3: {
                this.speed = 2;
                pickWanderRange();
                this.stationary = false;
                this.aheadLeft = -this.baseSpeed;
                this.aheadTop = -this.baseSpeed;
                this.aheadRight = this.baseSpeed;
                this.aheadBottom = this.baseSpeed;
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                if (objectCount < Companion.sceneObjects.length) {
                    Companion.sceneObjects[objectCount] = this;
                    ++objectCount;
                    break;
                }
                break;
            }
            case 20: {
                // Layer 8 keeps the trigger out of layer-based overlaps and tile collision.
                // consumed is cleared so that the first activateTrigger call starts its animation.
                this.collisionLayer = 8;
                triggerObject = this;
                this.consumed = false;
                break;
            }
            case 23: {
                // The flag index needs at least four parameters; with fewer, the stored frame is
                // kept.
                if (this.scriptParams.length >= 4) {
                    // scriptParams[3] is a bit index into the map's flagBits. A set bit turns an even
                    // frame into the odd one, which runInteractScript treats as already opened.
                    int flagSet = ((GameStats.flagBits[world.mapId] >> this.scriptParams[3] & 1) == 1 ? 1 : 0);
                    if (flagSet != 0) {
                        ++this.frame;
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts sequence seq on the shared trigger object, forced even if it is already that
     * sequence, and places the trigger 50 pixels above this object. Later calls do nothing while
     * consumed is true; tick clears it through resetFinishedAnimation once the animation has
     * finished. triggerObject must be set, which readFrom does for a type 20 object.
     */
    public void activateTrigger(int seq) {
        if (!Companion.triggerObject.consumed) {
            Companion.triggerObject.setFrameSequence(seq, true);
            Companion.triggerObject.consumed = true;
            Companion.triggerObject.looping = true;
            Companion.triggerObject.x = this.x;
            Companion.triggerObject.y = this.y - 50;
        }
    }

    /**
     * Works like activateTrigger on targetObject, but places it exactly on this object.
     * targetObject must be non-null when this is called.
     */
    public void activateTarget(short seq) {
        if (!Companion.targetObject.consumed) {
            Companion.targetObject.setFrameSequence(seq, true);
            Companion.targetObject.consumed = true;
            Companion.targetObject.looping = true;
            Companion.targetObject.x = this.x;
            Companion.targetObject.y = this.y;
        }
    }

    /**
     * Seeds the history with the target's current state as its only row, so the follower starts
     * lagging from where the target stands now. recordTrailPoint then fills rows until four are
     * held.
     */
    public void startFollowing(Companion target) {
        this.followTarget = target;
        this.pathHistory = new int[4][5];
        this.pathHistory[0][0] = target.x;
        this.pathHistory[0][1] = target.y;
        this.pathHistory[0][2] = target.collisionLayer;
        this.pathHistory[0][3] = target.frame;
        // Looping is stored as 1 or 0 so that the whole row fits in an int array.
        this.pathHistory[0][4] = target.looping ? 1 : 0;
        this.looping = target.looping;
        this.historyHead = 0;
        this.historyCount = 1;
        this.historyTail = 0;
    }

    /**
     * Until four rows are held, it only appends the target's state. Once full, the follower takes
     * the oldest row, that row is overwritten with the target's current state and becomes the
     * head, and the tail advances, so the follower trails four recorded points behind. Example:
     * rows 0 to 3 full, head 3, tail 0; the next call moves the follower to row 0, writes the new
     * point there, and sets head to 0 and tail to 1.
     */
    private void recordTrailPoint() {
        if (this.historyCount < 4) {
            this.historyHead = (this.historyHead + 1) % 4;
            this.pathHistory[this.historyHead][0] = this.followTarget.x;
            this.pathHistory[this.historyHead][1] = this.followTarget.y;
            this.pathHistory[this.historyHead][2] = this.followTarget.collisionLayer;
            // Only frame % 8 is kept, so replayed sequences stay within 0 to 7.
            this.pathHistory[this.historyHead][3] = this.followTarget.frame % 8;
            this.pathHistory[this.historyHead][4] = this.followTarget.looping ? 1 : 0;
            ++this.historyCount;
        }
        else {
            this.x = this.pathHistory[this.historyTail][0];
            this.y = this.pathHistory[this.historyTail][1];
            this.collisionLayer = this.pathHistory[this.historyTail][2];
            this.frame = this.pathHistory[this.historyTail][3];
            this.looping = (this.pathHistory[this.historyTail][4] == 1);
            this.setFrameSequence(this.frame, false);
            this.historyHead = this.historyTail;
            this.pathHistory[this.historyHead][0] = this.followTarget.x;
            this.pathHistory[this.historyHead][1] = this.followTarget.y;
            this.pathHistory[this.historyHead][2] = this.followTarget.collisionLayer;
            this.pathHistory[this.historyHead][3] = this.followTarget.frame % 8;
            this.pathHistory[this.historyHead][4] = (this.followTarget.looping ? 1 : 0);
            this.historyTail = (this.historyTail + 1) % 4;
        }
    }

    /**
     * Moves a follower according to the shared aiState. followTarget must be set, and for states 0
     * and 1 pathHistory must also exist.
     */
    private void updateAi() {
        switch (Companion.aiState) {
            case 0: {
                // A follower put to sleep by state 2 restarts its history at the target's current
                // position, so it does not replay points recorded before the snap.
                if (!this.awake) {
                    this.awake = true;
                    this.startFollowing(this.followTarget);
                    this.setFrameSequence(this.followTarget.frame % 8, false);
                }
                // Records only when the target's position differs from the newest row, so a
                // standing target does not pull the follower onto itself.
                if (this.pathHistory[this.historyHead][0] != this.followTarget.x || this.pathHistory[this.historyHead][1] != this.followTarget.y) {
                    this.recordTrailPoint();
                    break;
                }
                break;
            }
            case 1: {
                // Records on every call, even when the target has not moved, so after four calls
                // the follower reaches a target that stands still.
                this.awake = true;
                this.recordTrailPoint();
                break;
            }
            case 2: {
                // Snaps onto the target. The layer is copied only once, and awake is cleared so
                // that a later return to state 0 rebuilds the history.
                this.x = this.followTarget.x;
                this.y = this.followTarget.y;
                if (this.awake) {
                    this.collisionLayer = this.followTarget.collisionLayer;
                    this.awake = false;
                    break;
                }
                break;
            }
            case 3: {
                // If the target has not moved since the newest trail point, the follower stays
                // where it is and switches to the idle sequence frame % 4.
                if (this.trail[this.trail.length - 1][0] == this.followTarget.x && this.trail[this.trail.length - 1][1] == this.followTarget.y) {
                    this.setFrameSequence(this.frame % 4, false);
                    break;
                }
                // Shifts the trail one slot toward index 0, dropping the oldest point, then
                // appends the target's position.
                for (int i = 0; i < this.trail.length - 1; ++i) {
                    this.trail[i][0] = this.trail[i + 1][0];
                    this.trail[i][1] = this.trail[i + 1][1];
                }
                this.trail[this.trail.length - 1][0] = this.followTarget.x;
                this.trail[this.trail.length - 1][1] = this.followTarget.y;
                int dx = this.followTarget.x - this.x;
                int dy = this.followTarget.y - this.y;
                // The follower catches up only when the Manhattan gap reaches hero.speed times the
                // trail length: with hero speed 8 that is 8 * 5 = 40 pixels. It then jumps to the
                // oldest trail point.
                if (Math.abs(dx) + Math.abs(dy) >= Companion.hero.speed * this.trail.length) {
                    this.x = this.trail[0][0];
                    this.y = this.trail[0][1];
                    // Facing follows the larger axis of the gap: 6 left, 7 right, 5 up, 4 down,
                    // the same sequences the hero walks with. An equal gap on both axes keeps the
                    // current sequence.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0) {
                            this.setFrameSequence(6, false);
                        }
                        else if (dx > 0) {
                            this.setFrameSequence(7, false);
                        }
                    }
                    if (Math.abs(dx) < Math.abs(dy)) {
                        if (dy < 0) {
                            this.setFrameSequence(5, false);
                        }
                        else if (dy > 0) {
                            this.setFrameSequence(4, false);
                        }

                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Builds a new object with the source's type, sprite, frame, flips, position, hitbox and a new
     * array holding its script parameters. The sprite object is shared rather than duplicated. id,
     * world, speed, layer and the animation counters keep their defaults, and consumed is cleared.
     */
    public Companion cloneSprite(Companion source) {
        Companion copy = new Companion();
        copy.type = source.type;
        copy.sprite = source.sprite;
        copy.frame = source.frame;
        copy.flipX = source.flipX;
        copy.flipY = source.flipY;
        copy.consumed = false;
        copy.x = source.x;
        copy.y = source.y;
        copy.hitX1 = source.hitX1;
        copy.hitY1 = source.hitY1;
        copy.hitX2 = source.hitX2;
        copy.hitY2 = source.hitY2;
        copy.scriptParams = new short[source.scriptParams.length];
        GameUtil.copyArray(source.scriptParams, 0, copy.scriptParams, 0, source.scriptParams.length);
        return copy;
    }

    /**
     * Releases the sprite and drops both short arrays. The object must not be drawn or animated
     * afterwards, since both read sprite.
     */
    public void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        this.scriptParams = null;
        this.auxTiles = null;

    }

    /**
     * Switches to sequence seq and rewinds to its first cell. Without force, asking for the
     * current sequence does nothing, so per-tick calls leave a running animation alone. The
     * comparison uses seq before a negative value is flipped. previousFrame keeps the sequence
     * being replaced.
     */
    public void setFrameSequence(int seq, boolean force) {
        if (!force && this.frame == seq) {
            return;
        }
        // A negative sequence plays the animation mirrored
        if (seq < 0) {
            seq = -seq;
            this.mirrored = !this.flipX;
        }
        else {
            // flipX from the record sets the default facing, and a negative seq inverts it.
            this.mirrored = this.flipX;
        }
        this.previousFrame = this.frame;
        this.frame = seq;
        this.frameIndex = 0;
        // The sequence must hold at least one entry, because its first cell is read at once.
        this.frameCell = sprite.frameData[this.frame][0] & 0x3FF;
        this.frameTicks = 0;
        this.animationFinished = false;
    }

    public boolean isFinished() {
        return this.animationFinished;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    /**
     * Counts ticks on the current cell and steps to the next cell when the count reaches that
     * cell's duration. Past the last cell it marks the sequence finished, then wraps to the start
     * when looping or holds the last cell otherwise. A frame beyond the end of sprite.frameData is
     * ignored.
     */
    public void advanceAnimation() {
        if (this.frame >= sprite.frameData.length) {
            return;
        }
        if (this.frameIndex >= sprite.frameData[this.frame].length) {
            // Pulls frameIndex back inside the current sequence if it points past the end.
            this.frameIndex = sprite.frameData[this.frame].length - 1;
        }
        // Example: entry 0x0C05 shows cell 0x0C05 & 0x3FF = 5 for (0x0C05 & 0xFFFF) >> 10 = 3
        // ticks. A duration of 0 or 1 steps on every tick.
        ++this.frameTicks;
        // The upper bits of each frame entry hold its duration in ticks
        if (this.frameTicks < ((sprite.frameData[this.frame][this.frameIndex] & 0xFFFF) >> 10)) {
            return;
        }
        ++this.frameIndex;
        if (this.frameIndex >= sprite.frameData[this.frame].length) {
            // Type 23 never loops, so an opening chest stays on its last cell.
            if (this.type == 23) {
                this.looping = false;
            }
            this.animationFinished = true;
            if (this.looping) {
                this.frameIndex = 0;
            }
            else {
                this.frameIndex = sprite.frameData[this.frame].length - 1;
            }
        }
        this.frameCell = sprite.frameData[this.frame][this.frameIndex] & 0x3FF;
        this.frameTicks = 0;
    }

    /**
     * In state 3, the hero adds its velocity and is clamped inside the map, followers run
     * updateAi, and every other object saves prevX and prevY and adds its velocity. Outside state
     * 3, only chasing objects move, stepping toward GameContext.targetX and targetY.
     */
    public void updateMovement() {
        if (GameContext.currentState == 3) {
            if (this == hero) {
                this.x += this.vx;
                this.y += this.vy;
                // Keeps the whole hitbox inside the map. With hitX1 -8, hitX2 8 and a map 320
                // pixels wide, x stays between 8 and 312.
                this.x = GameUtil.clamp(this.x, 0 - this.hitX1, this.world.map.pixelWidth - this.hitX2);
                this.y = GameUtil.clamp(this.y, 0 - this.hitY1, this.world.map.pixelHeight - this.hitY2);
            }
            else if (this.followTarget != null) {
                this.updateAi();
            }
            else {
                this.prevX = this.x;
                this.prevY = this.y;
                this.x += this.vx;
                this.y += this.vy;
            }
        }
        else if (this.chasing) {
            this.prevX = this.x;
            this.prevY = this.y;
            // When the remaining distance is smaller than one step, the object lands exactly on
            // the target and that axis is zeroed; stepChase ends the chase once both axes are
            // zero. The velocity's sign must already point at the target, because only its size is
            // compared.
            if (Math.abs(this.x - GameContext.targetX) < Math.abs(this.vx)) {
                this.x = GameContext.targetX;
                this.vx = 0;
            }
            else {
                this.x += this.vx;
            }
            if (Math.abs(this.y - GameContext.targetY) < Math.abs(this.vy)) {
                this.y = GameContext.targetY;
                this.vy = 0;
            }
            else {
                this.y += this.vy;
            }
        }
    }

    /**
     * Draws the current cell at the object's position relative to the camera. It uses mirrored
     * rather than flipX, so sequences started with a negative value appear reversed.
     */
    public void draw(GameCanvas2 canvas, int cameraX, int cameraY) {
        int drawX = this.x - cameraX;
        int drawY = this.y - cameraY;
        // Types 1 and 2 are not drawn while inCutscene is set.
        if (inCutscene && (this.type == 1 || this.type == 2)) {
            return;
        }
        this.sprite.draw(canvas, drawX, drawY, this.mirrored, this.flipY, this.frameCell);
    }

    /**
     * A chasing object only runs stepChase. The type 20 trigger re-arms after its animation ends,
     * whatever the state. Everything else runs only in state 3 and dispatches by type: hero
     * collision and input, transition scripts for types 56 to 85, patrolling for 3, warps for 18,
     * chests for 23 and pickups for 19.
     */
    public void tick() {
        if (this.chasing) {
            this.stepChase();
            return;
        }
        if (this.type == 20) {
            this.resetFinishedAnimation();
        }
        if (GameContext.currentState != 3) {
            return;
        }
        // Cleared on every state 3 tick before any script runs.
        Companion.pendingObject = -1;
        if (this == hero) {
            this.updateHero();
        }
        else if (this.type >= 56 && this.type <= 85) {
            this.runTransitionScript();
        }
        else {
            switch (this.type) {
                case 3: {
                    this.wander();
                    break;
                }
                case 18: {
                    this.runWarpScript();
                    break;
                }
                case 23: {
                    this.runInteractScript();
                    break;
                }
                case 19: {
                    this.runPickupScript();
                    break;
                }
            }
        }
    }


    /**
     * While the hero overlaps this object, frame selects a mode and scriptParams supplies its
     * values; ScriptEngine.scriptData is read as a variable table. Modes 0 and 3 start script
     * params[0] when variable params[1] equals params[2]; mode 1 when it is at least params[2];
     * mode 7 when it is below; mode 6 always. Every start enters state 9 and sets eventFired.
     * Layers are ignored for this type's overlap test.
     */
    private void runPickupScript() {
        if (overlaps(this, hero)) {
            switch (this.frame) {
                case 0: {
                    if (ScriptEngine.scriptData[this.scriptParams[1]] == this.scriptParams[2]) {
                        ScriptEngine.startScript(this.scriptParams[0]);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
                case 1: {
                    if (ScriptEngine.scriptData[this.scriptParams[1]] >= this.scriptParams[2]) {
                        ScriptEngine.startScript(this.scriptParams[0]);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
                case 2: {
                    if (ScriptEngine.scriptData[this.scriptParams[4]] == this.scriptParams[5]) {
                        // Mode 2 changes the map when variable params[4] equals params[5].
                        // params[0] is the map, params[1] and params[2] give the spawn, and
                        // params[3] == 1 sets entryFlip. The rewardId script then runs.
                        this.world.transition = true;
                        this.world.map.entryFlip = (this.scriptParams[3] == 1);
                        this.world.mapId = this.scriptParams[0];
                        this.world.spawnX = this.scriptParams[1];
                        // spawnY adds params[2] to the hero's frame with its low three bits
                        // cleared: frame 13 gives 8 + params[2].
                        this.world.spawnY = (hero.frame >> 3 << 3) + this.scriptParams[2];
                        ScriptEngine.startScript(Companion.rewardId);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
                case 3: {
                    if (ScriptEngine.scriptData[this.scriptParams[1]] == this.scriptParams[2]) {
                        ScriptEngine.startScript(this.scriptParams[0]);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
                case 4: {
                    // Mode 4 shows the trigger above this object and sets the state from
                    // GameUtil.stateTable on every overlapping tick. Key 256 then chooses between
                    // a map change and one of two dialogs.
                    this.activateTrigger(3);
                    GameContext.instance.setState(GameUtil.stateTable[this.scriptParams[4]]);
                    if (GameCanvas2.isKeyPressed(256)) {
                        // The map change needs variable params[4] above 0 and the first unit at
                        // level params[5] or higher. A level that is too low starts the
                        // dialogNeedLevel script first; dialogFull runs only when the level
                        // suffices but the variable is 0 or below.
                        if (ScriptEngine.scriptData[this.scriptParams[4]] > 0 && Inventory.instance.units[0].level >= this.scriptParams[5]) {
                            this.world.transition = true;
                            this.world.map.entryFlip = (this.scriptParams[3] == 1);
                            this.world.mapId = this.scriptParams[0];
                            this.world.spawnX = this.scriptParams[1];
                            this.world.spawnY = (hero.frame >> 3 << 3) + this.scriptParams[2];
                            ScriptEngine.startScript(Companion.rewardId);
                            GameContext.instance.setState(9);
                            Companion.eventFired = true;
                        }
                        else if (Inventory.instance.units[0].level < this.scriptParams[5]) {
                            Companion.needValue = this.scriptParams[5];
                            ScriptEngine.startScript(Companion.dialogNeedLevel);
                            GameContext.instance.setState(9);
                            Companion.eventFired = true;
                        }
                        else {
                            ScriptEngine.startScript(Companion.dialogFull);
                            GameContext.instance.setState(9);
                            Companion.eventFired = true;
                        }
                    }
                    break;
                }
                case 5: {
                    // Works like mode 2, but tests variable params[5] against params[6] and starts
                    // script params[4] instead of rewardId.
                    if (ScriptEngine.scriptData[this.scriptParams[5]] == this.scriptParams[6]) {
                        this.world.transition = true;
                        this.world.map.entryFlip = (this.scriptParams[3] == 1);
                        this.world.mapId = this.scriptParams[0];
                        this.world.spawnX = this.scriptParams[1];
                        this.world.spawnY = (hero.frame >> 3 << 3) + this.scriptParams[2];
                        ScriptEngine.startScript(this.scriptParams[4]);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
                case 6: {
                    ScriptEngine.startScript(this.scriptParams[0]);
                    GameContext.instance.setState(9);
                    Companion.eventFired = true;
                    break;
                }
                case 7: {
                    if (ScriptEngine.scriptData[this.scriptParams[1]] < this.scriptParams[2]) {
                        ScriptEngine.startScript(this.scriptParams[0]);
                        GameContext.instance.setState(9);
                        Companion.eventFired = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Re-arms the trigger object after its animation ends, so the next activateTrigger can start
     * it again.
     */
    private void resetFinishedAnimation() {
        if (this.animationFinished) {
            this.consumed = false;
            this.looping = true;
        }
    }

    /**
     * Fires when the hero overlaps this object, presses key 256 and last walked in a direction
     * that matches where it stands inside the object. A match sets this object's frame to a value
     * from 0 to 3 and sets moveHint. The parameter count then picks the action: one runs a script,
     * two warps, three warps and runs a script. With any other count, only the frame and moveHint
     * change.
     */
    private void runTransitionScript() {
        // Reset at the start of every run, so a value set here lasts only until the next run of a
        // transition or chest object.
        Companion.moveHint = 0;
        if (inCutscene) {
            return;
        }
        if (!overlaps(this, hero)) {
            return;
        }

        // Absolute hitbox edges of both objects, used by the approach tests below.
        int heroLeft = hero.x + hero.hitX1;
        int heroTop = hero.y + hero.hitY1;
        int heroRight = hero.x + hero.hitX2;
        int heroBottom = hero.y + hero.hitY2;
        int selfLeft = this.x + this.hitX1;
        int selfTop = this.y + this.hitY1;
        int selfRight = this.x + this.hitX2;
        int selfBottom = this.y + this.hitY2;

        // The trigger appears above this object as soon as the hero overlaps it, before any key is
        // pressed.
        activateTrigger(3);
        if (!GameCanvas2.isKeyPressed(256)) {
            return;
        }

        // Approach tests: walking up (1) needs heroBottom at most selfBottom + 10, down (2) needs
        // heroTop at most selfTop, right (3) needs heroRight at most selfRight, left (4) needs
        // heroLeft at least selfLeft. Example: with selfBottom 100, a hero walking up passes at
        // heroBottom 110 and fails at 111.
        switch (Companion.pendingDirection) {
            case 1: {
                if (heroBottom > selfBottom + 10) {
                    break;
                }

                // Entry while walking up sets frame 1 and moveHint 2, so a held down key is
                // ignored by updateHeroInput until the next reset.
                this.frame = 1;
                Companion.moveHint = 2;
                // With one parameter, only script params[0] runs and the state becomes 9; the map
                // does not change.
                if (this.scriptParams.length == 1) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    ScriptEngine.startScript(this.scriptParams[0]);
                    GameContext.instance.setState(9);
                }

                // With two parameters, the warp goes to map params[0] at entry params[1], then
                // enters state 8 and screen 3.
                if (this.scriptParams.length == 2) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                }

                // With three parameters, the same warp is followed by script params[2] with
                // ScriptEngine.defaultScript set to 8, and the final state is 9 instead of 8.
                if (this.scriptParams.length == 3) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                    ScriptEngine.defaultScript = 8;
                    ScriptEngine.startScript(this.scriptParams[2]);
                    GameContext.instance.setState(9);
                }
                break;
            }
            case 2: {
                if (heroTop > selfTop) {
                    break;
                }

                // Entry while walking down sets moveHint 1 and frame 0; the actions by parameter
                // count match the upward case.
                Companion.moveHint = 1;
                this.frame = 0;
                if (this.scriptParams.length == 1) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    ScriptEngine.startScript(this.scriptParams[0]);
                    GameContext.instance.setState(9);
                }

                if (this.scriptParams.length == 2) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                }

                if (this.scriptParams.length == 3) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                    ScriptEngine.defaultScript = 8;
                    ScriptEngine.startScript(this.scriptParams[2]);
                    GameContext.instance.setState(9);
                }
                break;
            }
            case 3: {
                if (heroRight > selfRight) {
                    break;
                }


                // Entry while walking right sets moveHint 3 and frame 2; the actions by parameter
                // count match the upward case.
                Companion.moveHint = 3;
                this.frame = 2;
                if (this.scriptParams.length == 1) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    ScriptEngine.startScript(this.scriptParams[0]);
                    GameContext.instance.setState(9);
                }

                if (this.scriptParams.length == 2) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                }

                if (this.scriptParams.length == 3) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                    ScriptEngine.defaultScript = 8;
                    ScriptEngine.startScript(this.scriptParams[2]);
                    GameContext.instance.setState(9);
                }
                break;
            }
            case 4: {
                if (heroLeft < selfLeft) {
                    break;
                }

                // Entry while walking left sets moveHint 4 and frame 3; the actions by parameter
                // count match the upward case.
                Companion.moveHint = 4;
                this.frame = 3;
                if (this.scriptParams.length == 1) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    ScriptEngine.startScript(this.scriptParams[0]);
                    GameContext.instance.setState(9);
                }

                if (this.scriptParams.length == 2) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                }

                if (this.scriptParams.length == 3) {
                    switch (Companion.pendingDirection) {
                        case 1: {
                            if (heroBottom > selfBottom + 10) {
                                break;
                            }
                            this.frame = 1;
                            Companion.moveHint = 2;
                            break;
                        }
                        case 2: {
                            if (heroTop > selfTop) {
                                break;
                            }
                            Companion.moveHint = 1;
                            this.frame = 0;
                            break;
                        }
                        case 3: {
                            if (heroRight > selfRight) {
                                break;
                            }
                            Companion.moveHint = 3;
                            this.frame = 2;
                            break;
                        }
                        case 4: {
                            if (heroLeft < selfLeft) {
                                break;
                            }
                            Companion.moveHint = 4;
                            this.frame = 3;
                            break;
                        }
                    }
                    GameContext.warpMapId = this.scriptParams[0];
                    GameContext.warpEntry = this.scriptParams[1];
                    GameContext.instance.setState(8);
                    GameContext.instance.setScreen(3, true);
                    ScriptEngine.defaultScript = 8;
                    ScriptEngine.startScript(this.scriptParams[2]);
                    GameContext.instance.setState(9);
                }
                break;
            }
        }
    }

    /**
     * Chest behaviour for type 23 while the hero overlaps it. On a closed chest, the trigger
     * appears above the hero, and key 256 either calls GameContext.isSeen(2), when params[1] is
     * nonzero and achievement 2 is not set, or grants the contents and opens the chest. An open
     * chest answers the key with a fixed title. Both key paths end in state 17.
     */
    private void runInteractScript() {
        Companion.moveHint = 0;
        if (!overlaps(this, hero)) {
            return;
        }
        // Even frames are closed boxes, odd frames are already opened
        if (this.frame % 2 == 0) {
            hero.activateTrigger(1);
            if (GameCanvas2.isKeyPressed(256)) {
                if (this.scriptParams[1] != 0 && !GameContext.achievements[2]) {
                    GameContext.isSeen(2);
                }
                else {
                    // params[0] == 0 adds item params[2] and names it from equipNames; any other
                    // value adds flag params[2] and uses equipDescriptions.
                    if (this.scriptParams[0] == 0) {
                        Inventory.instance.addItem(this.scriptParams[2]);
                        Companion.lastMessage = GameContext.equipNames[this.scriptParams[2]];
                    }
                    else {
                        Inventory.instance.addFlag(this.scriptParams[2]);
                        Companion.lastMessage = GameContext.equipDescriptions[this.scriptParams[2]];
                    }
                    StringBuffer buf = new StringBuffer();
                    buf.append("获取");
                    buf.append(Companion.lastMessage);
                    // The title is a fixed prefix followed by lastMessage.
                    GameContext.instance.showTitle(buf.toString(), 2, 10);
                    GameContext.instance.setState(17);
                    // Moves to the odd, opened sequence and sets bit params[3] in the map's
                    // flagBits, which readFrom reads so that the chest loads already open next
                    // time.
                    this.setFrameSequence(this.frame + 1, false);
                    GameStats.flagBits[this.world.mapId] |= (1 << this.scriptParams[3]);
                }
            }
        }
        else if (GameCanvas2.isKeyPressed(256)) {
            GameContext.instance.showTitle("箱内空无一物", 0, 20);
            GameContext.instance.setState(17);
        }

    }

    /**
     * Type 18 warp, taken as soon as the hero overlaps it, with no key needed. With six parameters
     * and the first unit's level below params[4], it runs script params[5] and stays on the map.
     * Otherwise it writes map params[0] to both world and GameContext, the spawn from params[1]
     * and params[2], and entryFlip from params[3] == 1, then raises sceneChanged. At least four
     * parameters are read.
     */
    private void runWarpScript() {
        if (!overlaps(this, hero)) {
            return;
        }
        if (this.scriptParams.length == 6 && Inventory.instance.units[0].level < this.scriptParams[4]) {
            ScriptEngine.startScript(this.scriptParams[5]);
            GameContext.instance.setState(9);
            return;
        }
        this.world.transition = true;
        this.world.map.entryFlip = (this.scriptParams[3] == 1);
        GameContext.mapId = this.world.mapId = this.scriptParams[0];
        this.world.spawnX = this.scriptParams[1];
        this.world.spawnY = this.scriptParams[2];
        Companion.sceneChanged = true;
    }

    /**
     * Waits until updateMovement has zeroed both velocity axes, which happens on arrival at the
     * chase target. Then the object stops chasing and forces its idle sequence frame % 4. If no
     * object in world.objects is still chasing, it sets GameContext.moveState to 0. prevX and
     * prevY are saved on every call.
     */
    private void stepChase() {
        this.prevX = this.x;
        this.prevY = this.y;
        if (this.vx != 0 || this.vy != 0) {
            return;
        }
        this.chasing = false;
        this.setFrameSequence(this.frame % 4, true);
        // chasing was cleared just before this check, so this object does not count itself.
        if (this.noneChasing()) {
            GameContext.moveState = 0;
        }
    }

    /**
     * True when none of the first world.objectCount entries of world.objects is chasing, and also
     * when that count is 0.
     */
    public boolean noneChasing() {
        for (int i = 0; i < this.world.objectCount; ++i) {
            if (this.world.objects[i].chasing) {
                return false;
            }
        }
        return true;
    }

    /**
     * A frozen or sleeping object stops and counts idle ticks, waking after 400. An awake object
     * is clamped to its range, pushed out of tiles, then checked against the hero. An overlap
     * starts an encounter; a hero inside the ahead box makes the object close in; otherwise it
     * patrols and reverses at the ends of its range.
     */
    private void wander() {
        if (Companion.inCutscene) {
            this.vx = 0;
            this.vy = 0;
            ++this.idleTicks;
            return;
        }
        if (!this.awake) {
            this.vx = 0;
            this.vy = 0;
            ++this.idleTicks;
            if (this.idleTicks >= 400) {
                this.awake = true;
            }
            return;
        }
        if (!this.stationary) {
            // Clamping makes the position land exactly on an end of the range, and the equality
            // test below relies on this to reverse direction.
            this.x = GameUtil.clamp(this.x, this.wanderMinX, this.wanderMaxX);
            this.y = GameUtil.clamp(this.y, this.wanderMinY, this.wanderMaxY);
        }
        this.resolveTileCollision();
        // An object with no parameters cannot start an encounter, and once one has started, no
        // type 3 object starts another while stepTriggered stays set.
        if (!Companion.stepTriggered && this.awake && overlaps(this, hero) && this.scriptParams.length >= 1) {
            Companion.stepTriggered = true;
            this.idleTicks = 0;
            this.awake = false;
            // GameUtil.randomRange over the parameter indices picks which parameter becomes
            // GameContext.instance.count.
            final int index = GameUtil.randomRange(0, this.scriptParams.length - 1);
            GameContext.instance.count = this.scriptParams[index];
        }
        else if (this.touches(hero)) {
            // The box grows and the speed rises only on the first tick of an approach, so repeated
            // ticks do not keep enlarging the box.
            if (!this.stationary) {
                this.stationary = true;
                this.scaleUp();
                this.speed = 6;
            }
            // The velocity is re-aimed every tick at the hero's current position.
            this.setVelocityTowards(this.x - hero.x, this.y - hero.y);
        }
        else {
            // Leaving the approach shrinks the box back and drops the speed to 2 before picking a
            // new range, because pickWanderRange multiplies speed into the velocity.
            if (this.stationary) {
                this.stationary = false;
                this.scaleDown();
                this.speed = 2;
                this.pickWanderRange();
            }
            // On a horizontal range only x is checked, and vy is 0; the vertical case mirrors
            // this.
            if (this.wanderHorizontal) {
                if (this.x == this.wanderMinX || this.x == this.wanderMaxX) {
                    this.vx *= -1;
                }
                return;
            }
            if (this.y == this.wanderMinY || this.y == this.wanderMaxY) {
                this.vy *= -1;
            }
        }
    }

    /**
     * Chooses an axis and a half-width from GameUtil.randomRange(2, 40), centres the range on the
     * current position and starts moving at speed in a random direction along that axis. The other
     * axis gets zero width, so the clamp in wander pins it. Example: x 100 and half-width 10 give
     * a range from 90 to 110.
     */
    private void pickWanderRange() {
        this.wanderHorizontal = (GameUtil.randomRange(0, 1) == 0);
        final int range = GameUtil.randomRange(2, 40);
        if (this.wanderHorizontal) {
            this.wanderMinX = this.x - range;
            this.wanderMaxX = this.x + range;
            this.wanderMinY = (this.wanderMaxY = this.y);
            this.vx = ((GameUtil.randomRange(0, 1) == 0) ? 1 : -1) * this.speed;
            this.vy = 0;
        }
        else {
            this.wanderMinY = this.y - range;
            this.wanderMaxY = this.y + range;
            this.wanderMinX = (this.wanderMaxX = this.x);
            this.vy = ((GameUtil.randomRange(0, 1) == 0) ? 1 : -1) * this.speed;
            this.vx = 0;
        }
    }

    /**
     * Takes the offset from the hero to this object and splits speed between the axes in
     * proportion to that offset, pointing toward the hero. Example: speed 6, dx 30, dy -10 give
     * speedX = 6 * 30 / 40 = 4 and speedY = 2, so vx = -4 and vy = 2. With a zero offset, both
     * axes get the full speed, positive.
     */
    private void setVelocityTowards(final int dx, final int dy) {
        final int absX = Math.abs(dx);
        final int absY = Math.abs(dy);
        int speedX = this.speed;
        int speedY = this.speed;
        if (absX != 0 || absY != 0) {
            speedX = this.speed * absX / (absX + absY);
            speedY = this.speed - speedX;
        }
        // A positive offset means this object is to the right of or below the hero, so the
        // velocity on that axis is negative.
        this.vx = ((dx > 0) ? -1 : 1) * speedX;
        this.vy = ((dy > 0) ? -1 : 1) * speedY;
    }

    /**
     * Tests the two hitboxes in world coordinates. Objects on different layers never overlap
     * unless first is type 18 or 19, so the argument order matters: warps and pickups reach the
     * hero on any layer.
     */
    private boolean overlaps(final Companion first, final Companion second) {
        if (first.collisionLayer != second.collisionLayer && first.type != 18 && first.type != 19) {
            return false;
        }
        return GameUtil.rectsOverlap(second.x + second.hitX1, second.y + second.hitY1, second.x + second.hitX2, second.y + second.hitY2, first.x + first.hitX1, first.y + first.hitY1, first.x + first.hitX2, first.y + first.hitY2);
    }

    /**
     * Grows the ahead box by 3/2 using integer division, so 32 becomes 48 and -32 becomes -48.
     * scaleDown restores these values exactly, while a value such as 33 goes to 49 and then back
     * to 32.
     */
    private void scaleUp() {
        this.aheadLeft *= 3;
        this.aheadTop *= 3;
        this.aheadRight *= 3;
        this.aheadBottom *= 3;
        this.aheadLeft /= 2;
        this.aheadTop /= 2;
        this.aheadRight /= 2;
        this.aheadBottom /= 2;
    }

    /**
     * Shrinks the ahead box by 2/3, undoing scaleUp for values that divide evenly: 48 * 2 / 3 =
     * 32.
     */
    private void scaleDown() {
        this.aheadLeft *= 2;
        this.aheadTop *= 2;
        this.aheadRight *= 2;
        this.aheadBottom *= 2;
        this.aheadLeft /= 3;
        this.aheadTop /= 3;
        this.aheadRight /= 3;
        this.aheadBottom /= 3;
    }

    /**
     * Tests this object's ahead box, not its hitbox, against the other object's hitbox, on the
     * same layer only. For type 3 objects this box is the range at which the hero is noticed.
     */
    private boolean touches(final Companion other) {
        return this.collisionLayer == other.collisionLayer && GameUtil.rectsOverlap(this.x + this.aheadLeft, this.y + this.aheadTop, this.x + this.aheadRight, this.y + this.aheadBottom, other.x + other.hitX1, other.y + other.hitY1, other.x + other.hitX2, other.y + other.hitY2);
    }

    /**
     * Collision runs before input clears the velocity, so it still sees the velocity that produced
     * the current position.
     */
    private void updateHero() {
        this.updateTerrain();
        this.updateHeroInput();
    }

    /**
     * When GameContext.eventFired is set, a GameUtil.randomRange(0, 99) roll below 2 picks an
     * entry from randomTable[0]. An entry of -1 means no encounter and resets count to 0; any
     * other value raises stepTriggered, with count holding that value. It is called on each
     * walking tick outside layer 8.
     */
    private void maybeRandomEncounter() {
        if (GameContext.eventFired && GameUtil.randomRange(0, 99) < 2) {
            GameContext.instance.count = this.pickRandomEvent();
            if (GameContext.instance.count != -1) {
                Companion.stepTriggered = true;
            }
            else {
                GameContext.instance.count = 0;
            }
        }
    }

    /**
     * Returns the entry at a random index of GameUtil.randomTable[0].
     */
    private int pickRandomEvent() {
        final int table = 0;
        final int length = GameUtil.randomTable[table].length;
        return GameUtil.randomTable[table][GameUtil.randomRange(0, length - 1)];
    }

    /**
     * Velocity is cleared first, so the hero moves only on ticks when a direction key is pressed
     * or held. Keys are checked in the order up (1), down (16), left (64), right (4), and the
     * first match wins. The inCutscene branch walks with sequences 8 to 11 and leaves
     * pendingDirection alone; the normal branch uses 4 to 7, records pendingDirection and honours
     * moveHint for held keys.
     */
    private void updateHeroInput() {
        this.vx = 0;
        this.vy = 0;
        if (Companion.inCutscene) {
            if (GameContext.currentState != 3) {
                return;
            }
            if (GameCanvas2.isKeyPressed(1) || GameCanvas2.isKeyHeld(1)) {
                this.vx = 0;
                this.vy = -this.speed;
                this.looping = true;
                // On layer 8 the velocity still applies, but the walking sequence and the
                // encounter roll are skipped.
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(9, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(16) || GameCanvas2.isKeyHeld(16)) {
                this.vx = 0;
                this.vy = this.speed;
                this.looping = true;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(8, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(64) || GameCanvas2.isKeyHeld(64)) {
                this.vy = 0;
                this.vx = -this.speed;
                this.looping = true;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(10, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(4) || GameCanvas2.isKeyHeld(4)) {
                this.vy = 0;
                this.vx = this.speed;
                this.looping = true;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(11, false);
                    this.maybeRandomEncounter();
                }
            }
            else {
                // The idle sequence keeps the block of eight and the direction within it: frame 13
                // becomes 8 + 13 % 4 = 9, and frame 6 becomes 2.
                this.setFrameSequence((this.frame >> 3 << 3) + this.frame % 4, false);
                if (GameCanvas2.isKeyPressed(8)) {
                    // Key 8 shows a title and enters state 17 when GameUtil.rectsOverlapTile
                    // reports the blocked tile for this map. Otherwise, when achievement 0 is not
                    // set and dialogs are disabled, it prints a line to standard output and shows
                    // another title.
                    if (GameUtil.rectsOverlapTile(this.world.mapId, GameUtil.blockedTile)) {
                        GameContext.instance.showTitle("此地不能飞行", 0, 20);
                        GameContext.instance.setState(3);
                        GameContext.instance.setState(17);
                    }
                    else if (!GameContext.achievements[0] && !GameContext.dialogEnabled) {
                        System.out.println("Gameui.gotoFee(Gameui.FEE_FLYING)-aaaaaaaaaaa");
                        GameContext.instance.showTitle("试用结束\n请在商城购买穿云覆雨", 0, 20);
                        GameContext.instance.setState(3);
                        GameContext.instance.setState(17);
                    }
                }
            }
        }
        else {
            if (GameContext.currentState != 3) {
                return;
            }
            // A fresh press always moves the hero; a held key is ignored while moveHint names that
            // direction.
            if (GameCanvas2.isKeyPressed(1) || (GameCanvas2.isKeyHeld(1) && Companion.moveHint != 1)) {
                this.vx = 0;
                this.vy = -this.speed;
                this.looping = true;
                Companion.pendingDirection = 1;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(5, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(16) || (GameCanvas2.isKeyHeld(16) && Companion.moveHint != 2)) {
                this.vx = 0;
                this.vy = this.speed;
                this.looping = true;
                Companion.pendingDirection = 2;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(4, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(64) || (GameCanvas2.isKeyHeld(64) && Companion.moveHint != 4)) {
                this.vy = 0;
                this.vx = -this.speed;
                this.looping = true;
                Companion.pendingDirection = 4;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(6, false);
                    this.maybeRandomEncounter();
                }
            }
            else if (GameCanvas2.isKeyPressed(4) || (GameCanvas2.isKeyHeld(4) && Companion.moveHint != 3)) {
                this.vy = 0;
                this.vx = this.speed;
                this.looping = true;
                Companion.pendingDirection = 3;
                if (this.collisionLayer != 8) {
                    this.setFrameSequence(7, false);
                    this.maybeRandomEncounter();

                }
            }
            else {
                this.setFrameSequence((this.frame >> 3 << 3) + this.frame % 4, false);
                if (GameCanvas2.isKeyPressed(8)) {
                    if (GameUtil.rectsOverlapTile(this.world.mapId, GameUtil.blockedTile)) {
                        GameContext.instance.showTitle("此地不能飞行", 0, 20);
                        GameContext.instance.setState(3);
                        GameContext.instance.setState(17);
                    }
                    else if (!GameContext.achievements[0] && !GameContext.dialogEnabled) {
                        System.out.println("Gameui.gotoFee(Gameui.FEE_FLYING)-bbbbbbbbbbb");
                        GameContext.instance.showTitle("试用结束\n请在商城购买穿云覆雨", 0, 20);
                        GameContext.instance.setState(3);
                        GameContext.instance.setState(17);
                    }
                }
            }
        }
    }

    /**
     * Moves the object back to layer 0, where it meets other layer 0 objects and the layer 0 tile
     * values apply.
     */
    public void resetCollisionLayer() {
        this.collisionLayer = 0;
    }

    /**
     * Finds the tiles under the hitbox, pushes the object back out along each axis it is moving
     * on, and records the blocked sides in collisionFlags. It may then nudge the object by speed
     * along the other axis so it can slide past a corner, with at most one nudge per call. Layer 8
     * skips all of this, and while inCutscene is set, scanWaterTiles runs instead.
     */
    private void resolveTileCollision() {
        this.collisionFlags = 0;
        if (Companion.inCutscene) {
            this.scanWaterTiles();
            return;
        }
        if (this.collisionLayer == 8) {
            return;
        }
        final int left = this.x + this.hitX1;
        final int right = this.x + this.hitX2;
        final int top = this.y + this.hitY1;
        final int bottom = this.y + this.hitY2;
        // Example: a tile width of 16 and a left edge at 35 give column 2. The clamps map edges
        // outside the map onto the border cells.
        final int leftCol = left / this.world.map.tileWidth;
        final int topRow = top / this.world.map.tileHeight;
        final int rightCol = right / this.world.map.tileWidth;
        final int bottomRow = bottom / this.world.map.tileHeight;
        final int minCol = GameUtil.clamp(leftCol, 0, this.world.map.cols - 1);
        final int maxCol = GameUtil.clamp(rightCol, 0, this.world.map.cols - 1);
        final int minRow = GameUtil.clamp(topRow, 0, this.world.map.rows - 1);
        final int maxRow = GameUtil.clamp(bottomRow, 0, this.world.map.rows - 1);
        // Push the object out of blocking tiles and record which sides were hit
        for (int col = minCol; col <= maxCol; ++col) {
            for (int row = minRow; row <= maxRow; ++row) {
                final byte tile = this.world.map.tiles[row * this.world.map.cols + col];
                // Any nonzero tile counts as blocking in this test.
                if (tile != 0 || tile == 2 || (this.collisionLayer == 0 && tile == 9) || (this.collisionLayer == 2 && tile == 8)) {
                    // Only the leading edge in the direction of motion is pushed. Moving left
                    // against column 2 with tile width 16 and hitX1 -8 gives x = 3 * 16 + 8 = 56,
                    // which puts the left edge at 48.
                    if (col == minCol && this.vx < 0) {
                        this.x = (col + 1) * this.world.map.tileWidth - this.hitX1;
                        this.collisionFlags |= 0x4;
                    }
                    if (col == maxCol && this.vx > 0) {
                        // Moving right leaves the right edge one pixel before the blocked column's
                        // first pixel.
                        this.x = col * this.world.map.tileWidth - this.hitX2 - 1;
                        this.collisionFlags |= 0x8;
                    }
                    if (row == minRow && this.vy < 0) {
                        this.y = (row + 1) * this.world.map.tileHeight - this.hitY1;
                        this.collisionFlags |= 0x1;
                    }
                    if (row == maxRow && this.vy > 0) {
                        this.y = row * this.world.map.tileHeight - this.hitY2 - 1;
                        this.collisionFlags |= 0x2;
                    }
                }
            }
        }
        // Slide around corners when a blocked side has an open or sloped corner tile
        byte b;
        // Blocked on the left: if the top-left tile is -1, or is 0 or 6 on layer 0, or is 9 on
        // layer 2, the object moves up by speed. Otherwise the bottom-left tile, with 0 or 8 on
        // layer 0, moves it down. The other three sides follow the same pattern with their own
        // corner tiles and values.
        if ((this.collisionFlags & 0x4) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 6) || (this.collisionLayer == 2 && b == 9)) {
                this.y -= this.speed;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                this.y += this.speed;
                return;
            }
        }
        if ((this.collisionFlags & 0x8) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 5) || (this.collisionLayer == 2 && b == 9)) {
                this.y -= this.speed;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 7) || (this.collisionLayer == 2 && b == 9)) {
                this.y += this.speed;
                return;
            }
        }
        // Blocked above: the top-left corner steers left on value 7, and the top-right corner
        // steers right on value 8.
        if ((this.collisionFlags & 0x1) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 7) || (this.collisionLayer == 2 && b == 9)) {
                this.x -= this.speed;
                return;
            }
            b = this.world.map.tiles[minRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                this.x += this.speed;
                return;
            }
        }
        if ((this.collisionFlags & 0x2) != 0x0) {
            b = this.world.map.tiles[maxRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 5) || (this.collisionLayer == 2 && b == 9)) {
                this.x -= this.speed;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 0) || (this.collisionLayer == 0 && b == 6) || (this.collisionLayer == 2 && b == 9)) {
                this.x += this.speed;
                return;
            }
        }
    }

    /**
     * Used in place of tile collision while inCutscene is set; it never moves the object and only
     * sets wallNearby. Any tile from 4 to 7 under the hitbox sets it to true. Every tile is then
     * revisited column by column: a 0 tile clears the flag and a nonzero tile on the leading edge
     * of motion sets it, so the last such tile decides the result.
     */
    private void scanWaterTiles() {
        final int left = this.x + this.hitX1;
        final int right = this.x + this.hitX2;
        final int top = this.y + this.hitY1;
        final int bottom = this.y + this.hitY2;
        final int leftCol = left / this.world.map.tileWidth;
        final int topRow = top / this.world.map.tileHeight;
        final int rightCol = right / this.world.map.tileWidth;
        final int bottomRow = bottom / this.world.map.tileHeight;
        final int minCol = GameUtil.clamp(leftCol, 0, this.world.map.cols - 1);
        final int maxCol = GameUtil.clamp(rightCol, 0, this.world.map.cols - 1);
        final int minRow = GameUtil.clamp(topRow, 0, this.world.map.rows - 1);
        final int maxRow = GameUtil.clamp(bottomRow, 0, this.world.map.rows - 1);
        this.collisionFlags = 0;
        for (int col = minCol; col <= maxCol; ++col) {
            for (int row = minRow; row <= maxRow; ++row) {
                final byte tile = this.world.map.tiles[row * this.world.map.cols + col];
                if (tile >= 4 && tile < 8) {
                    Companion.wallNearby = true;
                    break;
                }
            }
            if (this.collisionFlags == 1) {
                break;
            }
        }
        this.collisionFlags = 0;
        for (int col = minCol; col <= maxCol; ++col) {
            for (int row = minRow; row <= maxRow; ++row) {
                final byte tile = this.world.map.tiles[row * this.world.map.cols + col];
                if (tile == 0 && tile != 2 && (this.collisionLayer != 0 || tile != 9) && (this.collisionLayer != 2 || tile != 8)) {
                    Companion.wallNearby = false;
                }
                else {
                    if (col == minCol && this.vx < 0) {
                        Companion.wallNearby = true;
                    }
                    if (col == maxCol && this.vx > 0) {
                        Companion.wallNearby = true;
                    }
                    if (row == minRow && this.vy < 0) {
                        Companion.wallNearby = true;
                    }
                    if (row == maxRow && this.vy > 0) {
                        Companion.wallNearby = true;
                    }
                }
            }
        }
        byte b;
        if ((this.collisionFlags & 0x4) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
        }
        if ((this.collisionFlags & 0x8) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
        }
        if ((this.collisionFlags & 0x1) != 0x0) {
            b = this.world.map.tiles[minRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
            b = this.world.map.tiles[minRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
        }
        if ((this.collisionFlags & 0x2) != 0x0) {
            b = this.world.map.tiles[maxRow * this.world.map.cols + minCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
                return;
            }
            b = this.world.map.tiles[maxRow * this.world.map.cols + maxCol];
            if (b == -1 || (this.collisionLayer == 0 && b == 8) || (this.collisionLayer == 2 && b == 9)) {
                Companion.wallNearby = true;
            }
        }
    }

    /**
     * Only delegates to resolveTileCollision.
     */
    private void updateTerrain() {
        this.resolveTileCollision();
    }
}
