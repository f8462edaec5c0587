/*
 * Drives one controllable actor through numbered states. Direction signals pass through onSignal
 * and onBlock into facing and step values. onHurt and onFinish move the actor with applyPhysics,
 * which slides it around obstacles via findClearOffset, while onStep advances the counters that
 * onBegin turns into frame indices for snapToTiles to draw. At the hurtTimer values in
 * attackFrames, onFinish tests a forward hit box against other eligible actors in
 * GameScreen.panels and keeps a static combo count that onPause draws. onLand and onWake save and
 * restore five stats under matching keys, and updateTimers turns accumulated velocity into facing
 * increments capped at 70.
 */
package app.game;

import app.image.ImageTools;
import app.scene.Sprite2;
import app.support.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import app.game.ui.GameScreen;
import app.game.ui.MainGame;

public class PlayerSprite extends Actor {
    /**
     * Static, so every instance shares it; updateTimers decrements it on every call with no floor,
     * and getFacing reports nothing while it is above zero.
     */
    public static int cooldown2;
    /**
     * Sideways correction for the current applyPhysics call. Both are reset before each use, and
     * at most one is nonzero, chosen by whether direction is vertical or horizontal.
     */
    private byte slideX;
    private byte slideY;
    /**
     * hurtTimer values that mark the boundaries of the state-2 sequence. onSignal applies a queued
     * direction only at one of them, and onFinish checks ready at every entry after the first. The
     * last entry, 23, is where the sequence ends.
     */
    public static final int[] stepFrames = {0, 4, 8, 12, 17, 20, 23};
    /**
     * hurtTimer values at which onFinish tests for hits; the index of the matched entry, not its
     * value, picks the flags passed to attackTarget.
     */
    private static int[] attackFrames = {1, 5, 9, 14, 17, 20};
    /**
     * Shared step magnitude that setFacing reads from frameTable at the current hurtTimer each
     * time it runs, so the horizontal speed in wallX follows the state-2 sequence frame.
     */
    private static byte stepSpeed;
    /**
     * Per-side scan flags for findClearOffset. A Hit flag marks its side as blocked for the rest
     * of the search, while a ScanDone flag only skips the remaining tests at the current step.
     */
    private boolean lowerScanDone = false;
    private boolean upperScanDone = false;
    private boolean lowerHit = false;
    private boolean upperHit = false;
    /**
     * Scratch rectangle (x, y, width, height) that fillTileInfo fills for each object tested in
     * findClearOffset.
     */
    private int[] hitBox2 = new int[4];
    /**
     * Set by the first hit inside one onFinish call and cleared at the end of that call, so
     * comboCount grows by one per call however many targets are struck.
     */
    private boolean hitEnemy;
    private static int comboCount;
    /**
     * Reused bounds rectangle handed to filterRect; the returned array is stored back here, so the
     * callee's result replaces the buffer.
     */
    private int[] boundsBuf = new int[4];
    /**
     * Counts onFinish calls since the last hit; once it passes 40, a nonzero combo count drops to
     * zero.
     */
    private int comboTimer;
    /**
     * Raised on each new hit so that onPause draws its first digit style exactly once; onPause
     * then clears it.
     */
    private boolean comboShown;
    /**
     * Glyph size for the combo digits. Each digit strip holds ten glyphs side by side, so the
     * width is the strip width divided by ten.
     */
    private int digitWidth;
    private int digitHeight;
    /**
     * Set by onProbe for the item just used. snapToTiles picks an overlay from the item's category
     * until updateTimers clears the flag when itemTimer expires.
     */
    private boolean itemPending;
    private byte pendingItem;
    /**
     * Frame counters for states 28, 21, 22, 23 and 24. onStep advances each one and onBegin adds
     * it to a base frame index; the matching Tick fields slow states 21 to 24 to one frame every
     * second call.
     */
    private int emoteFrame;
    private int anim21Frame;
    private int anim22Frame;
    private int anim23Frame;
    private int anim21Tick;
    private int anim22Tick;
    private int anim23Tick;
    private int anim24Frame;
    private int anim24Tick;
    /**
     * Serial of the effect slot whose refusal message was shown last, so a slot the bag keeps
     * rejecting reports only once while the actor stands on it.
     */
    private int lastSlotKey;
    /**
     * Static result of the forward scan in onTouch; when it is true, the backward scan is skipped.
     */
    private static boolean hasOverlap;
    /**
     * Copies of the two banner images at alpha 60. onScreenEnter builds them on first use and
     * releaseResources drops them.
     */
    private Image bannerTop;
    private Image bannerBottom;
    /**
     * Static direction chosen by onRecover: 3 when posX is past the anchor's x, otherwise 2.
     */
    private static byte nextDir;
    /**
     * Static countdown set by onRecover and decremented only by applyPhysics; cycleState runs on
     * the call that takes it from 1 to 0. A start value of 0 or below never fires: the first
     * decrement leaves it negative, and negative values are never decremented again.
     */
    private static int respawnDelay;
    /**
     * Flash effect: flashCount advances every third updateTimers call and the effect stops at 5,
     * so it lasts about 15 calls. onBegin draws frame 37 while the count is 0 and frame 38
     * afterwards.
     */
    private int flashCount;
    private int flashTick;
    private boolean flashing;
    /**
     * Alpha passed to getImageWithAlpha for overlays. It alternates between 30 and 70 with the
     * parity of itemTimer, so the overlay blinks.
     */
    int shade;
    /**
     * Overlay variant for the part being drawn, or -1 for none; snapToTiles recomputes it for
     * every part.
     */
    private byte overlayIndex;
    /**
     * Static flag that onPlatformChange sets when an item picked up from a kind-1 slot also
     * qualifies through TechTree.
     */
    public static boolean pickedItem;
    /**
     * Counts updateTimers calls while visible. At 7 the item effect ends; onBegin also uses it as
     * an offset from frame 519.
     */
    private int itemTimer;
    /**
     * Two-element output buffer for findSpawnPoint; its entries are read back as the coordinates
     * for placeTile.
     */
    private static int[] tileCoord;

    static {
        Font.getFont(0, 0, 8);
        tileCoord = new int[2];
    }

    /**
     * onStart resets the stats before the size fields are set. heading must be assigned before
     * setFacing, because setFacing reads heading rather than its argument to sign wallX.
     */
    public PlayerSprite(GameScreen map, int row, int col, byte dir) {
        super(map);
        onStart();
        extraHeight = 24;
        topBound = 44;
        height = 10;
        width = 15;
        setTilePosition(row, col);
        this.heading = dir;
        setFacing(dir);
        stage = 1;
        experience = 3;
        assignId();
    }

    /**
     * After this call the scratch buffers are null, so findClearOffset, onFinish and onTouch must
     * not run again on this instance.
     */
    public final void releaseResources() {
        super.releaseResources();
        hitBox2 = null;
        boundsBuf = null;
        bannerBottom = null;
        bannerTop = null;
    }

    /**
     * Baseline for a fresh actor. facing 1 is the lowest value that updateTimers works up from,
     * and these five fields are the ones onLand saves.
     */
    public void onStart() {
        facing = 1;
        health = 30;
        energy = 20;
        mass = 0;
        velocity = 0;
    }

    /**
     * Each stat goes under its own fixed key in the current save slot. onWake reads the same five
     * keys, so a key changed here must change there too.
     */
    public final void onLand() {
        GameCanvas.writePackedInt(mass, 36932, GameScreen.saveSlot);
        GameCanvas.writePackedInt(velocity, 37124, GameScreen.saveSlot);
        GameCanvas.writePackedInt(facing, 37313, GameScreen.saveSlot);
        GameCanvas.writePackedInt(health, 37364, GameScreen.saveSlot);
        GameCanvas.writePackedInt(energy, 37556, GameScreen.saveSlot);
    }

    /**
     * onBlock(2) runs first to reset direction, heading and step values before the stats are read
     * back. facing is stored as an int but narrowed to byte on reload.
     */
    public final void onWake() {
        onBlock((byte) 2);
        mass = GameCanvas.readPackedInt(36932, GameScreen.saveSlot);
        velocity = GameCanvas.readPackedInt(37124, GameScreen.saveSlot);
        facing = (byte) GameCanvas.readPackedInt(37313, GameScreen.saveSlot);
        health = GameCanvas.readPackedInt(37364, GameScreen.saveSlot);
        energy = GameCanvas.readPackedInt(37556, GameScreen.saveSlot);
    }

    /**
     * Builds a 60 by 15 strike rectangle reaching forward from the body. For dir 2 it ends at posX
     * + extraHeight/2 and extends left; for dir 3 it starts at posX - extraHeight/2 and extends
     * right. With posX 100 and posY 200, dir 2 gives x 52 (spanning 52 to 112) and dir 3 gives x
     * 88 (88 to 148); both give y 200 - 22 - 7 = 171. Any other dir leaves hitBox as it was.
     */
    private void setHitBox(byte dir) {
        switch (dir) {
            case 2:
                hitBox[3] = 15;
                hitBox[2] = 60;
                hitBox[0] = posX + extraHeight / 2 - hitBox[2];
                hitBox[1] = posY - topBound / 2 - hitBox[3] / 2;
                return;
            case 3:
                hitBox[3] = 15;
                hitBox[2] = 60;
                hitBox[0] = posX - extraHeight / 2;
                hitBox[1] = posY - topBound / 2 - hitBox[3] / 2;
                break;
            default:
                break;
        }
    }

    /**
     * restX and restY take a 6-pixel offset along dir. wallX, by contrast, is signed from heading,
     * the last horizontal direction, with magnitude stepSpeed taken from frameTable at hurtTimer.
     * Headings other than 2 and 3 leave wallX unchanged.
     */
    public void setFacing(byte dir) {
        switch (dir) {
            case 0:
                restX = 0;
                restY = -6;
                break;
            case 1:
                restX = 0;
                restY = 6;
                break;
            case 2:
                restX = -6;
                restY = 0;
                break;
            case 3:
                restX = 6;
                restY = 0;
                break;
            default:
                break;
        }
        wallY = 0;
        stepSpeed = frameTable[hurtTimer];
        switch (heading) {
            case 2:
                wallX = (byte) -stepSpeed;
                return;
            case 3:
                wallX = stepSpeed;
                break;
            default:
                break;
        }
    }

    /**
     * Only the horizontal directions 2 and 3 update heading and report it on track 8, so vertical
     * movement keeps the last left or right facing. Clearing lastState afterwards discards any
     * queued signal.
     */
    public void onBlock(byte col) {
        this.direction = col;
        switch (col) {
            case 2:
            case 3:
                heading = col;
                MainGame.setTrack(8, heading);
                break;
            default:
                break;
        }
        setFacing(col);
        lastState = -1;
    }

    /**
     * Outside state 2 the signal applies at once. In state 2 it applies only when hurtTimer sits
     * on a stepFrames entry and is otherwise discarded; a row of -1 is ignored.
     */
    public final void onSignal(byte row) {
        this.lastState = row;
        if (state == 2) {
            if (this.lastState == -1) {
                return;
            }
            // The stepFrames values are distinct, so onBlock runs at most once in this loop.
            for (int i = 0; i < stepFrames.length; i++) {
                if (hurtTimer == stepFrames[i]) {
                    onBlock(this.lastState);
                }
            }
            // dropped as onBlock drops it: GameScreen's frame update applies a lastState left set as a status
            this.lastState = -1;
            return;
        }
        onBlock(row);
    }

    /**
     * Actors in these states are skipped as targets by onFinish and onTouch.
     */
    public static boolean isPassive(Actor object) {
        switch (object.state) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * Does nothing while MainGame.skipCleanup or GameScreen.closing is set. The order matters:
     * collided is cleared first, then the clamp, horizontal-hit and terrain passes run, and only
     * then is collided read to decide on a slide.
     */
    private void applyPhysics(boolean doClamp) {
        if (MainGame.skipCleanup || GameScreen.closing) {
            return;
        }
        collided = false;
        clampToWorld(false);
        resolveHorizontalHits();
        resolveTerrain();
        slideY = 0;
        slideX = 0;
        // A blocked move slides on the perpendicular axis. Vertical directions 0 and 1 slide along
        // x, horizontal directions 2 and 3 slide along y, by at most 6 pixels per call.
        if (collided) {
            switch (direction) {
                case 0:
                case 1:
                    slideX = (byte) findClearOffset();
                    slideY = 0;
                    break;
                case 2:
                case 3:
                    slideX = 0;
                    slideY = (byte) findClearOffset();
                    break;
                default:
                    break;
            }
        }
        // The slide is added in the same call as the move, and the new position is published on
        // tracks 9 and 10.
        posX += moveX + slideX;
        posY += moveY + slideY;
        MainGame.setTrack(9, posX);
        MainGame.setTrack(10, posY);
        // spawnIndex, set through onKey, counts calls down. When it reaches 0 the actor returns to
        // state 0, and a pending shop sub-menu is resumed.
        if (spawnIndex > 0) {
            spawnIndex--;
            if (spawnIndex == 0) {
                setState((byte) 0);
                if (GameScreen.isShopRefresh) {
                    world.resumeSubMenu();
                }
            }
        }
        if (respawnDelay >= 0 && --respawnDelay == 0) {
            GameScreen.cycleState();
        }
    }

    /**
     * Anchors come in pairs per track value, indexed by (track 1 << 1) + pickAttack(false).
     * respawnDelay is 35 minus the horizontal distance to that anchor, divided by 6. At 5 pixels
     * away that gives (35 - 5) / 6 = 5 applyPhysics calls before cycleState; at 30 pixels or more
     * it is 0 or less and never fires.
     */
    public final void onRecover() {
        globalTick = pickAttack(false);
        if (posX - Camera.anchors[(MainGame.getTrack(1) << 1) + pickAttack(false)][0] > 0) {
            nextDir = 3;
        } else {
            nextDir = 2;
        }
        respawnDelay = (35 - Math.abs(posX - Camera.anchors[(MainGame.getTrack(1) << 1) + pickAttack(false)][0])) / 6;
        onBlock(nextDir);
    }

    /**
     * States 21 to 24 ignore input entirely. In other states the direction goes through onSignal,
     * and movement follows only in states 0, 1 and 25, with state 0 first promoted to 1.
     */
    public final void onHurt(byte delta) {
        switch (state) {
            case 21:
            case 22:
            case 23:
            case 24:
                return;
            default:
                onSignal(delta);
                if (state != 0 && state != 1 && state != 25) {
                    return;
                }
                if (state == 0) {
                    setState((byte) 1);
                }
                applyPhysics(false);
                return;
        }
    }

    // Probes both sides in steps of 2 for a free offset to slide around an obstacle.
    private int findClearOffset() {
        // Returns a signed offset: negative for the lower side (smaller x or y), positive for the
        // upper side, capped at 6 in magnitude. It returns 0 when both sides are blocked within 48
        // pixels or the state is 2. Each step tests the lower side first, so the lower side wins a
        // tie. A free spot 4 pixels lower returns -4; one found at 10 pixels returns -6. The flags
        // and hitBox2 are fields shared across calls, so all are reset first.
        upperHit = false;
        lowerHit = false;
        upperScanDone = false;
        lowerScanDone = false;
        for (int i = 0; i < hitBox2.length; i++) {
            hitBox2[i] = 0;
        }
        if (state != 2) {
            // Runs 24 steps of 2 pixels, from 2 to 48. The ScanDone flags are cleared at each
            // step, while the Hit flags persist.
            for (int step = 2; step <= 48; step += 2) {
                lowerScanDone = false;
                upperScanDone = false;
                switch (direction) {
                    case 0:
                    case 1:
                        if (!lowerHit) {
                            // Shifting past the left edge of the world blocks this side for good.
                            if (posX - width / 2 - step <= 0) {
                                lowerHit = true;
                                lowerScanDone = true;
                            }
                            if (!lowerScanDone) {
                                // An object overlapping the shifted body blocks the side. One that
                                // only overlaps one pixel further along direction ends just this
                                // step, since a spot further out may still be open.
                                for (int i = 0; i < world.mapView.objectTypes.length; i++) {
                                    if (isBlockingTile(i)) {
                                        world.mapView.fillTileInfo(hitBox2, i);
                                        if (GameScreen.rectsOverlap(posX - width / 2 - step, posY - height, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            lowerHit = true;
                                            lowerScanDone = true;
                                            break;
                                        }
                                        if (GameScreen.rectsOverlap(posX - width / 2 - step, posY - height + (direction == 0 ? -1 : 1), width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            lowerScanDone = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!lowerScanDone) {
                                // The shifted spot is taken when canEnterTile is false for both
                                // body corners on the leading row and on the row one pixel further
                                // ahead. False on the leading row but true one pixel ahead ends
                                // only this step; true on the leading row blocks the side.
                                if (!canEnterTile(toTileY(direction == 0 ? posY - height : posY), toTileX(posX - width / 2 - step))
                                        && !canEnterTile(toTileY(direction == 0 ? posY - height : posY), toTileX(posX + width / 2 - step))) {
                                    if (!canEnterTile(toTileY(direction == 0 ? posY - height - 1 : posY + 1), toTileX(posX - width / 2 - step))
                                            && !canEnterTile(toTileY(direction == 0 ? posY - height - 1 : posY + 1), toTileX(posX + width / 2 - step))) {
                                        if (step > 6) {
                                            return -6;
                                        }
                                        return -step;
                                    }
                                    lowerScanDone = true;
                                } else {
                                    lowerHit = true;
                                }
                            }
                        }
                        if (!upperHit) {
                            // Same tests mirrored to the right, bounded by the map width.
                            if (posX + width / 2 + step >= world.mapView.width) {
                                upperHit = true;
                                upperScanDone = true;
                            }
                            if (!upperScanDone) {
                                for (int i = 0; i < world.mapView.objectTypes.length; i++) {
                                    if (isBlockingTile(i)) {
                                        world.mapView.fillTileInfo(hitBox2, i);
                                        if (GameScreen.rectsOverlap(posX - width / 2 + step, posY - height, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            upperHit = true;
                                            upperScanDone = true;
                                            break;
                                        }
                                        if (GameScreen.rectsOverlap(posX - width / 2 + step, direction == 0 ? posY - height - 1 : posY - height + 1, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            upperScanDone = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!upperScanDone) {
                                if (!canEnterTile(toTileY(direction == 0 ? posY - height : posY), toTileX(posX - width / 2 + step))
                                        && !canEnterTile(toTileY(direction == 0 ? posY - height : posY), toTileX(posX + width / 2 + step))) {
                                    if (!canEnterTile(toTileY(direction == 0 ? posY - height - 1 : posY + 1), toTileX(posX - width / 2 + step))
                                            && !canEnterTile(toTileY(direction == 0 ? posY - height - 1 : posY + 1), toTileX(posX + width / 2 + step))) {
                                        if (step > 6) {
                                            return 6;
                                        }
                                        return step;
                                    }
                                    upperScanDone = true;
                                    break;
                                }
                                upperHit = true;
                            }
                        }
                        break;
                    case 2:
                    case 3:
                        if (!lowerHit) {
                            // For horizontal directions the search runs along y, bounded above by
                            // topBound and below by the map height.
                            if (posY - step <= topBound) {
                                lowerHit = true;
                                lowerScanDone = true;
                            }
                            if (!lowerScanDone) {
                                for (int i = 0; i < world.mapView.objectTypes.length; i++) {
                                    if (isBlockingTile(i)) {
                                        world.mapView.fillTileInfo(hitBox2, i);
                                        if (GameScreen.rectsOverlap(posX - width / 2, posY - height - step, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            lowerHit = true;
                                            lowerScanDone = true;
                                            break;
                                        }
                                        // The second probe is shifted one pixel along x in the
                                        // facing direction.
                                        if (GameScreen.rectsOverlap(posX - width / 2 + (direction == 2 ? -1 : 1), posY - height - step, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            lowerScanDone = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!lowerScanDone) {
                                // Tests six tiles: the rows at the body's top and bottom, each
                                // against the left edge column, the column after it and the right
                                // edge column. The second group repeats the test 2 pixels further
                                // along the facing direction.
                                if (!canEnterTile(toTileY(posY - height - step), toTileX(posX - width / 2)) && !canEnterTile(toTileY(posY - step), toTileX(posX - width / 2))
                                        && !canEnterTile(toTileY(posY - height - step), toTileX(posX - width / 2) + 1) && !canEnterTile(toTileY(posY - step), toTileX(posX - width / 2) + 1)
                                        && !canEnterTile(toTileY(posY - height - step), toTileX(posX + width / 2)) && !canEnterTile(toTileY(posY - step), toTileX(posX + width / 2))) {
                                    if (!canEnterTile(toTileY(posY - height - step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY - step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY - height - step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)) + 1)
                                            && !canEnterTile(toTileY(posY - step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)) + 1)
                                            && !canEnterTile(toTileY(posY - height - step), toTileX(posX + width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY - step), toTileX(posX + width / 2 + (direction == 2 ? -2 : 2)))) {
                                        if (step > 6) {
                                            return -6;
                                        }
                                        return -step;
                                    }
                                    lowerScanDone = true;
                                } else {
                                    lowerHit = true;
                                }
                            }
                        }
                        if (!upperHit) {
                            if (posY + step >= world.mapView.height) {
                                upperHit = true;
                                upperScanDone = true;
                            }
                            if (!upperScanDone) {
                                for (int i = 0; i < world.mapView.objectTypes.length; i++) {
                                    if (isBlockingTile(i)) {
                                        world.mapView.fillTileInfo(hitBox2, i);
                                        if (GameScreen.rectsOverlap(posX - width / 2, posY - height + step, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            upperHit = true;
                                            upperScanDone = true;
                                            break;
                                        }
                                        if (GameScreen.rectsOverlap(posX - width / 2 + (direction == 2 ? -1 : 1), posY - height + step, width, height, hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3])) {
                                            upperScanDone = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!upperScanDone) {
                                if (!canEnterTile(toTileY(posY - height + step), toTileX(posX - width / 2)) && !canEnterTile(toTileY(posY + step), toTileX(posX - width / 2))
                                        && !canEnterTile(toTileY(posY - height + step), toTileX(posX - width / 2) + 1) && !canEnterTile(toTileY(posY + step), toTileX(posX - width / 2) + 1)
                                        && !canEnterTile(toTileY(posY - height + step), toTileX(posX + width / 2)) && !canEnterTile(toTileY(posY + step), toTileX(posX + width / 2))) {
                                    if (!canEnterTile(toTileY(posY - height + step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY + step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY - height + step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)) + 1)
                                            && !canEnterTile(toTileY(posY + step), toTileX(posX - width / 2 + (direction == 2 ? -2 : 2)) + 1)
                                            && !canEnterTile(toTileY(posY - height + step), toTileX(posX + width / 2 + (direction == 2 ? -2 : 2)))
                                            && !canEnterTile(toTileY(posY + step), toTileX(posX + width / 2 + (direction == 2 ? -2 : 2)))) {
                                        if (step > 6) {
                                            return 6;
                                        }
                                        return step;
                                    }
                                    upperScanDone = true;
                                    break;
                                }
                                upperHit = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Advances the counter for the current state once per call; the drawing code reads these
     * counters as frame offsets.
     */
    public void onStep() {
        switch (state) {
            case 0:
                // The idle frame changes every second call, cycling through 8 frames when
                // isHeroReady holds and 3 otherwise.
                turnTimer++;
                turnTimer %= 2;
                if (turnTimer == 0) {
                    idleFrame++;
                    idleFrame %= isHeroReady() ? 8 : 3;
                    return;
                }
                break;
            case 1:
            case 25:
                attackTimer++;
                attackTimer %= 6;
                // While track 4 is positive, or always in state 25, the actor keeps moving in its
                // heading through onHurt; otherwise state 1 only animates.
                if (MainGame.getTrack(4) <= 0 && state != 25) {
                    break;
                }
                onHurt(heading);
                return;
            case 3:
                walkTimer++;
                walkTimer %= 7;
                return;
            case 4:
                // climbTimer gains one every second call, and the state returns to 0 once it
                // passes 1.
                updateJumpSpeed();
                applyPhysics(false);
                stunTimer++;
                if (stunTimer > 1) {
                    stunTimer = 0;
                    climbTimer++;
                }
                if (climbTimer > 1) {
                    setState((byte) 0);
                }
                break;
            case 20:
                actionStep++;
                actionStep %= 6;
                // After six calls the action ends. active is dropped unless the pattern's rarity
                // is 0 or the pattern is 10.
                if (actionStep == 0) {
                    if (ItemData.itemRarity[pattern] != 0 && pattern != 10) {
                        active = false;
                    }
                    setState((byte) 0);
                    return;
                }
                break;
            case 21:
                // Frames advance every second call. After 13 frames (26 calls) a drop is rolled
                // and the state returns to 0; the frame is reset first so the next entry into this
                // state starts from frame 0.
                anim21Tick++;
                if (anim21Tick > 1) {
                    anim21Tick = 0;
                    anim21Frame++;
                    if (anim21Frame >= 13) {
                        anim21Frame = 0;
                        rollDrop();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            case 22:
                anim22Tick++;
                if (anim22Tick > 1) {
                    anim22Tick = 0;
                    anim22Frame++;
                    if (anim22Frame >= 13) {
                        anim22Frame = 0;
                        rollDrop();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            case 23:
                anim23Tick++;
                if (anim23Tick > 1) {
                    anim23Tick = 0;
                    anim23Frame++;
                    // This sequence is one frame shorter than states 21 and 22, at 12 frames.
                    if (anim23Frame >= 12) {
                        anim23Frame = 0;
                        rollDrop();
                        setState((byte) 0);
                        return;
                    }
                }
                break;
            case 24:
                anim24Tick++;
                if (anim24Tick > 1) {
                    anim24Tick = 0;
                    anim24Frame++;
                }
                // Unlike states 21 to 23, the frame limit is checked on every call. After 8 frames
                // a pending shop sub-menu resumes and the level-up notice is shown.
                if (anim24Frame >= 8) {
                    anim24Frame = 0;
                    setState((byte) 0);
                    if (GameScreen.isShopRefresh) {
                        world.resumeSubMenu();
                    }
                    GameScreen.showLevelUp();
                    return;
                }
                break;
            case 28:
                emoteFrame++;
                emoteFrame %= 6;
                return;
            default:
                break;
        }
    }

    /**
     * Each charges entry packs a kind in the bits above the low four and a slot in the low four
     * bits; 0x23, for example, is kind 2, slot 3. Any kind-2 entry for this slot zeroes the
     * cooldown at GameScreen.nextLevel.
     */
    private void resolveCollision(int slot) {
        for (int i = 0; i < GameScreen.charges.length; i++) {
            if (GameScreen.charges[i] >> 4 == 2 && (GameScreen.charges[i] & 0xf) == slot) {
                GameScreen.cooldowns[GameScreen.nextLevel] = 0;
            }
        }
    }

    /**
     * Only positive use counts are touched. Every index except 1 counts down once per call and
     * reports through resolveCollision when it reaches 0. Index 1 is never decremented here; it
     * ends only while flashing, by being forced to -1. Example: a count of 1 at index 4 becomes 0
     * and resolveCollision(4) runs.
     */
    public final void onTimeout() {
        for (int i = 0; i < ItemData.itemUseCounts.length; i++) {
            if (ItemData.itemUseCounts[i] > 0) {
                if (i != 1) {
                    ItemData.itemUseCounts[i]--;
                }
                if (i == 1 && ItemData.itemUseCounts[i] > 0 && flashing) {
                    ItemData.itemUseCounts[i] = -1;
                    resolveCollision(i);
                } else if (ItemData.itemUseCounts[i] <= 0) {
                    resolveCollision(i);
                }
            }
        }
    }

    public void updateTimers() {
        // One level step costs facing * facing * 20 of velocity. Example: facing 3 with velocity
        // 500 clears the 180 threshold; the loop finds 320 left, enough for level 4's 320, then 0
        // left, so gained is 2 and facing becomes 5. The second loop subtracts 320 and 180,
        // leaving velocity at 0. The lvl < 69 bound keeps facing at or below 70.
        if (!GameScreen.isShopRefresh && velocity >= facing * facing * 20) {
            if (facing < 70) {
                int gained = 1;
                int remaining = velocity;
                int next;
                for (int lvl = facing; lvl < 69 && (remaining -= lvl * lvl * 20) >= (next = lvl + 1) * next * 20; lvl++) {
                    gained++;
                }
                facing += gained;
                // Health and energy are recomputed after facing changes, because Balance derives
                // them from this actor.
                health = Balance.getHitPoints(this);
                energy = Balance.getCooldown(this);
                for (int i = 0; i < gained; i++) {
                    int lvl = facing - 1 - i;
                    velocity -= lvl * lvl * 20;
                }
                // State 24 plays the level-up sequence, which onStep ends with
                // GameScreen.showLevelUp.
                setState((byte) 24);
            }
        }
        if (flashing) {
            flashTick++;
            if (flashTick > 2) {
                flashTick = 0;
                flashCount++;
            }
            if (flashCount >= 5) {
                flashing = false;
            }
        }
        // The spell signal is consumed once, only when the camera is ready, and restarts the flash
        // from count 0.
        if (Monster.spellActive && Camera.isReady()) {
            Monster.spellActive = false;
            flashing = true;
            flashTick = 0;
            flashCount = 0;
        }
        // The item effect runs for 7 calls, then visible, active and itemPending all end together.
        if (visible) {
            itemTimer++;
            if (itemTimer >= 7) {
                itemTimer = 0;
                visible = false;
                active = false;
                itemPending = false;
            }
        }
        cooldown2--;
        super.updateTimers();
        if (state == 1) {
            // Cells are 24 pixels square, so posX 100 and posY 50 read row 2, column 4. Each of
            // the four collision codes looks up a spawn point with one code and places a tile with
            // its partner: 10 uses 1 then 0, 11 uses 0 then 1, 12 uses 3 then 2, and 13 uses 2
            // then 3.
            switch (world.mapView.getCollision(posY / 24, posX / 24)) {
                case 10:
                    world.mapView.findSpawnPoint((byte) 1, tileCoord);
                    GameScreen.board.placeTile((byte) 0, tileCoord[0], tileCoord[1]);
                    return;
                case 11:
                    world.mapView.findSpawnPoint((byte) 0, tileCoord);
                    GameScreen.board.placeTile((byte) 1, tileCoord[0], tileCoord[1]);
                    return;
                case 12:
                    world.mapView.findSpawnPoint((byte) 3, tileCoord);
                    GameScreen.board.placeTile((byte) 2, tileCoord[0], tileCoord[1]);
                    return;
                case 13:
                    world.mapView.findSpawnPoint((byte) 2, tileCoord);
                    GameScreen.board.placeTile((byte) 3, tileCoord[0], tileCoord[1]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The frame-set choice in onStep and onBegin depends on this check, which needs both bag item
     * 0 and a ready camera.
     */
    public static boolean isHeroReady() {
        if (MainGame.skipCleanup || GameScreen.closing) {
            return false;
        }
        if (!ItemBag.contains((byte) 0)) {
            return false;
        }
        if (Camera.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Runs as states 21, 22 and 23 finish, before the state is reset, so state still names the
     * sequence. For states 21 and 23 the item band depends on track 1 in the groups 1-3, 4-6, 7-9
     * and 10-14; other track values give no item.
     */
    private void rollDrop() {
        byte itemId = -1;
        int roll = GameCanvas.randomInRange(0, 99);
        int qty = 0;
        switch (state) {
            case 21:
                switch (MainGame.getTrack(1)) {
                    case 1:
                    case 2:
                    case 3:
                        // A roll under 10 drops nothing. Otherwise the random pick in the
                        // three-item band is replaced by the first band item that canAdvanceLevel
                        // accepts for a TechTree slot. break leaves only the inner loop, so a
                        // match for a later slot overrides an earlier one.
                        if (roll >= 10) {
                            itemId = (byte) GameCanvas.randomInRange(17, 19);
                            for (int key = 0; key < 4; key++) {
                                for (int k = 0; k < 3; k++) {
                                    if (TechTree.canAdvanceLevel((byte) (k + 17), TechTree.slots[key], key > 0, false)) {
                                        itemId = (byte) (k + 17);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                        if (roll >= 10) {
                            itemId = (byte) GameCanvas.randomInRange(20, 22);
                            for (int key = 0; key < 4; key++) {
                                for (int k = 0; k < 3; k++) {
                                    if (TechTree.canAdvanceLevel((byte) (k + 20), TechTree.slots[key], key > 0, false)) {
                                        itemId = (byte) (k + 20);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                        if (roll >= 10) {
                            itemId = (byte) GameCanvas.randomInRange(23, 25);
                            for (int key = 0; key < 4; key++) {
                                for (int k = 0; k < 3; k++) {
                                    if (TechTree.canAdvanceLevel((byte) (k + 23), TechTree.slots[key], key > 0, false)) {
                                        itemId = (byte) (k + 23);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        if (roll >= 10) {
                            itemId = (byte) GameCanvas.randomInRange(26, 28);
                            for (int key = 0; key < 4; key++) {
                                for (int k = 0; k < 3; k++) {
                                    if (TechTree.canAdvanceLevel((byte) (k + 26), TechTree.slots[key], key > 0, false)) {
                                        itemId = (byte) (k + 26);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                // A roll under 10 drops nothing, 10 to 39 gives item 29, 40 to 69 gives item 30,
                // and higher rolls give the band item 31 to 34.
                if (roll >= 10) {
                    if (roll < 40) {
                        itemId = 29;
                        break;
                    }
                    if (roll < 70) {
                        itemId = 30;
                        break;
                    }
                    switch (MainGame.getTrack(1)) {
                        case 1:
                        case 2:
                        case 3:
                            itemId = 31;
                            break;
                        case 4:
                        case 5:
                        case 6:
                            itemId = 32;
                            break;
                        case 7:
                        case 8:
                        case 9:
                            itemId = 33;
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            itemId = 34;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 23:
                switch (MainGame.getTrack(1)) {
                    case 1:
                    case 2:
                    case 3:
                        // roll / 20 picks one of four items. A quotient of 4 or more picks nothing
                        // here, though the TechTree pass below can still supply an item.
                        switch (roll / 20) {
                            case 0:
                                itemId = 35;
                                break;
                            case 1:
                                itemId = 36;
                                break;
                            case 2:
                                itemId = 37;
                                break;
                            case 3:
                                itemId = 38;
                                break;
                            default:
                                break;
                        }
                        for (int key = 0; key < 4; key++) {
                            for (int k = 0; k < 4; k++) {
                                if (TechTree.canAdvanceLevel((byte) (k + 35), TechTree.slots[key], key > 0, false)) {
                                    itemId = (byte) (k + 35);
                                    break;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                        switch (roll / 20) {
                            case 0:
                                itemId = 39;
                                break;
                            case 1:
                                itemId = 40;
                                break;
                            case 2:
                                itemId = 41;
                                break;
                            case 3:
                                itemId = 42;
                                break;
                            default:
                                break;
                        }
                        for (int key = 0; key < 4; key++) {
                            for (int k = 0; k < 4; k++) {
                                if (TechTree.canAdvanceLevel((byte) (k + 39), TechTree.slots[key], key > 0, false)) {
                                    itemId = (byte) (k + 39);
                                    break;
                                }
                            }
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                        switch (roll / 20) {
                            case 0:
                                itemId = 43;
                                break;
                            case 1:
                                itemId = 44;
                                break;
                            case 2:
                                itemId = 45;
                                break;
                            case 3:
                                itemId = 46;
                                break;
                            default:
                                break;
                        }
                        for (int key = 0; key < 4; key++) {
                            for (int k = 0; k < 4; k++) {
                                if (TechTree.canAdvanceLevel((byte) (k + 43), TechTree.slots[key], key > 0, false)) {
                                    itemId = (byte) (k + 43);
                                    break;
                                }
                            }
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        switch (roll / 20) {
                            case 0:
                                itemId = 47;
                                break;
                            case 1:
                                itemId = 48;
                                break;
                            case 2:
                                itemId = 49;
                                break;
                            case 3:
                                itemId = 50;
                                break;
                            default:
                                break;
                        }
                        for (int key = 0; key < 4; key++) {
                            for (int k = 0; k < 4; k++) {
                                if (TechTree.canAdvanceLevel((byte) (k + 47), TechTree.slots[key], key > 0, false)) {
                                    itemId = (byte) (k + 47);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The message buffer is cleared, filled and flushed, in that order.
        GameScreen.clearMessage();
        switch (state) {
            case 21:
                GameScreen.setDropKind((byte) 0);
                break;
            case 22:
                GameScreen.setDropKind((byte) 2);
                break;
            case 23:
                GameScreen.setDropKind((byte) 1);
                break;
            default:
                break;
        }
        // The quantity ranges from 1 plus a level to 3 plus that level, with the level chosen by
        // item category; items in other categories get quantity 0.
        if (itemId >= 0) {
            switch (Item.categoryOf(itemId)) {
                case 6:
                    qty = GameCanvas.randomInRange(1 + GameScreen.getLevel((byte) 0), 3 + GameScreen.getLevel((byte) 0));
                    break;
                case 7:
                    qty = GameCanvas.randomInRange(1 + GameScreen.getLevel((byte) 2), 3 + GameScreen.getLevel((byte) 2));
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    qty = GameCanvas.randomInRange(1 + GameScreen.getLevel((byte) 1), 3 + GameScreen.getLevel((byte) 1));
                    break;
                default:
                    break;
            }
            // canAdd's code is also kept in ItemBag.noItem. Codes -3 and -2 add nothing and report
            // the code. Code -1 adds the item and reports it with its quantity. Any other code
            // adds the item but reports the code.
            switch (ItemBag.noItem = ItemBag.canAdd(itemId, qty)) {
                case -3:
                case -2:
                    GameScreen.appendMessage((byte) 1, (int) ItemBag.noItem, 1);
                    break;
                case -1:
                    ItemBag.add(itemId, qty);
                    GameScreen.appendMessage((byte) 5, (int) itemId, qty);
                    break;
                default:
                    ItemBag.add(itemId, qty);
                    GameScreen.appendMessage((byte) 1, (int) ItemBag.noItem, 1);
                    break;
            }
        } else {
            // With no item, a plain kind-6 message is sent.
            GameScreen.appendMessage((byte) 6, -1, 1);
        }
        GameScreen.flushMessage();
    }

    /**
     * Returns -1 when nothing applies. Two anchors per track value are tested, and the first one
     * with a nonzero 2-bit link in mapLinks that lies within 3 pixels in y and 20 in x is chosen.
     */
    public final int pickAttack(boolean isPreview) {
        if (MainGame.skipCleanup || GameScreen.closing) {
            return -1;
        }
        if (!Camera.isReady()) {
            return -1;
        }
        if (MainGame.mapState[MainGame.mapCursor] != 2) {
            return -1;
        }
        int result = -1;
        for (int i = 0; i < 2; i++) {
            if ((MainGame.mapLinks[MainGame.mapCursor] >> i * 2 & 3) != 0 && Math.abs(posY - Camera.anchors[(MainGame.getTrack(1) << 1) + i][1]) <= 3
                    && Math.abs(posX - Camera.anchors[(MainGame.getTrack(1) << 1) + i][0]) <= 20) {
                result = i;
                break;
            }
        }
        // Link codes 1, 2 and 3 map to GameScreen level and ammo indices 0, 2 and 1. A level of 0
        // falls through to 5, and empty ammo gives 4 unless this is a preview.
        switch (MainGame.mapLinks[MainGame.mapCursor] >> result * 2 & 3) {
            case 1:
                if (GameScreen.getLevel((byte) 0) != 0) {
                    if (GameScreen.getAmmo((byte) 0) <= 0 && !isPreview) {
                        return 4;
                    }
                    return result;
                }
                break;
            case 2:
                if (GameScreen.getLevel((byte) 2) != 0) {
                    if (GameScreen.getAmmo((byte) 2) <= 0 && !isPreview) {
                        return 4;
                    }
                    return result;
                }
                break;
            case 3:
                if (GameScreen.getLevel((byte) 1) != 0) {
                    if (GameScreen.getAmmo((byte) 1) <= 0 && !isPreview) {
                        return 4;
                    }
                    return result;
                }
                break;
            default:
                break;
        }
        return 5;
    }

    /**
     * Draws in this order: the flash overlay, the body frame set, drawAttack, then the item effect
     * on top.
     */
    public void onBegin() {
        if (flashing) {
            switch (flashCount) {
                case 0:
                    Sprite2.banks[8].getImage(37);
                    break;
                default:
                    Sprite2.banks[8].getFrame(38, (byte) (flashCount % 2 == 0 ? 0 : -1));
                    break;
            }
            // Anchor 33 combines the Graphics BOTTOM (32) and HCENTER (1) flags, so the flash is
            // centred above posY - 10.
            GameCanvas.graphics.drawImage(Sprite2.banks[8].image, Camera.toScreenX(posX), Camera.toScreenY(posY - 10), 33);
        }
        switch (state) {
            case 0:
                // Each state draws its base index plus its counter; states 0, 1 and 25 switch to a
                // second base when isHeroReady holds. Example: state 0, ready, with idleFrame 5
                // draws frame 418.
                snapToTiles((isHeroReady() ? 413 : 410) + idleFrame);
                break;
            case 1:
            case 25:
                snapToTiles((isHeroReady() ? 397 : 391) + attackTimer);
                break;
            case 2:
                snapToTiles(319 + hurtTimer);
                break;
            case 3:
                snapToTiles(383 + walkTimer);
                break;
            case 4:
                snapToTiles(343 + climbTimer);
                break;
            case 20:
                snapToTiles(421 + actionStep);
                break;
            case 21:
                snapToTiles(358 + anim21Frame);
                break;
            case 22:
                snapToTiles(345 + anim22Frame);
                break;
            case 23:
                snapToTiles(371 + anim23Frame);
                break;
            case 24:
                snapToTiles(403 + anim24Frame);
                break;
            case 28:
                // The emote reuses the walk frames starting at 383.
                snapToTiles(383 + emoteFrame);
                break;
            default:
                break;
        }
        drawAttack();
        if (visible) {
            // Parts are drawn from last to first. Each dataOffsets entry packs a bank frame in its
            // low 12 bits and a transform in bits 12 to 14.
            Actor.resourceCache.selectFrame(519 + itemTimer);
            animStep = 0;
            for (int i = Actor.resourceCache.current.frameCount - 1; i >= 0; i--) {
                animStep = Actor.resourceCache.current.dataOffsets[i] & 0xfff;
                chooseFrame();
                Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getFrame(animStep, frameIndex);
                ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(posY - Actor.resourceCache.getOriginY()),
                        Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 0);
            }
        }
    }

    /**
     * Advances the state-2 sequence, then tests for hits and updates the combo; a world snapshot
     * is flagged on every call.
     */
    public final void onFinish() {
        if (state == 2) {
            hurtTimer++;
            // At each boundary after the first, a set ready flag is consumed to continue into the
            // next segment; without it, hurtTimer drops to 0 and the sequence ends. Example:
            // reaching 4 with ready set continues on to 8, where ready is checked again. Passing
            // 23 also ends the sequence and clears experience.
            for (int i = 1; i < stepFrames.length; i++) {
                if (hurtTimer == stepFrames[i]) {
                    if (ready) {
                        ready = false;
                    } else {
                        hurtTimer = 0;
                    }
                    break;
                }
            }
            if (hurtTimer > stepFrames[stepFrames.length - 1]) {
                hurtTimer = 0;
                experience = 0;
            }
            // setFacing runs again so that stepSpeed follows the new hurtTimer before the actor
            // moves.
            setFacing(heading);
            applyPhysics(false);
            if (hurtTimer == 0) {
                setState((byte) 0);
            }
            // hurtTimer values 17, 18 and 19 set drag offsets of 4, -4 and 2 in turn.
            switch (hurtTimer) {
                case 17:
                    GameScreen.setDragOffset(4);
                    break;
                case 18:
                    GameScreen.setDragOffset(-4);
                    break;
                case 19:
                    GameScreen.setDragOffset(2);
                    break;
                default:
                    break;
            }
        }
        if (GameScreen.panels != null) {
            for (int i = 0; i < GameScreen.heroCount; i++) {
                // A target must be on another stage, not on stage 4, and not passive. The
                // hurtTimer test below is not gated by state.
                if (GameScreen.panels[i].stage != stage && GameScreen.panels[i].stage != 4 && !isPassive(GameScreen.panels[i])) {
                    for (int frame = 0; frame < attackFrames.length; frame++) {
                        if (hurtTimer == attackFrames[frame]) {
                            Actor target = GameScreen.panels[i];
                            setHitBox(heading);
                            boundsBuf = target.filterRect(boundsBuf);
                            boolean hit;
                            // A hit needs overlapping rectangles, a y difference under 10 pixels,
                            // and tryDamage returning false for the net damage; alertOther then
                            // runs.
                            if (GameScreen.rectsOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3])
                                    && Math.abs(posY - target.posY) < 10 && !target.tryDamage(Balance.getNetDamage(this, target))) {
                                alertOther(target);
                                hit = true;
                            } else {
                                hit = false;
                            }
                            if (hit) {
                                // The attackFrames index sets the flags: indices 0-1 give random
                                // and false, 2-4 give both random, and 5 gives random and true.
                                switch (frame) {
                                    case 0:
                                    case 1:
                                        GameScreen.panels[i].attackTarget(this, GameScreen.rollChance(50), false);
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        GameScreen.panels[i].attackTarget(this, GameScreen.rollChance(50), GameScreen.rollChance(50));
                                        break;
                                    case 5:
                                        GameScreen.panels[i].attackTarget(this, GameScreen.rollChance(50), true);
                                        break;
                                    default:
                                        break;
                                }
                                Actor struck = GameScreen.panels[i];
                                if (!hitEnemy) {
                                    hitEnemy = true;
                                    comboCount++;
                                    comboShown = true;
                                }
                                world.snapshotStats(struck);
                            }
                        }
                    }
                }
            }
            // comboTimer resets on any call with a hit; more than 40 calls without a hit drop a
            // nonzero combo to 0.
            if (hitEnemy) {
                hitEnemy = false;
                comboTimer = 0;
            } else {
                comboTimer++;
            }
            if (comboTimer > 40 && comboCount > 0) {
                comboCount = 0;
            }
        }
        world.snapshotPending = true;
    }

    /**
     * Draws every part of the given frame, each with an optional tinted overlay. heading 3 places
     * the frame at the origin offset with transform flag 0. Every other heading places it from
     * baseWidth - originX and passes 2 instead.
     */
    private void snapToTiles(int index) {
        Actor.resourceCache.selectFrame(index);
        animStep = 0;
        for (int i = Actor.resourceCache.current.frameCount - 1; i >= 0; i--) {
            animStep = Actor.resourceCache.current.dataOffsets[i] & 0xfff;
            chooseFrame();
            overlayIndex = -1;
            // Overlay choice while visible: an active pattern 2, 3 or 7 gives overlay 4, 5 or 3.
            // Otherwise a pending item of category 2 or 3 gives 1 or 2.
            if (visible) {
                if (active) {
                    switch (pattern) {
                        case 2:
                            overlayIndex = 4;
                            break;
                        case 3:
                            overlayIndex = 5;
                            break;
                        case 7:
                            overlayIndex = 3;
                            break;
                        default:
                            break;
                    }
                } else if (itemPending) {
                    switch (Item.categoryOf(pendingItem)) {
                        case 2:
                            overlayIndex = 1;
                            break;
                        case 3:
                            overlayIndex = 2;
                            break;
                        default:
                            break;
                    }
                }
                if (itemTimer % 2 == 0) {
                    shade = 30;
                } else {
                    shade = 70;
                }
            }
            Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getFrame(animStep, frameIndex);
            if (heading == 3) {
                ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(posY - Actor.resourceCache.getOriginY()),
                        Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 0);
                if (overlayIndex >= 0) {
                    Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getImageWithAlpha(animStep, overlayIndex, shade);
                    ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(posY - Actor.resourceCache.getOriginY()),
                            Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 0);
                }
            } else {
                boolean specialFrame;
                // In the non-heading-3 branch, frame 66 of bank 5 is the only part drawn through
                // drawAlignedRight.
                if (Actor.resourceCache.current.partFlags[i] == 5) {
                    switch (animStep) {
                        case 66:
                            specialFrame = true;
                            break;
                        default:
                            specialFrame = false;
                            break;
                    }
                } else {
                    specialFrame = false;
                }
                if (specialFrame) {
                    ImageTools.drawAlignedRight(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())),
                            Camera.toScreenY(posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 2, true);
                    if (overlayIndex >= 0) {
                        Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getImageWithAlpha(animStep, overlayIndex, shade);
                        ImageTools.drawAlignedRight(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())),
                                Camera.toScreenY(posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 2, true);
                    }
                } else {
                    ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())),
                            Camera.toScreenY(posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 2);
                    if (overlayIndex >= 0) {
                        Sprite2.banks[Actor.resourceCache.current.partFlags[i]].getImageWithAlpha(animStep, overlayIndex, shade);
                        ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[i]].image, Actor.resourceCache.current.partXs[i], Actor.resourceCache.current.partYs[i], Camera.toScreenX(posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())),
                                Camera.toScreenY(posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i] >> 12 & 7, 2);
                    }
                }
            }
        }
    }

    /**
     * Sets the countdown that applyPhysics uses to return the actor to state 0.
     */
    public final void onKey(int value) {
        spawnIndex = value;
    }

    /**
     * Frames the screen with img1 at the edge midpoints (x 120 at top and bottom, y 160 on both
     * sides) and img2 at the four corners, using mirrored and rotated draws. The coordinates
     * assume a 240 by 320 screen.
     */
    private static void drawBackground(Image img1, Image img2) {
        GameCanvas.graphics.drawImage(img1, 120, 320, 36);
        GameCanvas.drawSpriteMirrored(img1, 120, 320, 40);
        GameCanvas.drawSpriteRotated180(img1, 120, 0, 20);
        GameCanvas.drawSprite(img1, 120 - img1.getWidth(), 0, 20, 3);
        GameCanvas.drawSprite(img1, 0, 160, 20, 5);
        GameCanvas.drawImage(img1, 0, 160 - img1.getWidth(), 7);
        GameCanvas.drawSprite(img1, 240 - img1.getHeight(), 160 - img1.getWidth(), 20, 6);
        GameCanvas.drawSprite(img1, 240 - img1.getHeight(), 160, 20, 4);
        GameCanvas.graphics.drawImage(img2, 0, 0, 20);
        GameCanvas.drawSpriteMirrored(img2, 240, 0, 24);
        GameCanvas.drawSpriteRotated180(img2, 0, 320, 36);
        GameCanvas.drawSprite(img2, 240 - img2.getWidth(), 320 - img2.getHeight(), 20, 3);
    }

    /**
     * Runs only with a ready camera and a pending state. stateTime 0 draws the full-opacity
     * banners and then falls through to the faded ones; 1 and 2 draw only the faded ones; later
     * values draw no banners. The centre image rises 1 pixel per unit of stateTime.
     */
    public final void onScreenEnter() {
        if (!Camera.isReady()) {
            return;
        }
        if (pendingState == -1) {
            return;
        }
        if (bannerTop == null || bannerBottom == null) {
            bannerTop = ImageTools.setImageAlpha(MainGame.espSprites.getImage(6), 60);
            bannerBottom = ImageTools.setImageAlpha(MainGame.espSprites.getImage(7), 60);
        }
        switch (stateTime) {
            case 0:
                drawBackground(MainGame.espSprites.getImage(6), MainGame.espSprites.getImage(7));
                // fall through: the faded banners are drawn on top
            case 1:
            case 2:
                drawBackground(bannerTop, bannerBottom);
                break;
            default:
                break;
        }
        GameCanvas.graphics.drawImage(MainGame.espSprites.getImage(5), 120, 160 - 1 * stateTime, 3);
    }

    /**
     * Counts stateTime up once per call; after it passes 8, the sequence ends and onScreenEnter
     * stops drawing.
     */
    public final void onCollide() {
        if (pendingState == -1) {
            return;
        }
        stateTime++;
        if (stateTime > 8) {
            stateTime = 0;
            pendingState = -1;
        }
    }

    /**
     * Looks for a target in front first. Only when none is found does it test the box behind,
     * turning to face a target found there.
     */
    public final void onTouch() {
        if (GameScreen.panels == null) {
            return;
        }
        hasOverlap = false;
        for (int i = 0; i < GameScreen.heroCount; i++) {
            if (GameScreen.panels[i].stage != stage && GameScreen.panels[i].stage != 4 && !isPassive(GameScreen.panels[i])) {
                setHitBox(heading);
                boundsBuf = GameScreen.panels[i].filterRect(boundsBuf);
                if (GameScreen.rectsOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3]) && Math.abs(posY - GameScreen.panels[i].posY) < 10) {
                    hasOverlap = true;
                    break;
                }
            }
        }
        if (hasOverlap) {
            return;
        }
        for (int i = 0; i < GameScreen.heroCount; i++) {
            if (GameScreen.panels[i].stage != stage && GameScreen.panels[i].stage != 4 && !isPassive(GameScreen.panels[i])) {
                setHitBox(heading == 2 ? (byte) 3 : (byte) 2);
                boundsBuf = GameScreen.panels[i].filterRect(boundsBuf);
                if (GameScreen.rectsOverlap(hitBox[0], hitBox[1], hitBox[2], hitBox[3], boundsBuf[0], boundsBuf[1], boundsBuf[2], boundsBuf[3]) && Math.abs(posY - GameScreen.panels[i].posY) < 10) {
                    onBlock(heading == 2 ? (byte) 3 : (byte) 2);
                    return;
                }
            }
        }
    }

    /**
     * Ends a combo at once instead of waiting out the 40-call timeout in onFinish.
     */
    public final void clearCombo() {
        comboTimer = 0;
        comboCount = 0;
    }

    /**
     * Draws only with a ready camera and a combo of 3 or more. The call right after a new hit uses
     * one clip of image 4 with digit strip 9; other calls use the other clip with strip 10,
     * centring the digits vertically. The number is shifted left from x 186 by world.digitWidth
     * times the glyph width.
     */
    public final void onPause() {
        if (!Camera.isReady()) {
            return;
        }
        if (comboCount < 3) {
            return;
        }
        if (comboShown) {
            GameCanvas.drawImageClipped(MainGame.espSprites.getImage(4), 186, 60, MainGame.espSprites.getImage(4).getWidth() / 2, 0, 240, 320);
            digitWidth = MainGame.espSprites.getImage(9).getWidth() / 10;
            digitHeight = MainGame.espSprites.getImage(9).getHeight();
            GameScreen.drawNumber(MainGame.espSprites.getImage(9), comboCount, 186 - world.digitWidth(comboCount, true) * digitWidth, 60, digitWidth, 0, false);
            comboShown = false;
            return;
        }
        GameCanvas.drawImageClipped(MainGame.espSprites.getImage(4), 186, 60, 0, 0, MainGame.espSprites.getImage(4).getWidth() / 2, 320);
        digitWidth = MainGame.espSprites.getImage(10).getWidth() / 10;
        digitHeight = MainGame.espSprites.getImage(10).getHeight();
        GameScreen.drawNumber(MainGame.espSprites.getImage(10), comboCount, 186 - world.digitWidth(comboCount, true) * (digitWidth - 1),
                60 + (MainGame.espSprites.getImage(4).getHeight() - digitHeight) / 2, digitWidth, -2, false);
    }

    /**
     * Removes one unit before applying the effect. Items 1-4 restore 50, 100, 200 or 300 health
     * and items 5-8 restore 25, 50, 100 or 150 energy, each capped by Balance; any other item is
     * removed with no effect.
     */
    public final void useItem(byte item) {
        ItemBag.remove(item, 1);
        switch (item) {
            case 1:
                addHealth(50);
                return;
            case 2:
                addHealth(100);
                return;
            case 3:
                addHealth(200);
                return;
            case 4:
                addHealth(300);
                return;
            case 5:
                addEnergy(25);
                return;
            case 6:
                addEnergy(50);
                return;
            case 7:
                addEnergy(100);
                return;
            case 8:
                addEnergy(150);
                break;
            default:
                break;
        }
    }

    /**
     * Refused while an item effect is still visible, in any of the listed busy states, or when the
     * bag holds none. pendingItem and itemPending are set before the timer starts, so the next
     * draw shows the right overlay.
     */
    public final boolean onProbe(byte item) {
        if (visible) {
            return false;
        }
        switch (state) {
            case 2:
            case 3:
            case 5:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return false;
            default:
                if (ItemBag.getCount(item) <= 0) {
                    return false;
                }
                GameScreen.cooldowns[GameScreen.nextLevel] = 0;
                pendingItem = item;
                itemPending = true;
                startItemTimer();
                useItem(item);
                MainGame.playSaveSlot(16, false);
                return true;
        }
    }

    /**
     * Caps energy at Balance.getCooldown for this actor.
     */
    private void addEnergy(int amount) {
        energy += amount;
        if (energy > Balance.getCooldown(this)) {
            energy = Balance.getCooldown(this);
        }
    }

    /**
     * Caps health at Balance.getHitPoints for this actor.
     */
    private void addHealth(int restore) {
        health += restore;
        if (health > Balance.getHitPoints(this)) {
            health = Balance.getHitPoints(this);
        }
    }

    /**
     * Costs a tenth of the current level step, facing * facing * 2; at facing 5 that is 50. The
     * result is floored at 0.
     */
    public final void onRestart() {
        velocity -= facing * facing * 20 / 10;
        if (velocity < 0) {
            velocity = 0;
        }
    }

    /**
     * Ignored during a cutscene or at the cap of 70, so velocity does not build up at the top
     * level.
     */
    public final void onCollect(int exp) {
        if (GameScreen.cutscene) {
            return;
        }
        if (facing == 70) {
            return;
        }
        velocity += exp;
    }

    /**
     * Only tracks 13 and 14 with their TechTree state at 4 yield a slot, 67 or 72. With
     * usePrevInput set, the checked entry must also have status 2 and not be available.
     */
    public static int findItemSlot(boolean usePrevInput) {
        switch (MainGame.getTrack(1)) {
            case 13:
                if (TechTree.trackThirteenState == 4) {
                    if (usePrevInput) {
                        if (TechTree.getStatus(67, true) == 2 && !TechTree.isAvailable(67, true)) {
                            return 67;
                        }
                        break;
                    }
                    return 67;
                }
                break;
            case 14:
                if (TechTree.trackFourteenState == 4) {
                    if (usePrevInput) {
                        if (TechTree.getStatus(70, true) == 2 && !TechTree.isAvailable(70, true)) {
                            return 72;
                        }
                        break;
                    }
                    return 72;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Handles at most one effect slot per call: the first in state 0 that overlaps the body.
     * Kind-1 slots are skipped unless this is the last map entry, its state is 2 and b is true.
     */
    public final void onPlatformChange(boolean b) {
        if (!Camera.isReady()) {
            return;
        }
        int i = 0;
        while (i < GameScreen.effectCount) {
            if (GameScreen.slots[i].kind == 1 && (MainGame.mapCursor != MainGame.mapSize - 1 || MainGame.mapState[MainGame.mapCursor] != 2 || !b)
                    || !GameScreen.rectsOverlap(GameScreen.slots[i].posX - GameScreen.slots[i].hitWidth / 2, GameScreen.slots[i].posY - GameScreen.slots[i].hitHeight,
                    GameScreen.slots[i].hitWidth, GameScreen.slots[i].hitHeight, posX - width / 2, posY - height, width, height) || GameScreen.slots[i].state != 0) {
                i++;
                continue;
            }
            GameScreen.clearMessage();
            if (GameScreen.slots[i].item >= 0) {
                // Only a -1 from canAdd takes the item, after which the slot's item is cleared to
                // -1.
                switch (ItemBag.noItem = ItemBag.canAdd(GameScreen.slots[i].item, 1)) {
                    case -1:
                        pickedItem = false;
                        if (GameScreen.slots[i].kind == 1 && GameScreen.slots[i].item > -1) {
                            if (TechTree.slots[0] > -1) {
                                if (!TechTree.isAvailable((int) TechTree.slots[0], false) && TechTree.getSpecialB(TechTree.slots[0]) >= 0) {
                                    pickedItem = true;
                                }
                            } else if (findItemSlot(true) >= 0) {
                                pickedItem = true;
                            }
                        }
                        ItemBag.add(GameScreen.slots[i].item, 1);
                        GameScreen.appendMessage((byte) 3, (int) GameScreen.slots[i].item, 1);
                        GameScreen.slots[i].item = -1;
                        // pickedItem is withdrawn again when slot 0 is unavailable and
                        // findItemSlot finds nothing without the previous-input test.
                        if (pickedItem && !TechTree.isAvailable((int) TechTree.slots[0], false) && findItemSlot(false) < 0) {
                            pickedItem = false;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ItemBag.noItem = -1;
            }
            // A refusal leaves the slot untouched and reports only once per slot serial.
            if (ItemBag.noItem != -1) {
                if (lastSlotKey != GameScreen.slots[i].serial) {
                    lastSlotKey = GameScreen.slots[i].serial;
                    GameScreen.appendMessage((byte) 1, (int) ItemBag.noItem, 1);
                    GameScreen.flushMessage();
                }
                return;
            }
            if (GameScreen.slots[i].kind == 1) {
                GameScreen.isHighlighted = true;
            }
            // The slot's count is added to mass, and the count is marked used with -1.
            if (GameScreen.slots[i].count > 0) {
                GameScreen.appendMessage((byte) 2, -1, GameScreen.slots[i].count);
                mass += GameScreen.slots[i].count;
                GameScreen.slots[i].count = -1;
            }
            GameScreen.flushMessage();
            // Once both count and item are spent, the slot moves to state 1.
            if (GameScreen.slots[i].count <= 0 && GameScreen.slots[i].item <= 0) {
                GameScreen.slots[i].setState((byte) 1);
                return;
            }
            break;
        }
    }

    /**
     * Returns the typeId of the first stage-3 actor being touched, or -1. Nothing is reported
     * while cooldown2 is positive or outside states 0 and 1.
     */
    public final byte getFacing() {
        if (cooldown2 > 0) {
            return -1;
        }
        if (state == 0 || state == 1) {
            for (int i = 0; i < GameScreen.heroCount; i++) {
                if (GameScreen.panels[i].stage == 3) {
                    Actor other = GameScreen.panels[i];
                    boolean touching;
                    switch (other.typeId) {
                        case 1:
                            // Type 1 uses a box built from extraHeight and topBound, tested
                            // against a box from the other actor's group and target ids shifted 10
                            // pixels left.
                            touching = GameScreen.rectsOverlap(posX - extraHeight / 2, posY - topBound, extraHeight, topBound,
                                    other.posX - other.getGroupId() / 2 - 10, other.posY - other.getTargetId(), other.getGroupId(), other.getTargetId());
                            break;
                        default:
                            if (GameScreen.rectsOverlap(posX - width / 2, posY - height, width, height, other.posX - other.width / 2,
                                    other.posY - other.height + (other.typeId == 5 ? 10 : 0), other.width, other.height)) {
                                // Other types also need the actor not to face away: being right of
                                // the other with heading 3, or left of it with heading 2, does not
                                // count. For type 5 the other actor's box is lowered 10 pixels.
                                touching = !(posX > other.posX && heading == 3 || posX < other.posX && heading == 2);
                            } else {
                                touching = false;
                            }
                            break;
                    }
                    if (touching) {
                        // With a ready camera, type 3 counts only at map cursor 5; otherwise the
                        // scan stops and returns -1.
                        if (GameScreen.panels[i].typeId == 3 && Camera.isReady()) {
                            if (MainGame.mapCursor == 5) {
                                return GameScreen.panels[i].typeId;
                            }
                            return -1;
                        }
                        return GameScreen.panels[i].typeId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The marker shows when getFacing finds a touch, or while animating.
     */
    public void drawMarker() {
        if (getFacing() >= 0 || animating) {
            super.drawMarker();
        }
    }

    /**
     * Runs only in bottom-panel phase 1 and while this kind's use count is not positive. If the
     * current pattern is disabled, it is also blocked while active or while the panel is active.
     */
    public void onSpawn(byte kind) {
        if (GameScreen.bottomPanel.phase != 1) {
            return;
        }
        if (!ItemData.itemEnabled[this.pattern]) {
            if (active) {
                return;
            }
            if (GameScreen.bottomPanel.active) {
                return;
            }
        }
        if (ItemData.itemUseCounts[kind] > 0) {
            return;
        }
        // Outside a cutscene, energy must cover itemCooldowns[kind] and that amount is spent. The
        // use count is then set to eight times the sell price, so a price of 5 gives 40 onTimeout
        // calls before it expires.
        if (!GameScreen.checkAutoTrigger() && !GameScreen.exitFlag) {
            if (!GameScreen.cutscene) {
                if (energy < ItemData.itemCooldowns[kind]) {
                    return;
                }
                energy -= ItemData.itemCooldowns[kind];
            }
            MainGame.playSaveSlot(15, false);
            GameScreen.cooldowns[GameScreen.nextLevel] = 0;
            active = true;
            this.pattern = kind;
            GameScreen.bottomPanel.onSpawn(kind);
            setState((byte) 20);
            ItemData.itemUseCounts[this.pattern] = ItemData.itemSellPrices[this.pattern] << 3;
        }
    }

    /**
     * Starts the 7-call item effect that updateTimers times and onBegin draws.
     */
    public final void startItemTimer() {
        visible = true;
        itemTimer = 0;
    }
}
