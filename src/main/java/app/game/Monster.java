/*
 * Drives a partner actor with two layers of state: a phase set from outside (only phase 1 follows
 * the player) and an animation state (0 idle, 1 walking, 20 performing a gadget). onSpawn picks a
 * gadget by index into the ItemData tables and enters state 20. onStep then advances actionStep
 * each tick, calls useGadget at the listed steps and returns to idle at the cast length. A
 * positive lifetime keeps the gadget alive so it is cast again whenever enemies are in range.
 * onBegin chooses the frame for the current state, and drawFrame composites that frame's parts
 * from the Sprite2 banks, choosing the transform by heading.
 */
package app.game;

import app.game.ui.GameScreen;
import app.image.ImageTools;
import app.scene.Sprite2;

// The partner (stage 4, GameScreen.bottomPanel): follows the player and performs the gadgets of ItemData
// that the player calls (PlayerSprite.onSpawn). Its rd frames are 67..183: the idle and walk frames
// (67..70, 71..76: a guess), then per gadget itemPrices[k] .. itemPrices[k] + itemCastTimes[k] - 1;
// the gadget takes effect at the steps in itemComponents[k].
public final class Monster extends Actor {
    // set when the partner opens 随意门; PlayerSprite clears it on arriving
    public static boolean spellActive;

    /**
     * The collision box and tile position are set before onBlock, so the starting heading comes
     * from dir. Stage 4 lies outside the stages 2 and 5 that strike treats as targets.
     */
    public Monster(GameScreen map, int row, int col, byte dir) {
        super(map);
        // onStart runs first, so every new partner starts in phase 1 with no gadget, and the
        // shared static spellActive is cleared as well.
        onStart();
        extraHeight = 24;
        topBound = 44;
        height = 10;
        width = 15;
        setTilePosition(row, col);
        onBlock(dir);
        stage = 4;
        assignId();
    }

    public void onStart() {
        phase = 1;
        active = false;
        lifetime = 0;
        spellActive = false;
    }

    // back at the player's side (after the tutorial)
    public void onReset() {
        phase = 1;
    }

    // phase 1 follows the player and takes gadget calls; phase 2 stands where it is put
    public void onMessage(int value) {
        // Only phase 1 is tested, in onStep, so any other value stops follow from being called
        // while idle or walking.
        phase = value;
    }

    /**
     * Only directions 2 and 3 change heading, which drawFrame uses to pick the transform and the
     * anchor. Any other direction updates direction alone, so the sprite keeps its last horizontal
     * facing.
     */
    public void onBlock(byte dir) {
        direction = dir;
        switch (dir) {
            case 2:
            case 3:
                heading = dir;
                break;
            default:
                break;
        }
    }

    public void onSpawn(byte kind) {
        pattern = kind;
        active = true;
        // Lifetime is counted in steps, eight per stack: a max-stack value of 3 gives 3 << 3 = 24
        // steps. A value of zero or less gives 0, so the gadget ends with its last cast frame.
        lifetime = ItemData.itemMaxStacks[kind] > 0 ? ItemData.itemMaxStacks[kind] << 3 : 0;
        setState((byte) 20);
    }

    public void onStep() {
        // The countdown runs in every state, including during a cast. Reaching zero clears active
        // even if the partner is still mid-animation.
        if (lifetime > 0) {
            lifetime--;
            if (lifetime == 0) {
                active = false;
            }
        }
        switch (state) {
            case 0:
            case 1:
                // a lasting gadget (空气炮, 雷电鼓, 跟踪导弹) is used again while enemies are in sight
                if (lifetime > 0 && strike(false) > 0) {
                    // Returning to state 20 replays the same pattern, so useGadget fires again at
                    // each of its trigger steps.
                    setState((byte) 20);
                    return;
                }
                if (phase == 1) {
                    follow();
                }
                // Idle frames advance on every second step: turnTimer reaches 2 and resets, so
                // idleTimer runs 0,1,2,3 and wraps after eight steps. Walk frames advance every
                // step through 0..5.
                if (state == 0) {
                    turnTimer++;
                    if (turnTimer > 1) {
                        turnTimer = 0;
                        idleTimer++;
                        idleTimer %= 4;
                    }
                } else {
                    attackTimer++;
                    attackTimer %= 6;
                }
                return;
            case 20:
                actionStep++;
                // Every trigger step is compared, so a step listed twice fires the gadget twice.
                // Because actionStep is raised before the comparison, a trigger step equal to the
                // cast length still fires, but a larger one never does.
                for (int i = 0; i < ItemData.itemComponents[pattern].length; i++) {
                    if (actionStep == ItemData.itemComponents[pattern][i]) {
                        useGadget();
                    }
                }
                // The cast ends on the step that reaches the cast length. Pattern 10 also clears
                // the player's active flag at that moment.
                if (actionStep >= ItemData.itemCastTimes[pattern]) {
                    if (pattern == 10) {
                        GameScreen.player.active = false;
                    }
                    // active stays true only while lifetime remains, which is what lets states 0
                    // and 1 cast a lasting gadget again.
                    if (lifetime <= 0) {
                        active = false;
                    }
                    setState((byte) 0);
                }
                return;
            default:
                return;
        }
    }

    // walks to the player's back (the spot GameScreen puts it on after the tutorial)
    private void follow() {
        // The target point sits 20 pixels to one side of the player, chosen by the player's
        // heading. For example, with the player at x 100 and heading 2 the target is x 120. A
        // partner at x 80 gets dx 40 and moves 10 this step. Moving a quarter of the gap each step
        // slows the partner near the target. Integer division leaves gaps of 1 to 3 pixels
        // unclosed, but those already lie inside the 6-pixel dead zone.
        int dx = GameScreen.player.posX + (GameScreen.player.heading == 2 ? 20 : -20) - posX;
        int dy = GameScreen.player.posY - posY;
        if (Math.abs(dx) > 6 || Math.abs(dy) > 6) {
            if (state != 1) {
                setState((byte) 1);
            }
            posX += dx / 4;
            posY += dy / 4;
            // Facing changes only when a horizontal move actually happens, so purely vertical
            // movement keeps the previous heading.
            if (dx / 4 != 0) {
                onBlock(dx > 0 ? (byte) 3 : (byte) 2);
            }
        } else if (state != 0) {
            setState((byte) 0);
            // Once it has settled, the partner takes the player's heading.
            onBlock(GameScreen.player.heading);
        }
    }

    /**
     * Patterns 1, 2, 3 and 7 act on the player and restart the player's item timer. Pattern 1 also
     * sets spellActive and GameScreen.exitFlag. Every other pattern hits enemies through strike.
     */
    private void useGadget() {
        switch (pattern) {
            case 1:
                spellActive = true;
                GameScreen.exitFlag = true;
                ((PlayerSprite) GameScreen.player).startItemTimer();
                break;
            case 2:
                GameScreen.player.applyStatus(1);
                ((PlayerSprite) GameScreen.player).startItemTimer();
                break;
            case 3:
                GameScreen.player.applyStatus(2);
                ((PlayerSprite) GameScreen.player).startItemTimer();
                break;
            case 7:
                GameScreen.player.applyStatus(3);
                ((PlayerSprite) GameScreen.player).startItemTimer();
                break;
            default:
                strike(true);
                break;
        }
    }

    // counts the enemies on the screen, and with hit set the gadget strikes them (跟踪导弹 only the first)
    private int strike(boolean hit) {
        // Targets are taken from the first heroCount entries of GameScreen.panels. A target counts
        // when it has stage 2 or 5, is not passive, and passes the range test using its own
        // extraHeight and topBound. Pattern 5 changes state only for stage-2 targets; stage-5
        // targets are counted but left untouched. The default pattern attacks with a 50 percent
        // roll.
        int count = 0;
        for (int i = 0; i < GameScreen.heroCount; i++) {
            Actor target = GameScreen.panels[i];
            if ((target.stage == 2 || target.stage == 5) && !PlayerSprite.isPassive(target)
                    && target.isTargetInRange(target.extraHeight, target.topBound)) {
                count++;
                if (hit) {
                    switch (pattern) {
                        case 5:
                            if (target.stage == 2) {
                                target.setState((byte) 11);
                            }
                            break;
                        case 6:
                            target.applyStatus(4);
                            break;
                        case 9:
                            target.applyStatus(5);
                            break;
                        default:
                            target.attackTarget(this, GameScreen.rollChance(50), false);
                            break;
                    }
                }
                // This break also applies when hit is false, so for pattern 8 the count is at most
                // 1.
                if (pattern == 8) {
                    break;
                }
            }
        }
        return count;
    }

    public void onBegin() {
        switch (state) {
            case 0:
                // Idle draws frames 67 to 70 and walking draws 71 to 76. A gadget draws its base
                // frame plus actionStep. Any other state draws nothing.
                drawFrame(67 + idleTimer);
                break;
            case 1:
                drawFrame(71 + attackTimer);
                break;
            case 20:
                drawFrame(ItemData.itemPrices[pattern] + actionStep);
                break;
            default:
                break;
        }
    }

    // the "…" bubble only while a script has the partner talk
    public void drawMarker() {
        // The marker is drawn only while animating is set; otherwise the override suppresses the
        // base drawing.
        if (animating) {
            super.drawMarker();
        }
    }

    /**
     * Parts are drawn from last to first, so part 0 ends up on top. Each dataOffsets word packs
     * the part's frame number in its low 12 bits and a 3-bit value in bits 12 to 14, which is
     * passed to drawTransformed. animStep holds that frame number when chooseFrame and getFrame
     * are called. At heading 3 the anchor subtracts originX; otherwise it subtracts baseWidth -
     * originX. For example, baseWidth 40 and originX 12 put the left edge at posX - 12 or posX -
     * 28.
     */
    private void drawFrame(int index) {
        Actor.resourceCache.selectFrame(index);
        animStep = 0;
        for (int j = Actor.resourceCache.current.frameCount - 1; j >= 0; j--) {
            animStep = Actor.resourceCache.current.dataOffsets[j] & 0xFFF;
            chooseFrame();
            Sprite2.banks[Actor.resourceCache.current.partFlags[j]].getFrame(animStep, frameIndex);
            ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[j]].image, Actor.resourceCache.current.partXs[j], Actor.resourceCache.current.partYs[j],
                    Camera.toScreenX(heading == 3 ? posX - Actor.resourceCache.getOriginX() : posX - (Actor.resourceCache.getBaseWidth() - Actor.resourceCache.getOriginX())),
                    Camera.toScreenY(posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(),
                    Actor.resourceCache.current.dataOffsets[j] >> 12 & 7, heading == 3 ? 0 : 2);
        }
    }
}
