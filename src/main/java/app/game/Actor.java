/*
 * Base game entity that keeps a position, a box size, a numbered state with per-state timers,
 * status effects and damage feedback, and draws its ground shadow, sprite parts and hit effect.
 * Movement runs in steps: clampToWorld picks moveX/moveY from the state and trims them to the map
 * edges, then resolveHorizontalHits trims them against blocking map objects and resolveTerrain
 * against the 12-pixel tile grid; the later steps read the edge flags the first one sets. The
 * actors share statics: the frame cache, the shadow images, animStep and the frame range.
 * drawSprite and drawAttack write animStep and chooseFrame reads it. Most hooks are empty for
 * subclasses to fill.
 */
package app.game;

import javax.microedition.lcdui.Image;
import app.image.ImageTools;
import app.scene.SizedSpriteGroup;
import app.scene.Sprite2;
import app.support.GameCanvas;
import app.view.ScaledImageView;
import app.game.ui.GameScreen;
import app.game.ui.MainGame;

public class Actor {

    /**
     * Override frame for body parts; chooseFrame gives parts 2, 8, 9 and 10 this frame whenever it
     * is zero or more, and values 31 to 58 apply it to a set range of parts.
     */
    public byte forcedFrame;
    public boolean active;
    public static int activeCount;
    public int health = 30;
    public int energy = 20;
    public int direction;
    public byte pattern;
    protected static final byte frameTable[] = new byte[]{
        0, 2, 2, 2, 0, 3, 3, 3, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 0
    };
    public int mass = 100;
    public int velocity = 0;
    public byte facing = 1;
    public byte mode;
    /**
     * Set on this actor by another actor's alertOther; the next attackTarget on this actor doubles
     * the damage it takes, unless the attacker is stage 4, and clears the flag either way.
     */
    private boolean enraged;
    /**
     * Category that chooses branches all through the class (1, 2/5, 3 and 4 are handled
     * separately), including which frame range, shadow size and state side effects apply.
     */
    public byte stage;
    /**
     * Horizontal centre of the box; the box spans posX - width/2 to posX + width/2 in every
     * collision test.
     */
    public int posX;
    /**
     * Bottom edge of the box; the box spans posY - height to posY.
     */
    public int posY;
    /**
     * Side code passed to snapToTiles and resolveCollision in state 2 (0 to 3), and in
     * updateJumpSpeed the value 3 gives a negative horizontal speed and any other value a positive
     * one.
     */
    public byte heading;
    /**
     * Current state, written only through setState in this class; states 3, 5, 6 and 11 block and
     * hide status effects.
     */
    public byte state;
    /**
     * Per-step movement that clampToWorld copies into moveX/moveY in states 0, 1 and 25; wallX
     * alone is used in state 2 with no vertical move.
     */
    byte restX;
    byte restY;
    byte wallX;
    byte wallY;
    /**
     * Horizontal step used by clampToWorld in states 3, 4 and 9, written by updateJumpSpeed.
     */
    private byte jumpSpeedX;
    private byte jumpCounter;
    // one bit per active status effect (bits 1 to 5)
    private byte statusMask = 0;
    /**
     * Pending displacement for the current step; each collision method can only shorten it, and
     * whatever remains is what the caller applies.
     */
    public int moveX;
    public int moveY;
    /**
     * Used only by drawMarker to shift the marker left by half this amount while heading is 2.
     */
    public int extraHeight;
    /**
     * Smallest posY the clamp allows, and also the distance that damage text, the marker and the
     * hit effect are raised above posY.
     */
    public int topBound;
    public int width;
    public int height;
    public int[] hitBox = new int[4];
    /**
     * Set to true when resolveCollision or snapToTiles shortens the move, and to false when
     * checkCollisionMove stops it against a given target.
     */
    public boolean collided;
    /**
     * Edge flags from the last clampToWorld; snapToTiles skips the left, right and down checks
     * when the matching flag shows the map edge has already stopped the move.
     */
    private boolean hitLeft;
    private boolean hitRight;
    private boolean hitBottom;
    public GameScreen world;
    /**
     * 12 when clampToWorld is asked for a margin and 0 otherwise; it keeps the box that far inside
     * every map edge.
     */
    private int margin;
    /**
     * Scratch rectangle that fillTileInfo fills for one map object at a time; resolveCollision
     * reads it as x, y, width, height with (x, y) as the top-left corner.
     */
    private int[] hitRect = new int[4];
    /**
     * Step of the damage number's float animation: applyDamage sets it to 0, advanceDamageStep
     * raises it, and drawDamageText draws only for steps 0 to 4.
     */
    private int damageStep;
    /**
     * Last damage shown: a positive value is drawn as digits, a negative value as the miss marker,
     * and zero draws nothing.
     */
    private int damageValue;
    public boolean invincible;
    public int lifetime;
    int spawnIndex;
    public byte attackTimer;
    public byte hurtTimer;
    public byte idleFrame;
    public byte climbTimer;
    public byte stunTimer;
    public byte walkTimer;
    public byte idleTimer;
    public byte shootTimer;
    public byte chargeTimer;
    public byte turnTimer;
    public byte dashTimer;
    public byte pauseTimer;
    public byte fallTimer;
    public byte glideTimer;
    public byte swimTimer;
    /**
     * Sub-step within a state; chooseFrame reads it in stage 4 state 20, and setState resets it to
     * 0.
     */
    public byte actionStep;
    public byte spinTimer;
    public byte cooldown;
    /**
     * Output of chooseFrame for the part being drawn; -1 asks the bank for its default frame.
     */
    public byte frameIndex;
    /**
     * Reset to 0 by setState for stages 2 and 5.
     */
    int attackState;
    public int experience;
    /**
     * Step of the hit effect, 0 to 2; attackTarget restarts it and advanceAttack moves it on and
     * wraps it.
     */
    private int hitTimer;
    private int hitDamage;
    /**
     * Read only by playAnimation for stage 4: phase 1 draws the small shadow, phase 2 the middle
     * one, and any other phase none.
     */
    public int phase;
    /**
     * Shadow ellipse sizes for the three size indexes 0, 1 and 2; playAnimation gets the index
     * from stage, phase or the type tables.
     */
    public static final int[] bodyWidths = {26, 36, 65};
    public static final int[] bodyHeights = {12, 12, 20};
    /**
     * Countdown for each status bit, set by applyStatus to a table value times 8 and lowered by
     * updateTimers; -1 means expired or cleared.
     */
    private int burnTimer;
    private int freezeTimer;
    public int stunTimerA;
    public int blindTimer;
    public int confuseTimer;
    /**
     * Shared counter behind assignId, so ids rise across every actor created in the process.
     */
    private static int spawnCount;
    public int spawnId;
    /**
     * Which hit effect is running: attackQueued when attackTarget was told so, and counterQueued
     * otherwise; drawAttack draws only while either is set.
     */
    private boolean attackQueued;
    private boolean counterQueued;
    /**
     * Index into MonsterTable for stages 2 and 5 and into Troop for stage 3, used for frames,
     * frame ranges and shadow size.
     */
    public byte typeId;
    /**
     * Set to 2 by alertOther, with stateTime reset to 0; -1 at start.
     */
    public byte pendingState = -1;
    public int stateTime;
    public boolean ready = false;
    public byte lastState = -1;
    public boolean visible;
    /**
     * Scratch flag that setState uses while checking whether every stage 2/5 panel is down.
     */
    private static boolean allClear;
    /**
     * Frame range that drawSprite loops over; it is static, so it is shared between actors and
     * holds the value left by the last drawSprite call.
     */
    private static int rowStart;
    private static int rowEnd;
    private static int screenX;
    private static int screenY;
    /**
     * Tick that drawMarker reads to animate its dots.
     */
    public static int animTick;
    public boolean animating;
    private static int sourceFrame;
    public static int globalTick;
    /**
     * Part image id (low 12 bits of a part's data offset) that drawSprite and drawAttack set
     * before each part, so that chooseFrame can choose the frame for that part.
     */
    static int animStep;
    public ScaledImageView map;
    /**
     * Frame cache shared by every actor; each draw call first selects a frame in it, then reads
     * current and the origin and size getters.
     */
    public static SizedSpriteGroup resourceCache;
    /**
     * Three ready-made translucent shadow ellipses, one per size index, built once by the first
     * constructor.
     */
    public static Image[] sprites;
    /**
     * Counter for the stage 5 outline colour; every stage 5 actor drawn raises it, so the blink
     * rate goes up with the number of such actors.
     */
    private static int blinkTick;

    /**
     * Stores the screen and creates this actor's view. The first actor built also creates the
     * shared cache and the three shadow images: each is an ellipse of bodyWidths[i] by
     * bodyHeights[i] made translucent with alpha 40. Later actors reuse them because the checks
     * are on statics.
     */
    public Actor(GameScreen screen) {
        if (this.map == null) {
            this.map = new ScaledImageView();
        }
        this.world = screen;
        if (Actor.resourceCache == null) {
            Actor.resourceCache = new SizedSpriteGroup("rd", 50);
        }
        if (Actor.sprites == null) {
            Actor.sprites = new Image[3];
            for (int i = 0; i < 3; ++i) {
                Actor.sprites[i] = ImageTools.setImageAlpha(ImageTools.createCircleImage(Actor.bodyWidths[i], Actor.bodyHeights[i], 0), 40);
            }
        }
    }

    public void onStart() {
    }

    /**
     * Drops the hit box, the scratch rectangle and the view; resolveCollision writes into hitRect,
     * so it must not run after this call.
     */
    public void releaseResources() {
        this.hitBox = null;
        this.hitRect = null;
        this.map = null;
    }

    /**
     * Tests one bit of statusMask: status 4 checks (statusMask >> 4) & 1. States 3, 5, 6 and 11
     * report false whatever the mask holds, so updateTimers also leaves the countdowns untouched
     * in those states.
     */
    public final boolean hasStatus(final int status) {
        switch (this.state) {
            case 3:
            case 5:
            case 6:
            case 11:
                return false;
            default:
                return (this.statusMask >> status & 0x1) > 0;
        }
    }

    /**
     * Status 0 clears every bit and sets every countdown to -1, in any state. Other statuses are
     * ignored in states 3, 5, 6 and 11. Otherwise the status sets its bit and a countdown of a
     * table value shifted left by 3. For example, status 2 with a table value of 5 gives
     * blindTimer 40; updateTimers clears the bit on the 41st call, when the timer drops to -1.
     */
    public final void applyStatus(final int status) {
        if (status == 0) {
            this.statusMask = 0;
            this.confuseTimer = -1;
            this.blindTimer = -1;
            this.stunTimerA = -1;
            this.freezeTimer = -1;
            this.burnTimer = -1;
            return;
        }
        switch (this.state) {
            case 3:
            case 5:
            case 6:
            case 11: {
                return;
            }
            default: {
                this.statusMask |= (byte) (1 << status);
                switch (status) {
                    // Statuses 4 and 5 exclude each other: each clears the other's bit (the
                    // other's timer is left as it is) and moves the actor to state 10 or 0, and
                    // that setState resets all per-state timers.
                    case 4: {
                        this.burnTimer = ItemData.itemUnlockLevels[6] << 3;
                        this.clearStatus(5);
                        this.setState((byte) 10);
                        break;
                    }
                    case 5: {
                        this.freezeTimer = ItemData.itemUnlockLevels[9] << 3;
                        this.clearStatus(4);
                        this.setState((byte) 0);
                        break;
                    }
                    case 1: {
                        this.stunTimerA = ItemData.itemUnlockLevels[2] << 3;
                        break;
                    }
                    case 2: {
                        this.blindTimer = ItemData.itemUnlockLevels[3] << 3;
                        break;
                    }
                    case 3: {
                        this.confuseTimer = ItemData.itemUnlockLevels[7] << 3;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears one bit; the cast back to byte is needed because the int result of the mask is wider
     * than the field.
     */
    public final void clearStatus(final int status) {
        this.statusMask = (byte) (this.statusMask & ~(1 << status));
    }

    /**
     * Converts pixels to 12-pixel tile indexes, the same tile size that snapToTiles uses; Java
     * division rounds toward zero, so -5 gives 0.
     */
    public static int toTileX(final int pixel) {
        return pixel / 12;
    }

    public static int toTileY(final int pixel) {
        return pixel / 12;
    }

    /**
     * Places the actor on a 24-pixel cell, centred-left at the cell's x and with its bottom on the
     * cell's last pixel row: row 2, column 3 gives posX 72 and posY 71.
     */
    public final void setTilePosition(final int row, final int col) {
        this.posX = col * 24;
        this.posY = row * 24 + 23;
    }

    public void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * States 0, 1, 25, 2, 3, 4 and 9 first load moveX/moveY from their own speed fields; any other
     * state keeps the move already stored. The flags are then reset, so they describe only this
     * call.
     */
    public final void clampToWorld(final boolean withMargin) {
        switch (this.state) {
            case 0:
            case 1:
            case 25: {
                this.moveX = restX;
                this.moveY = restY;
                break;
            }
            case 2: {
                this.moveX = wallX;
                this.moveY = 0;
                break;
            }
            case 3:
            case 4:
            case 9: {
                this.moveX = jumpSpeedX;
                this.moveY = 0;
                break;
            }
        }
        this.hitBottom = false;
        this.hitRight = false;
        this.hitLeft = false;
        this.margin = (withMargin ? 12 : 0);
        // The move is trimmed so that the left edge stops at the margin: posX 20, width 16, moveX
        // -15 and no margin gives 20 - 8 - 15 = -3, so moveX becomes -12 and the left edge lands
        // at 0, with hitLeft set.
        if (this.posX - this.width / 2 + this.moveX - this.margin <= 0) {
            this.moveX = -this.posX + this.width / 2 + this.margin;
            this.hitLeft = true;
        }
        // The right edge stops at map width minus the margin and sets hitRight; when both sides
        // trigger, the right-side result wins because it is computed last.
        if (this.posX + this.width / 2 + this.moveX + this.margin >= this.world.mapView.width) {
            this.moveX = this.world.mapView.width - this.width / 2 - this.posX - this.margin;
            this.hitRight = true;
        }
        // The top limit is on posY itself, not on the box top, and no flag is set for it.
        if (this.posY + this.moveY - this.margin < this.topBound) {
            this.moveY = this.topBound - this.posY + this.margin;
        }
        // The bottom edge stops one pixel inside the map height (less the margin), and hitBottom
        // makes snapToTiles skip its downward check.
        if (this.posY + this.moveY + this.margin >= this.world.mapView.height - 1) {
            this.moveY = this.world.mapView.height - this.posY - 1 - this.margin;
            this.hitBottom = true;
        }
    }

    /**
     * Moves the box one pixel at a time from offset 0 toward the pending move on the side given by
     * direction (0 up, 1 down, 2 left, 3 right) and tests it against a target box that is placed
     * the same way (centred x, bottom y). At the first offset where the boxes overlap while this
     * box's leading edge is still at or past the target's near edge, the move is cut to the offset
     * before it, collided is cleared, and true is returned. Otherwise the move is unchanged and
     * false is returned.
     */
    public final boolean checkCollisionMove(final int targetX, final int targetY, final int targetWidth, final int targetHeight) {
        switch (this.direction) {
            case 0: {
                // The loop runs only when the move points the matching way: with a positive moveY,
                // 0 >= moveY is false at once, so an upward check does nothing.
                for (int i = 0; i >= this.moveY; --i) {
                    if (GameScreen.rectsOverlap(this.posX - this.width / 2, this.posY - this.height + i, this.width, this.height, targetX - targetWidth / 2, targetY - targetHeight, targetWidth, targetHeight)) {
                        if (this.posY - this.height + i >= targetY) {
                            this.collided = false;
                            this.moveY = i + 1;
                            return true;
                        }
                    }
                }
                break;
            }
            case 1: {
                for (int j = 0; j <= this.moveY; ++j) {
                    if (GameScreen.rectsOverlap(this.posX - this.width / 2, this.posY - this.height + j, this.width, this.height, targetX - targetWidth / 2, targetY - targetHeight, targetWidth, targetHeight)) {
                        if (this.posY + j <= targetY - targetHeight) {
                            this.collided = false;
                            this.moveY = j - 1;
                            return true;
                        }
                    }
                }
                break;
            }
            case 2: {
                for (int k = 0; k >= this.moveX; --k) {
                    if (GameScreen.rectsOverlap(this.posX - this.width / 2 + k, this.posY - this.height, this.width, this.height, targetX - targetWidth / 2, targetY - targetHeight, targetWidth, targetHeight)) {
                        if (this.posX - this.width / 2 + k >= targetX + targetWidth / 2) {
                            this.collided = false;
                            this.moveX = k + 1;
                            return true;
                        }
                    }
                }
                break;
            }
            case 3: {
                for (int l = 0; l <= this.moveX; ++l) {
                    if (GameScreen.rectsOverlap(this.posX - this.width / 2 + l, this.posY - this.height, this.width, this.height, targetX - targetWidth / 2, targetY - targetHeight, targetWidth, targetHeight)) {
                        if (this.posX + this.width / 2 + l <= targetX - targetWidth / 2) {
                            this.collided = false;
                            this.moveX = l - 1;
                            return true;
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }

    /**
     * Object type 1 always blocks; types 91 to 94 block only while the matching mapExits flag
     * (index 0 to 3) is set, and any other type never blocks.
     */
    public final boolean isBlockingTile(final int index) {
        switch (this.world.mapView.objectTypes[index]) {
            case 1: {
                return true;
            }
            case 91: {
                if (MainGame.mapExits[0]) {
                    return true;
                }
                return false;
            }
            case 92: {
                if (MainGame.mapExits[1]) {
                    return true;
                }
                return false;
            }
            case 93: {
                if (MainGame.mapExits[2]) {
                    return true;
                }
                return false;
            }
            case 94: {
                if (MainGame.mapExits[3]) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Same pixel-by-pixel scan as checkCollisionMove, but against every blocking map object. Each
     * object's rectangle is read into hitRect, so the cost is (|move| + 1) times the object count.
     * The first qualifying hit, in offset order and then object order, cuts the move to the
     * previous offset and sets collided; an overlap without the edge condition just goes on to the
     * next object.
     */
    private void resolveCollision(final int side) {
        switch (side) {
            case 0: {
                for (int i = 0; i >= this.moveY; --i) {
                    for (int j = 0; j < this.world.mapView.objectTypes.length; ++j) {
                        if (this.isBlockingTile(j)) {
                            this.world.mapView.fillTileInfo(this.hitRect, j);
                            if (GameScreen.rectsOverlap(this.posX - this.width / 2, this.posY - this.height + i, this.width, this.height, this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3])) {
                                if (this.posY - this.height + i >= this.hitRect[1] + this.hitRect[3]) {
                                    this.moveY = i + 1;
                                    this.collided = true;
                                    return;
                                }
                                continue;
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                for (int k = 0; k <= this.moveY; ++k) {
                    for (int l = 0; l < this.world.mapView.objectTypes.length; ++l) {
                        if (this.isBlockingTile(l)) {
                            this.world.mapView.fillTileInfo(this.hitRect, l);
                            if (GameScreen.rectsOverlap(this.posX - this.width / 2, this.posY - this.height + k, this.width, this.height, this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3])) {
                                if (this.posY + k <= this.hitRect[1]) {
                                    this.moveY = k - 1;
                                    this.collided = true;
                                    return;
                                }
                                continue;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                for (int step = 0; step >= this.moveX; --step) {
                    for (int block = 0; block < this.world.mapView.objectTypes.length; ++block) {
                        if (this.isBlockingTile(block)) {
                            this.world.mapView.fillTileInfo(this.hitRect, block);
                            if (GameScreen.rectsOverlap(this.posX - this.width / 2 + step, this.posY - this.height, this.width, this.height, this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3])) {
                                if (this.posX - this.width / 2 + step >= this.hitRect[0] + this.hitRect[2]) {
                                    this.moveX = step + 1;
                                    this.collided = true;
                                    return;
                                }
                                continue;
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                for (int step = 0; step <= this.moveX; ++step) {
                    for (int block = 0; block < this.world.mapView.objectTypes.length; ++block) {
                        if (this.isBlockingTile(block)) {
                            this.world.mapView.fillTileInfo(this.hitRect, block);
                            if (GameScreen.rectsOverlap(this.posX - this.width / 2 + step, this.posY - this.height, this.width, this.height, this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3])) {
                                if (this.posX + this.width / 2 + step <= this.hitRect[0]) {
                                    this.moveX = step - 1;
                                    this.collided = true;
                                    return;
                                }
                                continue;
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Side choice: state 2 uses heading; states 3, 4 and 9 use the sign of moveX, where zero
     * counts as left (2); every other state uses direction, which can also be the vertical side 0
     * or 1.
     */
    public final void resolveHorizontalHits() {
        switch (this.state) {
            case 2: {
                this.resolveCollision(this.heading);
                return;
            }
            case 3:
            case 4:
            case 9: {
                this.resolveCollision((this.moveX > 0) ? 3 : 2);
                return;
            }
            default: {
                this.resolveCollision(this.direction);
                return;
            }
        }
    }

    /**
     * Returns true for grid cells that snapToTiles treats as solid: cell 1 always, and cells 6 to
     * 9 unless the current map's state is 2, the matching exit flag is set and the actor is in
     * state 1. Any other cell value is open. Callers check the upper row and column limits before
     * calling.
     */
    public final boolean canEnterTile(final int row, final int col) {
        switch (this.world.mapView.collisionGrid[row][col]) {
            case 1: {
                return true;
            }
            case 6: {
                if (MainGame.mapState[MainGame.mapCursor] == 2 && MainGame.mapExits[0]) {
                    if (state == 1) { return false; }
                }
                return true;
            }
            case 7: {
                if (MainGame.mapState[MainGame.mapCursor] == 2 && MainGame.mapExits[1]) {
                    if (state == 1) { return false; }
                }
                return true;
            }
            case 8: {
                if (MainGame.mapState[MainGame.mapCursor] == 2 && MainGame.mapExits[2]) {
                    if (state == 1) { return false; }
                }
                return true;
            }
            case 9: {
                if (MainGame.mapState[MainGame.mapCursor] == 2 && MainGame.mapExits[3]) {
                    if (state == 1) { return false; }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Tests the grid cells that the moving edge would reach and, on the first solid one, cuts the
     * move so that the edge stops at that tile's boundary and sets collided. A zero move, or an
     * edge already stopped by clampToWorld, is skipped. The first out-of-range cell ends the check
     * without testing the cells after it.
     */
    private void snapToTiles(final int side) {
        switch (side) {
            case 0: {
                if (this.moveY == 0) {
                    return;
                }
                // Covers every tile column under the box: posX 30 and width 16 give a left edge of
                // 22 (tile 1) and a right edge of 38 (tile 3), so i runs from 0 to 2.
                for (int i = 0; i <= (this.posX + this.width / 2) / 12 - (this.posX - this.width / 2) / 12; ++i) {
                    if ((this.posY - this.height + this.moveY) / 12 >= this.world.mapView.collisionGrid.length || (this.posX - this.width / 2) / 12 + i >= this.world.mapView.collisionGrid[0].length) {
                        return;
                    }
                    if (this.canEnterTile((this.posY - this.height + this.moveY) / 12, (this.posX - this.width / 2) / 12 + i)) {
                        // The top lands on the first pixel of the tile below the solid one: top
                        // 80, moveY -10 reaches row 70/12 = 5, so moveY becomes 6*12 - 80 = -8 and
                        // the top ends at 72.
                        this.moveY = ((this.posY - this.height + this.moveY) / 12 + 1) * 12 - (this.posY - this.height);
                        this.collided = true;
                        return;
                    }
                }
                return;
            }
            case 1: {
                if (this.moveY == 0 || this.hitBottom) {
                    return;
                }
                for (int j = 0; j <= (this.posX + this.width / 2) / 12 - (this.posX - this.width / 2) / 12; ++j) {
                    if ((this.posY + this.moveY) / 12 >= this.world.mapView.collisionGrid.length || (this.posX - this.width / 2) / 12 + j >= this.world.mapView.collisionGrid[0].length) {
                        return;
                    }
                    if (this.canEnterTile((this.posY + this.moveY) / 12, (this.posX - this.width / 2) / 12 + j)) {
                        // The bottom stops one pixel above the solid row: posY 100, moveY 10
                        // reaches row 110/12 = 9, so moveY becomes 108 - 100 - 1 = 7 and posY ends
                        // at 107.
                        this.moveY = (this.posY + this.moveY) / 12 * 12 - this.posY - 1;
                        this.collided = true;
                        return;
                    }
                }
                return;
            }
            case 2: {
                if (this.moveX == 0 || this.hitLeft) {
                    return;
                }
                // Covers every tile row the box spans, from its top to posY, in the destination
                // column.
                for (int k = 0; k <= this.posY / 12 - (this.posY - this.height) / 12; ++k) {
                    if ((this.posY - this.height) / 12 + k >= this.world.mapView.collisionGrid.length || (this.posX - this.width / 2 + this.moveX) / 12 >= this.world.mapView.collisionGrid[0].length) {
                        return;
                    }
                    if (this.canEnterTile((this.posY - this.height) / 12 + k, (this.posX - this.width / 2 + this.moveX) / 12)) {
                        // The left edge lands one pixel right of the solid tile's right boundary:
                        // left 40, moveX -6 reaches tile 2, so moveX becomes 36 - 40 + 1 = -3.
                        this.moveX = ((this.posX - this.width / 2 + this.moveX) / 12 + 1) * 12 - (this.posX - this.width / 2) + 1;
                        this.collided = true;
                        return;
                    }
                }
                return;
            }
            case 3: {
                if (this.moveX == 0 || this.hitRight) {
                    return;
                }
                for (int l = 0; l <= this.posY / 12 - (this.posY - this.height) / 12; ++l) {
                    if ((this.posY - this.height) / 12 + l >= this.world.mapView.collisionGrid.length || (this.posX + this.width / 2 + this.moveX) / 12 >= this.world.mapView.collisionGrid[0].length) {
                        return;
                    }
                    if (this.canEnterTile((this.posY - this.height) / 12 + l, (this.posX + this.width / 2 + this.moveX) / 12)) {
                        // The right edge lands one pixel left of the solid tile's left boundary:
                        // right 50, moveX 4 reaches tile 4, so moveX becomes 48 - 50 - 1 = -3,
                        // which pulls the edge back when it already touches the boundary.
                        this.moveX = (this.posX + this.width / 2 + this.moveX) / 12 * 12 - (this.posX + this.width / 2) - 1;
                        this.collided = true;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Chooses the side with the same rules as resolveHorizontalHits, then snaps against the tile
     * grid rather than map objects.
     */
    public final void resolveTerrain() {
        switch (this.state) {
            case 2: {
                this.snapToTiles(this.heading);
                return;
            }
            case 3:
            case 4:
            case 9: {
                this.snapToTiles((this.moveX > 0) ? 3 : 2);
                return;
            }
            default: {
                this.snapToTiles(this.direction);
                return;
            }
        }
    }

    /**
     * Stage 1 takes nothing during a cutscene, not even the floating text. Every other call
     * restarts the float animation. Only positive values lower health, and there is no lower
     * bound, so health can go below zero. Negative values only set up the miss marker.
     */
    private void applyDamage(final int damageValue) {
        if (this.stage == 1 && GameScreen.cutscene) {
            return;
        }
        this.damageStep = 0;
        this.damageValue = damageValue;
        if (damageValue > 0) {
            this.health -= damageValue;
        }
    }

    /**
     * Draws only while the camera is ready, for stages other than 1, during steps 0 to 4 and with
     * a nonzero value. advanceDamageStep moves it on, so the text disappears after five advances.
     */
    public final void drawDamageText() {
        if (!Camera.isReady()) {
            return;
        }
        if (this.stage == 1) {
            return;
        }
        if (this.damageStep > 4) {
            return;
        }
        if (this.damageValue == 0) {
            return;
        }
        if (this.damageValue < 0) {
            // The marker image holds two halves side by side: steps 0 and 1 show the half at
            // offset width/2, later steps the half at offset 0, and the marker rises one pixel per
            // step.
            GameCanvas.drawImageClipped(MainGame.espSprites.getImage(8), Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 20 - this.damageStep), MainGame.espSprites.getImage(8).getWidth() / 2 * ((this.damageStep < 2) ? 1 : 0), 0, MainGame.espSprites.getImage(8).getWidth() / 2, 320);
            return;
        }
        // Each number is drawn with a tenth of its strip's width as the glyph width. The offsets
        // 20, 25, 22, 25, 20 above the raised base make a bounce, and the image changes from 11 to
        // 9 to 10 over the steps.
        switch (this.damageStep) {
            case 0: {
                GameScreen.drawNumber(MainGame.espSprites.getImage(11), this.damageValue, Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 20), MainGame.espSprites.getImage(11).getWidth() / 10, 0, false);
                return;
            }
            case 1: {
                GameScreen.drawNumber(MainGame.espSprites.getImage(9), this.damageValue, Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 25), MainGame.espSprites.getImage(9).getWidth() / 10, 0, false);
                return;
            }
            case 2: {
                GameScreen.drawNumber(MainGame.espSprites.getImage(10), this.damageValue, Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 22), MainGame.espSprites.getImage(10).getWidth() / 10, 0, false);
                return;
            }
            case 3: {
                GameScreen.drawNumber(MainGame.espSprites.getImage(10), this.damageValue, Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 25), MainGame.espSprites.getImage(10).getWidth() / 10, 0, false);
                return;
            }
            case 4: {
                GameScreen.drawNumber(MainGame.espSprites.getImage(10), this.damageValue, Camera.toScreenX(this.posX - 20), Camera.toScreenY(this.posY - this.topBound - 20), MainGame.espSprites.getImage(10).getWidth() / 10, 0, false);
                return;
            }
            default:
        }
    }

    public final void advanceDamageStep() {
        ++this.damageStep;
    }

    /**
     * Every per-state timer, actionStep, idleFrame and cooldown are reset before the new state is
     * stored, so each state starts counting from zero. Then side effects run by stage. Stage 1 has
     * no break and falls into stage 4's return, so it never reaches the stage 2/5 code. Stage 3
     * and stages not listed get only the resets.
     */
    public void setState(final byte state) {
        this.idleFrame = 0;
        this.cooldown = 0;
        this.glideTimer = 0;
        this.swimTimer = 0;
        this.stunTimer = 0;
        this.pauseTimer = 0;
        this.fallTimer = 0;
        this.dashTimer = 0;
        this.climbTimer = 0;
        this.spinTimer = 0;
        this.actionStep = 0;
        this.chargeTimer = 0;
        this.shootTimer = 0;
        this.walkTimer = 0;
        this.attackTimer = 0;
        this.hurtTimer = 0;
        this.state = state;
        switch (this.stage) {
            case 1: {
                switch (state) {
                    case 5: {
                        GameScreen.backgroundSet = true;
                        break;
                    }
                    case 3: {
                        // Entering state 3 clears every status effect. On the last map, with track
                        // 14 or 13, a tech tree entry whose status is 2 but is not available marks
                        // that track's state as 3.
                        this.applyStatus(0);
                        if (MainGame.mapCursor == MainGame.mapSize - 1) {
                            switch (MainGame.getTrack(1)) {
                                case 14: {
                                    if (TechTree.getStatus(70, true) == 2) {
                                        if (!TechTree.isAvailable(70, true)) {
                                            TechTree.trackFourteenState = 3;
                                        }
                                    }
                                    return;
                                }
                                case 13: {
                                    if (TechTree.getStatus(67, true) == 2) {
                                        if (!TechTree.isAvailable(67, true)) {
                                            TechTree.trackThirteenState = 3;
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.onTouch();
                        break;
                    }
                }
            }
            case 4: {
                return;
            }
            case 2:
            case 5: {
                // The state is already stored at this point, so when this actor is among the
                // panels, its own new state counts in the check below.
                this.attackState = 0;
                switch (state) {
                    case 5: {
                        // the stage is cleared once every enemy is down
                        Actor.allClear = true;
                        for (int i = 0; i < GameScreen.heroCount; ++i) {
                            // Only panels of stage 5 or 2 are checked, and each one must be in
                            // state 3, 5 or 11; one panel in any other state keeps the map state
                            // unchanged.
                            if (GameScreen.panels[i].stage == 5 || GameScreen.panels[i].stage == 2) {
                                switch (GameScreen.panels[i].state) {
                                    case 3:
                                    case 5:
                                    case 11: {
                                        continue;
                                    }
                                    default: {
                                        Actor.allClear = false;
                                        continue;
                                    }
                                }
                            }
                        }
                        if (Actor.allClear) {
                            MainGame.mapState[MainGame.mapCursor] = 2;
                        }
                        break;
                    }
                    case 3: {
                        if (this.stage == 5) {
                            // A stage 5 actor entering state 3 plays effect 8 and sound slot 8,
                            // forces music, and puts every stage 2 panel that is not already in
                            // state 3 or 5 into state 3. Those nested calls see stage 2, so they
                            // clear their own status effects without going round this branch
                            // again.
                            MainGame.effectId = 8;
                            MainGame.effectFrames = 0;
                            MainGame.playSaveSlot(8, false);
                            MainGame.forceMusic = true;
                            for (int j = 0; j < GameScreen.heroCount; ++j) {
                                if (GameScreen.panels[j].stage == 2) {
                                    switch (GameScreen.panels[j].state) {
                                        case 3:
                                        case 5: {
                                            continue;
                                        }
                                        default: {
                                            GameScreen.panels[j].setState((byte) 3);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for both stage 2 and stage 5; applyStatus(0) ignores the blocking
                        // states, so the effects are cleared even though state 3 now blocks new
                        // ones.
                        this.applyStatus(0);
                    }
                }
            }
        }
    }

    // picks the frame used for the current sprite part (animStep); -1 keeps the default
    public final void chooseFrame() {
        // Reset on every call so that one part's choice does not carry over to the next; each
        // branch below may set it for the current animStep only.
        this.frameIndex = -1;
        switch (this.stage) {
            case 1: {
                switch (this.state) {
                    case 4: {
                        if (this.climbTimer == 0) {
                            this.frameIndex = 0;
                        }
                    }
                }
                return;
            }
            case 4: {
                switch (this.state) {
                    case 20: {
                        switch (Actor.animStep) {
                            case 17:
                            case 18: {
                                switch (this.actionStep) {
                                    case 5:
                                    case 7:
                                    case 8: {
                                        this.frameIndex = 0;
                                        break;
                                    }
                                }
                                return;
                            }
                            case 37:
                            case 38:
                            case 40: {
                                switch (this.actionStep) {
                                    case 5:
                                    case 6: {
                                        this.frameIndex = 0;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2:
            case 5: {
                // During state 3 a short flash takes over: with a frame count of 6, walkTimer 6
                // and 8 force frame 0 for every part, while 7, 9 and 10 fall through to the normal
                // choice.
                if (this.state == 3 && this.walkTimer >= MonsterTable.monsterFrameCounts[this.typeId] && this.walkTimer - MonsterTable.monsterFrameCounts[this.typeId] < 4 && this.walkTimer % 2 == 0) {
                    this.frameIndex = 0;
                    return;
                }
                switch (Actor.animStep) {
                    case 2:
                    case 8:
                    case 9:
                    case 10: {
                        // Parts 2, 8, 9 and 10 take forcedFrame when it is zero or more, and
                        // otherwise a fixed frame per typeId; types 1 and above 9 keep -1.
                        if (this.forcedFrame >= 0) {
                            this.frameIndex = this.forcedFrame;
                        } else {
                            switch (this.typeId) {
                                case 0: {
                                    this.frameIndex = 6;
                                    break;
                                }
                                case 2: {
                                    this.frameIndex = 9;
                                    break;
                                }
                                case 3: {
                                    this.frameIndex = 10;
                                    break;
                                }
                                case 4: {
                                    this.frameIndex = 11;
                                    break;
                                }
                                case 5: {
                                    this.frameIndex = 12;
                                    break;
                                }
                                case 6: {
                                    this.frameIndex = 13;
                                    break;
                                }
                                case 7: {
                                    this.frameIndex = 16;
                                    break;
                                }
                                case 8: {
                                    this.frameIndex = 17;
                                    break;
                                }
                                case 9: {
                                    this.frameIndex = 18;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                // A forcedFrame from 31 to 58 then applies to a fixed set of parts. The cases that
                // return on excluded parts do not undo the assignment above, so parts 2, 8, 9 and
                // 10 keep forcedFrame. The cases that end with break fall through to the
                // assignment after this switch when animStep is in range. Any other forcedFrame
                // leaves the earlier result.
                switch (this.forcedFrame) {
                    case 31:
                    case 32:
                    case 33: {
                        if (Actor.animStep >= 0 && Actor.animStep <= 18) {
                            switch (Actor.animStep) {
                                case 7:
                                case 9:
                                case 10:
                                case 11:
                                case 12: {
                                    return;
                                }
                                default: {
                                    this.frameIndex = this.forcedFrame;
                                }
                            }
                        }
                        return;
                    }
                    case 34:
                    case 35:
                    case 36: {
                        if (Actor.animStep < 0 || Actor.animStep > 12) {
                            return;
                        }
                        break;
                    }
                    case 37:
                    case 38:
                    case 39: {
                        if (Actor.animStep < 15 || Actor.animStep > 17) {
                            return;
                        }
                        break;
                    }
                    case 40: {
                        switch (Actor.animStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 8:
                            case 9: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 41: {
                        if (Actor.animStep < 0 || Actor.animStep > 31) {
                            return;
                        }
                        switch (Actor.animStep) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 21: {
                                return;
                            }
                            default: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 42:
                    case 43:
                    case 44: {
                        if (Actor.animStep < 4 || Actor.animStep > 10) {
                            return;
                        }
                        break;
                    }
                    case 45:
                    case 46:
                    case 47: {
                        if (Actor.animStep < 0 || Actor.animStep > 18) {
                            return;
                        }
                        switch (Actor.animStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 9:
                            case 11:
                            case 12:
                            case 18: {
                                return;
                            }
                            default: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 48: {
                        switch (Actor.animStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 9:
                            case 10:
                            case 11:
                            case 12: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 49:
                    case 50: {
                        if (Actor.animStep < 0 || Actor.animStep > 11) {
                            return;
                        }
                        switch (Actor.animStep) {
                            case 5:
                            case 6:
                            case 7: {
                                return;
                            }
                            default: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 51: {
                        if (Actor.animStep < 0 || Actor.animStep > 5) {
                            return;
                        }
                        break;
                    }
                    case 52: {
                        if (Actor.animStep < 0 || Actor.animStep > 6) {
                            return;
                        }
                        break;
                    }
                    case 53:
                    case 54: {
                        if (Actor.animStep < 0 || Actor.animStep > 23) {
                            return;
                        }
                        switch (Actor.animStep) {
                            case 2:
                            case 3:
                            case 6:
                            case 7:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 23: {
                                return;
                            }
                            default: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 55:
                    case 56:
                    case 57: {
                        switch (Actor.animStep) {
                            case 0:
                            case 1:
                            case 2:
                            case 10:
                            case 11: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    case 58: {
                        if (Actor.animStep < 0 || Actor.animStep > 30) {
                            return;
                        }
                        switch (Actor.animStep) {
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 16:
                            case 17:
                            case 18:
                            case 19: {
                                return;
                            }
                            default: {
                                this.frameIndex = this.forcedFrame;
                            }
                        }
                        return;
                    }
                    default: {
                        return;
                    }
                }
                // Reached only from the range-only cases (34 to 39, 42 to 44, 51 and 52) once
                // animStep is inside their range.
                this.frameIndex = this.forcedFrame;
                break;
            }
        }
    }

    /**
     * Chooses an inclusive frame range by stage, either fixed or from the type tables. For each
     * frame in it, the parts are gone through from last to first: animStep takes the part's low 12
     * bits, chooseFrame picks the frame, and the bank selected by partFlags is asked for that
     * frame. A negative table bound skips the whole range.
     */
    public final void drawSprite() {
        switch (this.stage) {
            case 1: {
                Actor.rowStart = 319;
                Actor.rowEnd = 426;
                break;
            }
            case 5:
            case 2: {
                Actor.rowStart = MonsterTable.monsterAttackValues[this.typeId];
                Actor.rowEnd = MonsterTable.monsterDefenseValues[this.typeId];
                break;
            }
            case 3: {
                Actor.rowStart = Troop.baseFrames[this.typeId];
                Actor.rowEnd = Troop.hitFrames[this.typeId];
                break;
            }
            case 4: {
                Actor.rowStart = 67;
                Actor.rowEnd = 183;
                break;
            }
        }
        Actor.animStep = 0;
        if (Actor.rowStart < 0 || Actor.rowEnd < 0) {
            return;
        }
        for (int i = Actor.rowStart; i <= Actor.rowEnd; ++i) {
            if (i >= 0) {
                Actor.resourceCache.selectFrame(i);
                Actor.animStep = 0;
                for (int j = Actor.resourceCache.current.frameCount - 1; j >= 0; --j) {
                    Actor.animStep = (Actor.resourceCache.current.dataOffsets[j] & 0xFFF);
                    this.chooseFrame();
                    Sprite2.banks[Actor.resourceCache.current.partFlags[j]].getFrame(Actor.animStep, this.frameIndex);
                }
            }
        }
    }

    /**
     * Returns true on a miss: when the roll fails, it records -1 so that the miss marker floats.
     * On a hit it returns false and applies no damage itself.
     */
    public final boolean tryDamage(final int chance) {
        if (!GameScreen.rollChance(chance)) {
            // a negative value shows the miss marker
            applyDamage(-1);
            return true;
        }
        return false;
    }

    /**
     * Default does nothing. Of the overridable hooks, the base class itself calls only onTouch
     * (from setState) and onBlock (from attackTarget).
     */
    public void onAttack() {
    }

    public int getTargetId() {
        return -1;
    }

    public int getGroupId() {
        return -1;
    }

    public void onDeath() {
    }

    public void onSignal(final byte value) {
    }

    public void onLand() {
    }

    public void onWake() {
    }

    public void onScreenEnter() {
    }

    /**
     * Draws the marker image with its top-left corner (anchor 20 is TOP | LEFT) 10 pixels left of
     * posX and 17 pixels above the actor's top. For stage 3 the height comes from the frame's base
     * height rather than topBound.
     */
    public void drawMarker() {
        Actor.screenX = Camera.toScreenX(this.posX - 10 - ((this.heading == 2) ? this.extraHeight / 2 : 0));
        if (this.stage == 3) {
            if (Troop.spriteIds[this.typeId] >= 0) {
                Actor.sourceFrame = 0;
                Actor.resourceCache.selectFrame(Troop.spriteIds[this.typeId]);
                int frameHeight = Actor.resourceCache.getBaseHeight();
                Actor.screenY = Camera.toScreenY(this.posY - frameHeight - 12 - 5);
            }
        } else {
            Actor.screenY = Camera.toScreenY(this.posY - this.topBound - 12 - 5);
        }
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(78), Actor.screenX, Actor.screenY, 20);
        GameCanvas.graphics.setColor(0);
        // up to three dots appear one after another as the tick advances
        if (Actor.animTick / 2 % 4 > 2) {
            GameCanvas.graphics.fillRect(Actor.screenX + 9 + 4, Actor.screenY + 6, 1, 1);
        }
        if (Actor.animTick / 2 % 4 > 1) {
            GameCanvas.graphics.fillRect(Actor.screenX + 9, Actor.screenY + 6, 1, 1);
        }
        if (Actor.animTick / 2 % 4 > 0) {
            GameCanvas.graphics.fillRect(Actor.screenX + 9 - 4, Actor.screenY + 6, 1, 1);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean onProbe(final byte value) {
        return false;
    }

    public void onReset() {
    }

    public int pickAttack(final boolean flag) {
        return -1;
    }

    public byte getFacing() {
        return -1;
    }

    public void onHurt(final byte value) {
    }

    public void onCollide() {
    }

    public void onFinish() {
    }

    public void onTimeout() {
    }

    public void onPlatformChange(final boolean flag) {
    }

    public void onCollect(final int value) {
    }

    public void onRestart() {
    }

    public void onTouch() {
    }

    public void onSpawn(final byte value) {
    }

    public void onRecover() {
    }

    public void onMessage(final int value) {
    }

    public void onKey(final int value) {
    }

    public void onBlock(final byte value) {
    }

    public void onStep() {
    }

    public void onExit() {
    }

    public void onBegin() {
    }

    /**
     * Pre-increments the shared counter, so the first id handed out is 1 and no two calls in a run
     * give the same id.
     */
    final void assignId() {
        ++Actor.spawnCount;
        this.spawnId = Actor.spawnCount;
    }

    /**
     * Counts down each active status and clears its bit once the count goes below zero. Because
     * hasStatus answers false in states 3, 5, 6 and 11, the countdowns stop in those states rather
     * than run out.
     */
    public void updateTimers() {
        if (this.hasStatus(1)) {
            --this.stunTimerA;
            if (this.stunTimerA < 0) {
                this.clearStatus(1);
            }
        }
        if (this.hasStatus(2)) {
            --this.blindTimer;
            if (this.blindTimer < 0) {
                this.clearStatus(2);
            }
        }
        if (this.hasStatus(3)) {
            --this.confuseTimer;
            if (this.confuseTimer < 0) {
                this.clearStatus(3);
            }
        }
        if (this.hasStatus(4)) {
            --this.burnTimer;
            if (this.burnTimer < 0) {
                this.clearStatus(4);
            }
        }
        if (this.hasStatus(5)) {
            --this.freezeTimer;
            if (this.freezeTimer < 0) {
                this.clearStatus(5);
            }
        }
    }

    /**
     * Draws only the ground shadow, at a size index chosen by stage: stage 4 by phase, stage 1
     * always 1, stages 2/5 and 3 from their type tables, where -1 means none. State 5 draws
     * nothing, and stages 2/5 also skip while the camera is not ready and a spell is active.
     */
    public final void playAnimation() {
        if (this.state == 5) {
            return;
        }
        switch (this.stage) {
            case 4: {
                switch (this.phase) {
                    case 1: {
                        this.drawBodyAt(0);
                        break;
                    }
                    case 2: {
                        this.drawBodyAt(1);
                        break;
                    }
                }
                return;
            }
            case 1: {
                this.drawBodyAt(1);
                return;
            }
            case 5:
            case 2: {
                if (!Camera.isReady() && Monster.spellActive) {
                    return;
                }
                this.drawBodyAt(MonsterTable.typeFlags[this.typeId]);
                return;
            }
            case 3: {
                this.drawBodyAt(Troop.flags[this.typeId]);
                return;
            }
        }
    }

    /**
     * Stage 3 type 3 is hidden while the camera is ready except on map 5, and while the screen is
     * closing only stage 3 types 25 to 28 are drawn. The ellipse is raised 5 pixels for size 2,
     * and 3 pixels for stages 2, 3 and 5. The image path centres it with anchor 3 (HCENTER |
     * VCENTER), and the fallback path draws a filled arc from the top-left corner.
     */
    private void drawBodyAt(final int size) {
        if (size == -1) {
            return;
        }
        if (this.stage == 3) {
            if (this.typeId == 3 && Camera.isReady() && MainGame.mapCursor != 5) {
                return;
            }
            if (GameScreen.closing) {
                switch (this.typeId) {
                    case 25:
                    case 26:
                    case 27:
                    case 28: {
                        break;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
        if (Actor.sprites == null) {
            GameCanvas.graphics.setColor(5460819);
            GameCanvas.graphics.fillArc(Camera.toScreenX(this.posX - Actor.bodyWidths[size] / 2), Camera.toScreenY(this.posY - Actor.bodyHeights[size] / 2 - ((size == 2) ? 5 : (((this.stage == 5 || this.stage == 2 || this.stage == 3) ? 3 : 0)))), Actor.bodyWidths[size], Actor.bodyHeights[size], 0, 360);
        } else {
            GameCanvas.graphics.drawImage(Actor.sprites[size], Camera.toScreenX(this.posX), Camera.toScreenY(this.posY - ((size == 2) ? 5 : (((this.stage == 5 || this.stage == 2 || this.stage == 3) ? 3 : 0)))), 3);
        }
        // Stage 5 adds an outline one pixel up and left of the ellipse, whose colour alternates
        // every two stage 5 draws through the shared blinkTick.
        if (this.stage == 5) {
            GameCanvas.graphics.setColor((Actor.blinkTick % 4 < 2) ? 16711680 : 16773120);
            GameCanvas.graphics.drawArc(Camera.toScreenX(this.posX - 1 - Actor.bodyWidths[size] / 2), Camera.toScreenY(this.posY - 1 - Actor.bodyHeights[size] / 2 - ((size == 2) ? 5 : (((this.stage == 5 || this.stage == 2 || this.stage == 3) ? 3 : 0)))), Actor.bodyWidths[size], Actor.bodyHeights[size], 0, 360);
            ++Actor.blinkTick;
        }
    }

    public boolean isTargetInRange(final int x, final int y) {
        return false;
    }

    public int[] filterRect(final int[] array) {
        return array;
    }

    /**
     * When a roll against this actor's crit chance succeeds, the other actor is flagged so that
     * the next hit on it does double damage, and this actor queues state 2 with its state time
     * reset. On a failed roll nothing changes.
     */
    public final void alertOther(final Actor actor) {
        if (GameScreen.rollChance(Balance.getCritChance(this))) {
            actor.enraged = true;
            this.pendingState = 2;
            this.stateTime = 0;
        }
    }

    /**
     * Handles a hit on this actor from the given actor: it calls onBlock with side 3 or 2 when the
     * heading differs from the side the attacker is on, then enters state 9 for heavy hits or
     * state 4 otherwise. updateJumpSpeed gives those states their horizontal speed.
     */
    public final void attackTarget(final Actor actor, final boolean attackQueued, final boolean heavy) {
        if (this.posX < actor.posX) {
            if (this.heading != 3) {
                this.onBlock((byte) 3);
            }
        } else if (this.heading != 2) {
            this.onBlock((byte) 2);
        }
        this.setState(heavy ? ((byte) 9) : ((byte) 4));
        if (actor.stage == 4) {
            if (this.enraged) {
                this.enraged = false;
            }
            // A stage 4 attacker's damage is a table value for the bottom panel's pattern times a
            // roll against the player; the enraged flag is cleared here without doubling anything.
            this.hitDamage = ItemData.itemMaxUses[GameScreen.bottomPanel.pattern] * Balance.rollDamage(GameScreen.player, this);
        } else {
            int hitDamage = Balance.rollDamage(actor, this);
            if (this.enraged) {
                // An enraged target takes double damage, for example a roll of 7 becomes 14, and
                // the flag is used up.
                hitDamage <<= 1;
                this.enraged = false;
            }
            this.hitDamage = hitDamage;
        }
        // Goes through applyDamage, so a stage 1 target in a cutscene takes nothing, although the
        // state change and the hit effect still happen.
        this.applyDamage(this.hitDamage);
        if (attackQueued) {
            this.attackQueued = true;
        } else {
            this.counterQueued = true;
        }
        this.hitTimer = 0;
    }

    /**
     * Draws hit effect frame 515 plus hitTimer; step 2 randomly picks 517 or 518. For stage 1, an
     * attack-queued effect skips step 2. Parts are drawn from last to first, each with the
     * transform from bits 12 to 14 of its data offset, at a position taken from the frame origin
     * and raised by half of topBound.
     */
    public final void drawAttack() {
        if (!this.attackQueued && !this.counterQueued) {
            return;
        }
        if (this.stage == 1 && this.attackQueued && this.hitTimer == 2) {
            return;
        }
        Actor.resourceCache.selectFrame(515 + this.hitTimer + ((this.hitTimer == 2 && GameScreen.rollChance(50)) ? 1 : 0));
        Actor.animStep = 0;
        for (int i = Actor.resourceCache.current.frameCount - 1; i >= 0; --i) {
            // During steps 0 and 1 of an attack-queued effect, the first four parts visited (the
            // four highest indexes) are left out.
            if (this.attackQueued && this.hitTimer < 2 && i > Actor.resourceCache.current.frameCount - 1 - 4) {
                continue;
            }
            Actor.animStep = (Actor.resourceCache.current.dataOffsets[i] & 0xFFF);
            switch (Actor.resourceCache.current.partFlags[i]) {
                case 22: {
                    switch (Actor.animStep) {
                        case 11:
                        case 12: {
                            // Bank 22 parts 11 and 12 are left out while the sprite banks need the
                            // extra bank.
                            if (Sprite2.needsExtraBank) {
                                continue;
                            }
                            break;
                        }
                    }
                }
            }
            Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getImage(Actor.animStep);
            ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(this.posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(this.posY - this.topBound / 2 - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 0x7, 0);
        }
    }

    /**
     * Moves the effect from step 0 to 1 to 2, then wraps to 0 and clears both queue flags, so each
     * hit shows three steps unless stage 1 skips the last one.
     */
    public final void advanceAttack() {
        if (!this.attackQueued && !this.counterQueued) {
            return;
        }
        ++this.hitTimer;
        if (this.hitTimer > 2) {
            this.hitTimer = 0;
            this.counterQueued = false;
            this.attackQueued = false;
        }
    }

    /**
     * Sets the horizontal speed that clampToWorld reads in states 3, 4 and 9, so calling this
     * first lets the current timers take effect in the same step. The sign is negative for heading
     * 3. State 3 moves 11 pixels while walkTimer is 0 to 2 and then stops. State 4 moves 5 pixels.
     * State 9 moves 11 pixels while dashTimer is 0 to 2 and then 2 pixels. Other states keep the
     * previous speed.
     */
    public final void updateJumpSpeed() {
        switch (this.state) {
            case 3: {
                this.jumpCounter = 0;
                switch (this.walkTimer) {
                    case 0:
                    case 1:
                    case 2: {
                        this.jumpSpeedX = (byte) ((this.heading == 3) ? -11 : 11);
                        return;
                    }
                    default: {
                        this.jumpSpeedX = 0;
                        return;
                    }
                }
            }
            case 4: {
                this.jumpCounter = 0;
                this.jumpSpeedX = (byte) ((this.heading == 3) ? -5 : 5);
                return;
            }
            case 9: {
                this.jumpCounter = 0;
                switch (this.dashTimer) {
                    case 0:
                    case 1:
                    case 2: {
                        this.jumpSpeedX = (byte) ((this.heading == 3) ? -11 : 11);
                        return;
                    }
                    default: {
                        this.jumpSpeedX = (byte) ((this.heading == 3) ? -2 : 2);
                        return;
                    }
                }
            }
        }
    }
}
