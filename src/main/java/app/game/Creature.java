/*
 * Runs one monster: its stats, its AI, its animation and its death. The constructor chooses a
 * level-like facing value near the player's and derives health, gold (mass) and the reward
 * (velocity) from it. Each tick, updateTimers handles death and movement through hitNearbyUnits,
 * onStep advances the timers of the current state and calls think, and onBegin turns those timers
 * into a frame number and draws it with snapToTiles. State 11 bakes one frame into an RGB image
 * that shrinks over eight steps. The target and center coordinates, frameImage and frameGraphics
 * are static, so every creature shares them as scratch space.
 */
package app.game;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.image.ImageTools;
import app.scene.Sprite2;
import app.support.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Monster actor whose behaviour is chosen by the state byte: 0 idle, 1 walk, 2 attack, 3 dying, 4
 * and 9 hit reactions, 5 dead, 6 a pause used after a special drop, 10 a looping cycle, 11
 * shrink-out. Per-type numbers come from MonsterTable indexed by typeId. Quest item choice is
 * indexed by mode.
 */
public final class Creature extends Actor {

    // =========== 字段 ===========
    private int moveSteps;
    /**
     * Shared by all creatures. think overwrites these four only as scratch values for its distance
     * test, so they hold nothing between calls.
     */
    private static int targetCenterX;
    private static int targetCenterY;
    private static int centerX;
    private static int centerY;
    /**
     * Either 0 or 1, rerolled after every attack cycle. When typeId is 15 and this is 1, the
     * attack reaches 100 pixels instead of monsterSizes, uses frames 204 onward over a 9-frame
     * cycle, has no lunge, and checks hits on triggerFrames.
     */
    private byte variant;
    /**
     * hurtTimer values at which the long-reach attack of type 15 (variant 1) tests for a hit.
     */
    private final byte[] triggerFrames;
    /**
     * Counts think calls in which the player was in reach and targetable. The attack starts once
     * it reaches a threshold that is rolled again on every call.
     */
    private int attackCounter;
    /**
     * Bounds passed to randomInRange for that attack threshold, so an attack needs roughly 5 to 10
     * qualifying think calls.
     */
    private static final int[] attackIntervalRange;
    /**
     * Scratch image and graphics for the state 11 bake. Both are static, so only one bake can be
     * in progress at a time. Both are set back to null when it ends.
     */
    private static Image frameImage;
    private static Graphics frameGraphics;
    /**
     * Keeps the real GameCanvas.graphics while drawing is redirected into frameImage.
     */
    private Graphics savedGraphics;
    /**
     * Full size of the baked frame. onStep state 11 scales it down by one eighth per step.
     */
    private int snapWidth;
    private int snapHeight;
    /**
     * Number of items already lying in GameScreen.slots that match the candidate findAttackItem is
     * checking.
     */
    private int nearbyCount;

    static {
        attackIntervalRange = new int[] { 5, 10 };
    }

    // =========== 构造 ===========
    public Creature(final byte mode, final byte state, int tileX, int tileY, byte direction,
                    final GameScreen world, final byte forcedFrame, final boolean special) {
        // The per-type reads that follow use typeId, so typeId is set from mode before any table
        // lookup.
        super(world);
        this.triggerFrames = new byte[]{3, 6};
        this.mode = mode;
        this.setTilePosition(tileX, tileY);
        // onBlock stores the direction, sets heading only for left (2) or right (3), and loads
        // restX/restY for that direction.
        this.onBlock(direction);
        this.state = state;
        this.typeId = mode;
        boolean isSpecial = special;
        byte forced = forcedFrame;
        Creature self = this;
        self.setVelocityFor((byte) self.direction);
        Creature creatureRef1 = self;
        // filterRect and the reach checks treat extraHeight as the box width and topBound as the
        // box height. posX is the horizontal center and posY the bottom edge.
        self.extraHeight = MonsterTable.monsterSpriteWidths[creatureRef1.typeId];
        creatureRef1.topBound = MonsterTable.monsterSpriteHeights[creatureRef1.typeId];
        creatureRef1.width = MonsterTable.monsterSpriteWidths[creatureRef1.typeId];
        creatureRef1.height = MonsterTable.monsterHitBoxes[creatureRef1.typeId];
        // A special creature gets stage 5. Stage 5 always drops both gold and an item, may trigger
        // a scripted event, and doubles mass and velocity.
        self.stage = (byte)((isSpecial) ? 5 : 2);
        Creature creatureRef2 = self;
        // Let Z0 = zoneBounds[track-1] and Z1 = zoneBounds[track]. A special creature takes Z1.
        // Otherwise the value follows the player but is pulled into the zone. For example, with Z0
        // 10, Z1 20 and player 15 it rolls between 14 and 16. With player 25 it rolls between 18
        // and 20. Non-special creatures read zoneBounds[track-1], so the track must be at least 1.
        if (self.stage == 5) {
            creatureRef2.facing = Camera.zoneBounds[MainGame.getTrack(1)];
        }
        else if (GameScreen.player.facing <= Camera.zoneBounds[MainGame.getTrack(1) - 1]) {
            creatureRef2.facing = (byte)GameCanvas.randomInRange(Camera.zoneBounds[MainGame.getTrack(1) - 1], Camera.zoneBounds[MainGame.getTrack(1) - 1] + 1);
        }
        else if (GameScreen.player.facing >= Camera.zoneBounds[MainGame.getTrack(1)]) {
            creatureRef2.facing = (byte)GameCanvas.randomInRange(Camera.zoneBounds[MainGame.getTrack(1)] - 2, Camera.zoneBounds[MainGame.getTrack(1)]);
        }
        else {
            creatureRef2.facing = (byte)GameCanvas.randomInRange(GameScreen.player.facing - 1, GameScreen.player.facing + 1);
        }
        // Caps the value at 80. This also keeps facing³ in the velocity formula at or below
        // 512000, well inside int range.
        if (creatureRef2.facing > 80) {
            creatureRef2.facing = 80;
        }
        self.health = Balance.getHitPoints(self);
        Actor actorRef1 = self;
        // Gold amount: the square-root term is multiplied by 10, shifted right 10 bits, scaled by
        // a random 60–120 percent, and then facing is added. Stage 5 doubles it. spawnLoot drops
        // this as gold.
        Balance.tempValue = (int)(10L * GameScreen.isqrt((long) actorRef1.facing) >> 10) * GameCanvas.randomInRange(60, 120) / 100 + actorRef1.facing;
        self.mass = actorRef1.stage == 2 ? Balance.tempValue : Balance.tempValue << 1;
        Actor actorRef2 = self;
        // Reward amount: isqrt of facing cubed, times 4, shifted right 10 bits, scaled by a random
        // 60–120 percent, then by 7/10, and doubled for stage 5. It is handed to player.onCollect
        // on death.
        Balance.tempValue = (int)(4L * GameScreen.isqrt((long) (actorRef2.facing * actorRef2.facing * actorRef2.facing)) >> 10) * GameCanvas.randomInRange(60, 120) / 100;
        Balance.tempValue = Balance.tempValue * 7 / 10;
        self.velocity = actorRef2.stage == 2 ? Balance.tempValue : Balance.tempValue << 1;
        byte forcedValue = forced;
        Creature creatureRef3 = self;
        // forcedFrame stays -1 for special creatures. Only stage 2 keeps the value passed in.
        creatureRef3.forcedFrame = -1;
        if (creatureRef3.stage == 2) {
            creatureRef3.forcedFrame = forcedValue;
        }
        assignId();
        // First variant roll. onStep rolls it again at the end of each attack cycle.
        this.variant = (byte)GameCanvas.randomInRange(0, 1);
    }

    // =========== 状态切换 ===========
    public final void setState(final byte newState) {
        // The base class switches state first. Only state 11 needs extra work here: the creature's
        // first idle frame is drawn once into an offscreen image.
        super.setState(newState);
        switch (newState) {
            case 11: {
                // monsterExp is the idle base frame that onBegin uses in state 0, so the bake
                // captures idle frame zero.
                Actor.resourceCache.selectFrame(MonsterTable.monsterExp[this.typeId]);
                snapWidth = Actor.resourceCache.getBaseWidth();
                snapHeight = Actor.resourceCache.getBaseHeight();
                int layoutW = Actor.resourceCache.getBaseWidth();
                int layoutH = Actor.resourceCache.getBaseHeight();
                int imageW = layoutW;
                Creature self = this;
                // MIDP fills a new mutable image with white. The pixel pass below relies on that
                // to turn the background transparent.
                frameImage = Image.createImage(imageW, layoutH);
                frameGraphics = frameImage.getGraphics();
                frameGraphics.setFont(GameCanvas.font);
                this.savedGraphics = null;
                Creature self1 = this;
                // Redirects the shared GameCanvas.graphics so ImageTools draws into frameImage. It
                // must be restored before anything else draws to the screen.
                this.savedGraphics = GameCanvas.graphics;
                GameCanvas.graphics = frameGraphics;
                this.animStep = 0;
                // Parts are drawn from last to first, so part 0 lands on top. The low 12 bits of
                // dataOffsets give the part's frame, and bits 12–14 give its transform. The draw
                // offset is 0,0 because the target is the offscreen image.
                for (int j = Actor.resourceCache.current.frameCount - 1; j >= 0; --j) {
                    this.animStep = (Actor.resourceCache.current.dataOffsets[j] & 0xFFF);
                    this.chooseFrame();
                    Sprite2.banks[Actor.resourceCache.current.partFlags[j]].getFrame(this.animStep, this.frameIndex);
                    // Heading 2 (left) draws mirrored with transform 2. Parts that
                    // resolveCollision flags use the right-aligned variant.
                    if (this.heading == 2) {
                        if (resolveCollision(j)) {
                            ImageTools.drawAlignedRight(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], 0, 0, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 2, true);
                        }
                        else {
                            ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], 0, 0, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 2);
                        }
                    }
                    else {
                        ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], 0, 0, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 0);
                    }
                }
                Creature self2 = this;
                // Puts the screen graphics back. Later draws would otherwise go into the discarded
                // offscreen image.
                GameCanvas.graphics = this.savedGraphics;
                if (GameCanvas.graphics == null) {}
                final int[] pixels = new int[Actor.resourceCache.getBaseWidth() * Actor.resourceCache.getBaseHeight()];
                frameImage.getRGB(pixels, 0, Actor.resourceCache.getBaseWidth(), 0, 0, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight());
                // 白色像素设为透明
                for (int row = 0; row < Actor.resourceCache.getBaseHeight(); ++row) {
                    for (int col = 0; col < Actor.resourceCache.getBaseWidth(); ++col) {
                        if ((pixels[row * Actor.resourceCache.getBaseWidth() + col] & 0xFFFFFF) == 0xFFFFFF) {
                            pixels[row * Actor.resourceCache.getBaseWidth() + col] &= 0xFFFFFF;
                        }
                    }
                }
                // processAlpha is true, so the cleared alpha bytes take effect.
                frameImage = Image.createRGBImage(pixels, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), true);
                // map then holds the baked frame. onStep resizes it each step, and onBegin draws
                // it anchored at 33, which is HCENTER|BOTTOM.
                map.setImage(frameImage, Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight());
                Creature self4 = this;
                frameImage = null; this.savedGraphics = (frameGraphics = null);
                break;
            }
        }
    }

    // =========== 移动与碰撞 ===========
    private void hitNearbyUnits() {
        // During a shop refresh the creature does not move at all, and moveX/moveY are not
        // applied.
        if (GameScreen.isShopRefresh) {
            return;
        }
        // Clamping, hit handling and terrain run before the unit checks. The move is added only
        // after all of them, so each check sees the position from before this step.
        clampToWorld(true);
        resolveHorizontalHits();
        resolveTerrain();
        // Only units on the same stage and with a different spawnId are tested. Units in states 3,
        // 5, 6, 7, 8 or 11 are skipped, so dying, dead or shrinking units do not block movement.
        for (int i1 = 0; i1 < GameScreen.heroCount; ++i1) {
            if (GameScreen.panels[i1].stage == this.stage && GameScreen.panels[i1].spawnId != this.spawnId) {
                switch (GameScreen.panels[i1].state) {
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 11: {
                        break;
                    }
                    default: {
                        checkCollisionMove(GameScreen.panels[i1].posX, GameScreen.panels[i1].posY, GameScreen.panels[i1].width, GameScreen.panels[i1].height);
                        break;
                    }
                }
            }
        }
        this.posX += this.moveX;
        this.posY += this.moveY;
    }

    // =========== 可见性检测 ===========
    public final boolean isTargetInRange(final int boxW, final int boxH) {
        // The box's left edge uses extraHeight/2 from posX while its width is boxW. It is tested
        // against the 240×320 screen rectangle at the camera offset. snapToTiles skips drawing
        // when this returns false.
        if (GameScreen.rectsOverlap(this.posX - this.extraHeight / 2, this.posY - boxH, boxW, boxH, GameScreen.offsetX2, GameScreen.offsetY, 240, 320)) {
            return true;
        }
        return false;
    }

    // =========== 包围盒 ===========
    public final int[] filterRect(final int[] rect) {
        // Fills and returns the caller's array as x, y, width, height. The box is centered on posX
        // and rises topBound pixels above posY.
        rect[2] = this.extraHeight;
        rect[3] = this.topBound;
        rect[1] = this.posY - this.topBound;
        rect[0] = this.posX - this.extraHeight / 2;
        return rect;
    }

    // =========== 攻击判定 ===========
    private boolean canAttackPlayer() {
        // Reach exists only while facing left (2) or right (3) and within 10 pixels of the player
        // vertically. A vertical heading always returns false.
        if (GameScreen.isShopRefresh) {
            return false;
        }
        switch (this.heading) {
            case 2: {
                if (Math.abs(this.posY - GameScreen.player.posY) < 10) {
                    if (this.typeId != 15 || this.variant != 1) {
                        // Facing left, the reach box ends at posX and extends monsterSizes pixels
                        // to the left. For example, with posX 100 and size 30 it spans x 70–100.
                        // The player's box is centered on the player's posX.
                        if (GameScreen.rectsOverlap(GameScreen.player.posX - GameScreen.player.extraHeight / 2, GameScreen.player.posY - GameScreen.player.topBound, GameScreen.player.extraHeight, GameScreen.player.topBound, this.posX - MonsterTable.monsterSizes[this.typeId], this.posY - this.topBound, MonsterTable.monsterSizes[this.typeId], this.topBound)) {
                            return true;
                        }
                        break;
                    }
                    // The long-reach variant uses a fixed 100-pixel box in place of monsterSizes.
                    if (GameScreen.rectsOverlap(GameScreen.player.posX - GameScreen.player.extraHeight / 2, GameScreen.player.posY - GameScreen.player.topBound, GameScreen.player.extraHeight, GameScreen.player.topBound, this.posX - 100, this.posY - this.topBound, 100, this.topBound)) {
                        return true;
                    }
                    break;
                }
                break;
            }
            case 3: {
                if (Math.abs(this.posY - GameScreen.player.posY) < 10) {
                    if (this.typeId != 15 || this.variant != 1) {
                        // Facing right, the reach box starts at posX and extends to the right.
                        if (GameScreen.rectsOverlap(GameScreen.player.posX - GameScreen.player.extraHeight / 2, GameScreen.player.posY - GameScreen.player.topBound, GameScreen.player.extraHeight, GameScreen.player.topBound, this.posX, this.posY - this.topBound, MonsterTable.monsterSizes[this.typeId], this.topBound)) {
                            return true;
                        }
                        break;
                    }
                    if (GameScreen.rectsOverlap(GameScreen.player.posX - GameScreen.player.extraHeight / 2, GameScreen.player.posY - GameScreen.player.topBound, GameScreen.player.extraHeight, GameScreen.player.topBound, this.posX, this.posY - this.topBound, 100, this.topBound)) {
                        return true;
                    }
                    break;
                }
                break;
            }
        }
        return false;
    }

    // =========== 运行时AI ===========
    private void think() {
        // Status 5 or 4 freezes all decisions, including attack, chase and wander.
        if (this.hasStatus(5)) {
            return;
        }
        if (this.hasStatus(4)) {
            return;
        }
        Creature self = this;
        // experience acts as a countdown. onStep sets it to 10–20 after each attack cycle, and
        // think does nothing until it drops to 0 or below.
        self.experience--;
        if (self.experience > 0) {
            return;
        }
        // While the player is in reach, think only counts toward an attack and returns. It never
        // chases or wanders here, even when the player cannot be targeted.
        if (canAttackPlayer()) {
            if (canBeTargeted()) {
                Creature self1 = this;
                boolean flag = false;
                final Creature creatureRef = self1;
                ++creatureRef.attackCounter;
                // The threshold is rolled on each call, so the attack starts on the first call
                // where the counter is at least the new roll. The counter then resets.
                if (self1.attackCounter >= GameCanvas.randomInRange(Creature.attackIntervalRange[0], Creature.attackIntervalRange[1])) {
                    Creature selfA = self1;
                    selfA.attackCounter = 0;
                    flag = true;
                }
                if (flag) {
                    setState((byte)2);
                }
            }
            return;
        }
        // Chase radius for this type. Center-to-center distance is compared squared. For example,
        // a radius of 60 with dx 30 and dy 40 gives 900 + 1600 = 2500 < 3600, so the creature
        // chases.
        byte range = MonsterTable.monsterSpawnLimits[this.typeId];
        Creature self2 = this;
        int targetCX = GameScreen.player.posX + GameScreen.player.extraHeight / 2;
        Creature creatureRef2 = self2;
        creatureRef2.targetCenterX = targetCX;
        creatureRef2.targetCenterY = GameScreen.player.posY - GameScreen.player.topBound / 2;
        creatureRef2.centerX = self2.posX + self2.extraHeight / 2;
        Creature creatureRef3 = self2;
        creatureRef3.centerY = self2.posY - self2.topBound / 2;
        boolean chaseFlag = (Math.abs(targetCX - centerX) * Math.abs(targetCX - centerX) + Math.abs(targetCenterY - centerY) * Math.abs(targetCenterY - centerY) < range * range);
        if (chaseFlag) {
            if (state != 1) {
                setState((byte)1);
            }
            // Picks the axis with the larger gap, with ties going vertical. 0 is up, 1 down, 2
            // left, 3 right, matching the signs set by setVelocityFor. For example, dx 5 and dy
            // -20 gives 0.
            int dx = GameScreen.player.posX - this.posX;
            int dy = GameScreen.player.posY - this.posY;
            if (Math.abs(dx) <= Math.abs(dy)) {
                onBlock(dy > 0 ? (byte)1 : (byte)0);
            }
            else {
                onBlock(dx > 0 ? (byte)3 : (byte)2);
            }
        }
        else {
            Creature self3 = this;
            if (!GameScreen.isShopRefresh) {
                // Outside the chase radius, attackState cycles through 0–14. On each wrap to 0 the
                // creature takes a random direction and, at random, walks or idles.
                ++self3.attackState;
                self3.attackState %= 15;
                if (self3.attackState == 0) {
                    self3.onBlock((byte)GameCanvas.randomInRange(0, 3));
                    if (GameCanvas.randomInRange(0, 1) == 0) {
                        self3.setState((byte)1);
                    }
                    else {
                        self3.setState((byte)0);
                    }
                }
            }
        }
    }

    // =========== 可选目标 ===========
    private boolean canBeTargeted() {
        if (GameScreen.isShopRefresh) {
            return false;
        }
        // The player cannot be hit while any of these three flags is set, or while in one of the
        // states listed below.
        if (GameScreen.player.active || GameScreen.player.visible || GameScreen.player.invincible) {
            return false;
        }
        switch (GameScreen.player.state) {
            case 3:
            case 5:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    // =========== 特殊事件 ===========
    private int findSpecialDrop() {
        // Only stage 5 creatures of mode 14 or 15 can trigger an event. The result is a script id
        // (66 or 71) when the matching tech-tree entry meets all three conditions, otherwise -1.
        if (this.stage != 5) {
            return -1;
        }
        switch (this.mode) {
            case 14: {
                if (TechTree.getStatus(67, true) == 2 && !TechTree.isAvailable(67, true) && TechTree.trackThirteenState == 3) {
                    return 66;
                }
                break;
            }
            case 15: {
                if (TechTree.getStatus(70, true) == 2 && !TechTree.isAvailable(70, true) && TechTree.trackFourteenState == 3) {
                    return 71;
                }
                break;
            }
        }
        return -1;
    }

    // =========== 逐帧计时 ===========
    public final void updateTimers() {
        // Nothing updates until the camera is ready.
        if (!Camera.isReady()) {
            return;
        }
        super.updateTimers();
        // Death is detected here and not in onStep. States 3 and 5 are excluded, so it fires once.
        // Quest progress is recorded right away.
        if (this.state != 5 && this.health <= 0 && this.state != 3) {
            this.setState((byte)3);
            consumeItems();
            // The reward goes only to a player whose facing exceeds the creature's by less than 5.
            // For example, player 20 against 16 is rewarded, but against 14 is not. A creature
            // above the player always rewards.
            if (GameScreen.player.facing - this.facing < 5) {
                GameScreen.player.onCollect(this.velocity);
            }
        }
        switch (this.state) {
            case 1: {
                // onStep alternates chargeTimer between 1 and 0, so a walking creature moves only
                // on every second tick.
                if (this.chargeTimer == 0) {
                    this.hitNearbyUnits();
                    break;
                }
                break;
            }
            case 2: {
                Creature self = this;
                this.wallY = 0;
                // The long-reach variant stands still. Other types lunge by
                // monsterSkillLevels[hurtTimer], negated when facing left. Past the end of that
                // table, wallX keeps its last value.
                if (self.typeId == 15 && self.variant == 1) {
                    self.wallX = 0;
                }
                else {
                    if (self.hurtTimer < MonsterTable.monsterSkillLevels[self.typeId].length) {
                        switch (self.heading) {
                            case 2: {
                                self.wallX = (byte)(-MonsterTable.monsterSkillLevels[self.typeId][self.hurtTimer]);
                                break;
                            }
                            case 3: {
                                self.wallX = MonsterTable.monsterSkillLevels[self.typeId][self.hurtTimer];
                                break;
                            }
                        }
                    }
                    self.hitNearbyUnits();
                    break;
                }
                self.hitNearbyUnits();
                break;
            }
            case 3:
            case 4:
            case 9: {
                // Dying and the hit reactions apply the jump speed update before moving.
                this.updateJumpSpeed();
                this.hitNearbyUnits();
                break;
            }
            case 5: {
                break;
            }
        }
    }

    // =========== 主要行为 ===========
    public final void onStep() {
        if (!Camera.isReady()) {
            return;
        }
        switch (this.state) {
            case 0: {
                // turnTimer alternates 1, 0, so idleFrame advances every second step and wraps at
                // the type's idle frame count from monsterArmor.
                ++this.turnTimer;
                if (this.turnTimer > 1) {
                    this.turnTimer = 0;
                    ++this.idleFrame;
                }
                this.idleFrame %= MonsterTable.monsterArmor[this.typeId];
                this.think();
                break;
            }
            case 1: {
                ++this.chargeTimer;
                if (this.chargeTimer > 1) {
                    this.chargeTimer = 0;
                    ++this.attackTimer;
                }
                this.attackTimer %= MonsterTable.monsterCosts[this.typeId];
                // A walk from onKey overrides think until it ends.
                if (this.moveSteps > 0) {
                    this.posX += this.restX;
                    this.posY += this.restY;
                    --this.moveSteps;
                    if (this.moveSteps <= 0) {
                        this.setState((byte)0);
                        // When a walk ends during a shop refresh, the sub-menu resumes only if no
                        // stage 2 unit with spawnIndex 1 or more remains.
                        if (GameScreen.isShopRefresh) {
                            boolean clearshop = true;
                            for (int i1 = 0; i1 < GameScreen.heroCount; ++i1) {
                                if (GameScreen.panels[i1].stage == 2 && GameScreen.panels[i1].spawnIndex >= 1) {
                                    clearshop = false;
                                }
                            }
                            if (clearshop) {
                                this.world.resumeSubMenu();
                            }
                        }
                    }
                    break;
                }
                this.think();
                break;
            }
            case 2: {
                final Creature self = this;
                // Hit checks happen only for types whose monsterLevels entry is 1. The break
                // leaves the loop after the first matching frame, so at most one hit lands per
                // step.
                if (MonsterTable.monsterLevels[self.typeId] == 1) {
                    if (self.typeId == 15 && self.variant == 1) {
                        for (int i1 = 0; i1 < self.triggerFrames.length; ++i1) {
                            if (self.idleTimer == 0 && self.hurtTimer == self.triggerFrames[i1]) {
                                // The player takes the hit only when both reach checks pass,
                                // tryDamage returns false, and status 3 is not set. The player
                                // then reacts to this creature.
                                if (self.canAttackPlayer() && self.canBeTargeted() && !GameScreen.player.tryDamage(Balance.getNetDamage(self, GameScreen.player)) && !GameScreen.player.hasStatus(3)) {
                                    self.alertOther(GameScreen.player);
                                    GameScreen.player.attackTarget(self, true, false);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    else {
                        for (int i2 = 0; i2 < MonsterTable.skillGroups[self.typeId].length; ++i2) {
                            if (self.idleTimer == 0 && self.hurtTimer == MonsterTable.skillGroups[self.typeId][i2]) {
                                if (self.canAttackPlayer() && self.canBeTargeted() && !GameScreen.player.tryDamage(Balance.getNetDamage(self, GameScreen.player)) && !GameScreen.player.hasStatus(3)) {
                                    self.alertOther(GameScreen.player);
                                    GameScreen.player.attackTarget(self, true, false);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                // idleTimer is reset right after its increment, so hurtTimer advances every step.
                // It wraps at 9 for the long-reach variant and at monsterRanges otherwise.
                ++self.idleTimer;
                if (self.idleTimer > 0) {
                    self.idleTimer = 0;
                    ++self.hurtTimer;
                }
                if (self.typeId == 15 && self.variant == 1) {
                    self.hurtTimer %= 9;
                }
                else {
                    self.hurtTimer %= MonsterTable.monsterRanges[self.typeId];
                }
                // At the wrap, the creature waits 10–20 think calls before acting again, rerolls
                // its variant, and returns to idle.
                if (self.hurtTimer == 0 && self.idleTimer == 0) {
                    self.experience = GameCanvas.randomInRange(10, 20);
                    self.variant = (byte)GameCanvas.randomInRange(0, 1);
                    if (self.state != 0) {
                        self.setState((byte)0);
                    }
                }
                break;
            }
            case 3: {
                ++this.shootTimer;
                if (this.shootTimer > 1) {
                    ++this.walkTimer;
                    this.shootTimer = 0;
                }
                // walkTimer advances every second step. Its cycle is the type's frame count, plus
                // 4 held frames for any type except 15, plus 4 more for flying types. For example,
                // 6 frames and flying gives a cycle of 14.
                this.walkTimer %= MonsterTable.monsterFrameCounts[this.typeId] + ((this.typeId == 15) ? 0 : 4) + (MonsterTable.monsterFlying[this.typeId] ? 4 : 0);
                // On the first dying frame, a pending special drop switches mode 15 to state 6,
                // starts its script and forces a music update.
                if (this.walkTimer == 1 && this.shootTimer == 0) {
                    if (this.findSpecialDrop() >= 0) {
                        if (this.mode == 15) {
                            this.setState((byte)6);
                        }
                        this.world.startScript(this.findSpecialDrop(), true);
                        MainGame.forceMusic = true;
                        MainGame.updateSceneMusic();
                        break;
                    }
                    break;
                }
                // When the dying cycle wraps, the creature is marked dead and drops loot. In a
                // cutscene, script 75 starts if the screen is not busy. Otherwise the second such
                // death starts script 76, and only once.
                if (this.walkTimer == 0 && this.shootTimer == 0) {
                    this.setState((byte)5);
                    this.spawnLoot();
                    if (GameScreen.cutscene) {
                        if (!GameScreen.busy) {
                            this.world.startScript(75, true);
                            break;
                        }
                        if (!GameScreen.active3) {
                            ++GameScreen.focusIndex;
                            if (GameScreen.focusIndex >= 2) {
                                GameScreen.active3 = true;
                                this.world.startScript(76, true);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 4: {
                ++this.climbTimer;
                // The hit reaction lasts monsterSkillCounts steps, then clears status 4 and
                // returns to idle.
                if (this.climbTimer > MonsterTable.monsterSkillCounts[this.typeId] - 1) {
                    if (this.hasStatus(4)) {
                        this.clearStatus(4);
                    }
                    this.setState((byte)0);
                    break;
                }
                break;
            }
            case 6: {
                ++this.pauseTimer;
                // fallTimer advances every second step, so the pause ends after about 8 steps,
                // once it passes 3.
                if (this.pauseTimer > 1) {
                    this.pauseTimer = 0;
                    ++this.fallTimer;
                }
                if (this.fallTimer > 3) {
                    this.setState((byte)0);
                    break;
                }
                break;
            }
            case 9: {
                ++this.dashTimer;
                if (this.dashTimer > MonsterTable.monsterFrameCounts[this.typeId] - 1) {
                    if (this.hasStatus(4)) {
                        this.clearStatus(4);
                    }
                    this.setState((byte)0);
                    break;
                }
                break;
            }
            case 10: {
                ++this.glideTimer;
                // swimTimer advances every third step and loops over monsterPrices frames. Nothing
                // here leaves state 10.
                if (this.glideTimer > 2) {
                    this.glideTimer = 0;
                    ++this.swimTimer;
                }
                this.swimTimer %= MonsterTable.monsterPrices[this.typeId];
                break;
            }
            case 11: {
                ++this.cooldown;
                // Shrinks by one eighth per step. For example, a width of 40 gives 35 at step 1
                // and 30 at step 2, down to 0 at step 8. At that point the creature is removed the
                // same way as a normal death, with quest progress, loot and reward.
                this.map.setSize(this.snapWidth * (8 - this.cooldown) / 8, this.snapHeight * (8 - this.cooldown) / 8);
                if (this.cooldown >= 8) {
                    this.consumeItems();
                    this.setState((byte)5);
                    this.spawnLoot();
                    if (GameScreen.player.facing - this.facing < 5) {
                        GameScreen.player.onCollect(this.velocity);
                    }
                    break;
                }
                break;
            }
        }
    }

    // =========== 移动 ===========
    public final void onKey(final int moveSteps) {
        // Called from outside to start a walk of this many steps. It takes effect only while in
        // state 1.
        this.moveSteps = moveSteps;
    }

    // =========== 渲染 ===========
    public final void onBegin() {
        if (!Camera.isReady()) {
            return;
        }
        // Each state adds its timer to a per-type base frame and draws it. drawAttack runs after
        // every branch.
        this.animStep = -1;
        switch (this.state) {
            case 0: {
                final Creature self = this;
                // While status 5 is set the idle animation holds its first frame.
                self.animStep = MonsterTable.monsterExp[self.typeId] + (self.hasStatus(5) ? 0 : self.idleFrame);
                self.snapToTiles(self.animStep);
                break;
            }
            case 1: {
                this.animStep = MonsterTable.monsterGold[this.typeId] + this.attackTimer;
                this.snapToTiles(this.animStep);
                break;
            }
            case 2: {
                Creature self5 = this;
                if (self5.typeId == 15 && self5.variant == 1) {
                    self5.animStep = 204 + self5.hurtTimer;
                    self5.snapToTiles(self5.animStep);
                }
                else {
                    self5.animStep = MonsterTable.monsterHealth[self5.typeId] + self5.hurtTimer;
                    self5.snapToTiles(self5.animStep);
                }
                break;
            }
            case 3: {
                final Creature creatureRef = this;
                // The first frames of the death play from the table. Type 15 keeps counting past
                // them. Other types hold the last table frame for 4 steps and then play frames
                // from 753. For example, with 6 frames, walkTimer 7 shows base+5 and walkTimer 10
                // shows 753.
                if (creatureRef.walkTimer < MonsterTable.monsterFrameCounts[creatureRef.typeId]) {
                    creatureRef.animStep = MonsterTable.monsterMoveSpeeds[creatureRef.typeId] + creatureRef.walkTimer;
                    creatureRef.snapToTiles(creatureRef.animStep);
                }
                else if (creatureRef.typeId == 15) {
                    creatureRef.animStep = MonsterTable.monsterMoveSpeeds[creatureRef.typeId] + creatureRef.walkTimer;
                    creatureRef.snapToTiles(creatureRef.animStep);
                }
                else if (creatureRef.walkTimer - MonsterTable.monsterFrameCounts[creatureRef.typeId] < 4) {
                    creatureRef.animStep = MonsterTable.monsterMoveSpeeds[creatureRef.typeId] + MonsterTable.monsterFrameCounts[creatureRef.typeId] - 1;
                    creatureRef.snapToTiles(creatureRef.animStep);
                }
                else {
                    this.animStep = 753 + (creatureRef.walkTimer - MonsterTable.monsterFrameCounts[creatureRef.typeId] - 4);
                    creatureRef.snapToTiles(creatureRef.animStep);
                }
                break;
            }
            case 4: {
                this.animStep = MonsterTable.monsterSightRanges[this.typeId] + this.climbTimer;
                this.snapToTiles(this.animStep);
                break;
            }
            case 6: {
                final Creature creatureRef2 = this;
                if (creatureRef2.typeId == 15) {
                    // Type 15 plays its pause frames backward from 193. Other types play them
                    // forward from 753.
                    creatureRef2.animStep = 193 - creatureRef2.fallTimer;
                    creatureRef2.snapToTiles(creatureRef2.animStep);
                }
                else {
                    creatureRef2.animStep = 753 + creatureRef2.fallTimer;
                    creatureRef2.snapToTiles(creatureRef2.animStep);
                }
                break;
            }
            case 9: {
                this.animStep = MonsterTable.monsterMoveSpeeds[this.typeId] + this.dashTimer;
                this.snapToTiles(this.animStep);
                break;
            }
            case 10: {
                this.animStep = MonsterTable.monsterMaxHealth[this.typeId] + this.swimTimer;
                this.snapToTiles(this.animStep);
                break;
            }
            case 11: {
                // Draws the baked image with its bottom-center at the creature's position, because
                // the shrinking image has no frame origin.
                this.map.draw(GameCanvas.graphics, Camera.toScreenX(this.posX), Camera.toScreenY(this.posY), 33);
                break;
            }
        }
        this.drawAttack();
    }

    // =========== 特殊绘制判定 ===========
    private static boolean resolveCollision(final int index) {
        // Only parts from bank 22 whose frame, stored just before in the shared Actor.animStep, is
        // 6 or 7 use the right-aligned mirrored draw.
        if (Actor.resourceCache.current.partFlags[index] == 22) {
            switch (Actor.animStep) {
                case 6:
                case 7: {
                    return true;
                }
            }
        }
        return false;
    }

    // =========== 帧渲染 ===========
    private void snapToTiles(final int index) {
        Actor.resourceCache.selectFrame(index);
        // Frames whose box is off screen are skipped entirely.
        if (!this.isTargetInRange(Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight())) {
            return;
        }
        this.animStep = 0;
        for (int j = Actor.resourceCache.current.frameCount - 1; j >= 0; --j) {
            this.animStep = (Actor.resourceCache.current.dataOffsets[j] & 0xFFF);
            this.chooseFrame();
            Sprite2.banks[Actor.resourceCache.current.partFlags[j]].getFrame(this.animStep, this.frameIndex);
            if (this.heading == 2) {
                if (resolveCollision(j)) {
                    // When mirrored, the frame's origin is measured from its right edge. For
                    // example, with base width 40, originX 15 and posX 100, the normal left edge
                    // is 85 and the mirrored one is 75.
                    ImageTools.drawAlignedRight(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], Camera.toScreenX(this.posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())), Camera.toScreenY(this.posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 2, true);
                }
                else {
                    ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], Camera.toScreenX(this.posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())), Camera.toScreenY(this.posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 2);
                }
            }
            else {
                ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j], Camera.toScreenX(this.posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(this.posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[j] >> 12 & 0x7, 0);
            }
        }
        // Leaves the clip as the full 240×320 screen for whatever draws next.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Chooses a quest item to drop: the first candidate for this mode, from monsterSpawnWeights on
     * stage 2 or monsterSkillTargets on stage 5, that some slot can still advance with. Copies
     * already lying in GameScreen.slots count against the amount still needed. Returns -1 when no
     * slots are active or nothing qualifies.
     */
    private byte findAttackItem() {
        if (TechTree.countSlots() <= 0) {
            return -1;
        }
        switch (this.stage) {
            case 2: {
                if (MonsterTable.monsterSpawnWeights[this.mode].length > 0) {
                    for (int typeIdx = 0; typeIdx < MonsterTable.monsterSpawnWeights[this.mode].length; ++typeIdx) {
                        for (int questSlot = 0; questSlot < TechTree.slots.length; ++questSlot) {
                            if (TechTree.canAdvanceLevel(MonsterTable.monsterSpawnWeights[this.mode][typeIdx], TechTree.slots[questSlot], questSlot > 0, false)) {
                                this.nearbyCount = 0;
                                for (int slotIdx = 0; slotIdx < GameScreen.effectCount; ++slotIdx) {
                                    if (GameScreen.slots[slotIdx].item == MonsterTable.monsterSpawnWeights[this.mode][typeIdx]) {
                                        ++this.nearbyCount;
                                    }
                                }
                                // For example, if 3 are still needed and 3 are already on the
                                // ground, this candidate is passed over.
                                if (this.nearbyCount < TechTree.getRemaining(MonsterTable.monsterSpawnWeights[this.mode][typeIdx], TechTree.slots[questSlot], questSlot > 0)) {
                                    return MonsterTable.monsterSpawnWeights[this.mode][typeIdx];
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 5: {
                if (MonsterTable.monsterSkillTargets[this.mode].length > 0) {
                    for (int typeIdx = 0; typeIdx < MonsterTable.monsterSkillTargets[this.mode].length; ++typeIdx) {
                        for (int questSlot = 0; questSlot < TechTree.slots.length; ++questSlot) {
                            if (TechTree.canAdvanceLevel(MonsterTable.monsterSkillTargets[this.mode][typeIdx], TechTree.slots[questSlot], questSlot > 0, false)) {
                                this.nearbyCount = 0;
                                for (int slotIdx = 0; slotIdx < GameScreen.effectCount; ++slotIdx) {
                                    if (GameScreen.slots[slotIdx].item == MonsterTable.monsterSkillTargets[this.mode][typeIdx]) {
                                        ++this.nearbyCount;
                                    }
                                }
                                if (this.nearbyCount < TechTree.getRemaining(MonsterTable.monsterSkillTargets[this.mode][typeIdx], TechTree.slots[questSlot], questSlot > 0)) {
                                    return MonsterTable.monsterSkillTargets[this.mode][typeIdx];
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        return -1;
    }

    private void consumeItems() {
        if (TechTree.countSlots() <= 0) {
            return;
        }
        for (int questSlot = 0; questSlot < TechTree.slots.length; ++questSlot) {
            // Each quest slot that accepts this mode gains progress and shows its own message, so
            // one kill can advance several slots.
            if (TechTree.canAdvance(this.mode, TechTree.slots[questSlot], questSlot > 0, false)) {
                TechTree.addProgress(this.mode, TechTree.slots[questSlot], questSlot > 0);
                GameScreen.clearMessage();
                GameScreen.appendMessage((byte)4, (int)this.mode, 1);
                GameScreen.flushMessage();
            }
        }
    }

    private void spawnLoot() {
        if (GameScreen.cutscene) {
            return;
        }
        // Stage 2: a roll of 0–24 drops nothing, 25–49 drops gold, and 50–99 drops an item. Stage
        // 5 always drops both.
        final int roll = GameCanvas.randomInRange(0, 99);
        boolean spawnGold = false;
        boolean spawnItem = false;
        switch (this.stage) {
            case 2: {
                if (roll < 25) {
                    break;
                }
                if (roll < 50) {
                    spawnGold = true;
                    break;
                }
                spawnItem = true;
                break;
            }
            case 5: {
                spawnGold = true;
                spawnItem = true;
                break;
            }
        }
        if (!spawnGold && !spawnItem) {
            return;
        }
        // If an item is wanted but no quest needs one, gold drops in its place. The event then
        // carries -1 as the item.
        if (spawnItem && this.findAttackItem() < 0) {
            spawnGold = true;
        }
        // The event kind is 2 for stage 2 and 1 otherwise. Gold is the mass value, or -1 when no
        // gold drops. findAttackItem runs again here for the item id.
        GameScreen.addEvent(this.posX, this.posY, (this.stage == 2) ? (byte)2 : (byte)1, spawnGold ? this.mass : -1, spawnItem ? this.findAttackItem() : (byte)-1);
    }

    /**
     * Sets the per-step speed to monsterTiers for this type. Up and left are negative. Any other
     * value leaves restX/restY unchanged.
     */
    private void setVelocityFor(final byte dir) {
        switch (dir) {
            case 0: {
                this.restX = 0;
                this.restY = (byte)(-MonsterTable.monsterTiers[this.typeId]);
                break;
            }
            case 1: {
                this.restX = 0;
                this.restY = MonsterTable.monsterTiers[this.typeId];
                break;
            }
            case 2: {
                this.restX = (byte)(-MonsterTable.monsterTiers[this.typeId]);
                this.restY = 0;
                break;
            }
            case 3: {
                this.restX = MonsterTable.monsterTiers[this.typeId];
                this.restY = 0;
                break;
            }
        }
    }

    /**
     * heading changes only for left or right. A vertical move keeps the last horizontal heading,
     * which mirroring and the reach checks use.
     */
    public final void onBlock(final byte dir) {
        switch (dir) {
            case 2:
            case 3: {
                this.heading = dir;
                break;
            }
        }
        this.direction = dir;
        this.setVelocityFor(dir);
    }
}
