/*
 * Map figures whose look and timing come from per-type tables indexed by typeId, 0 to 28. onStep
 * advances a three-state machine each tick: state 0 loops idle frames, state 1 walks four units
 * per tick for the step count onKey sets, and state 2 plays a one-shot before returning to idle.
 * onBegin picks the frame for the current state and snapToTiles draws its parts, then a status
 * icon from navFlags or, for type 15, an overlay. onExit shows hint or message text by type and
 * track.
 */
package app.game;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.image.ImageTools;
import app.scene.Sprite2;
import app.support.GameCanvas;

public final class Troop extends Actor
{
  /**
   * One status value per type, drawn as the icon above each figure and shared by all troops of
   * that type; onStart zeroes all 29.
   */
  private static byte[] navFlags = new byte[29];
  private static int tickCounter;
  /**
   * Base frame of the idle loop per type; idleFrame is added to it.
   */
  public static final int[] spriteIds = { 573, 633, 568, 649, 581, 
    645, 592, 606, 610, 625, 
    627, 630, 653, 655, 657, 
    669, 673, 679, 681, 683, 
    687, 691, 703, 705, 571, 
    613, 604, 667, 659 };
  private static final int[] frameCounts = { 3, 12, 3, 4, 11, 4, 6, 4, 3, 2, 
    3, 3, 2, 2, 2, 4, 6, 2, 
    2, 4, 4, 12, 2, 9, 2, 6, 2, 2, 1 };
  /**
   * Base frame for state 1. Only types 25 to 27 have one, and they pair with the loopLengths
   * entries of 6.
   */
  private static final int[] secondSpriteIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, 619, 598, 661, -1 };

  public static final int[] cellSizes = { 14, 14, 14, 14, 14, 14, 14, 16, 16, 14, 
    16, 16, 16, 14, 14, 14, 14, 16, 16, 14, 
    16, 16, 16, 16, 16, 21, 21, 21, 21 };
  private static final int[] loopLengths = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, 6, 6, 6, -1 };
  /**
   * Base frame for state 2. Only types 0 and 28 have one, with maxCycles of 5 and 1.
   */
  private static final int[] altSpriteIds = { 576, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, 660 };
  private static final byte[] maxCycles = { 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    -1, -1, -1, -1, -1, -1, -1, -1, 1 };
  /**
   * Copied into height by the constructor.
   */
  private static final int[] cooldowns = { 20, 0, 20, 10, 20, 20, 20, 20, 20, 20, 
    20, 20, 20, 20, 20, 30, 20, 20, 20, 20, 
    20, 20, 20, 20, 20, 20, 20, 20, 1 };
  public static final byte[] flags = { 1, -1, 1, 0, 1, 
    -1, 1, 1, 1, 1, 
    1, 1, 1, 1, 1, 
    -1, 1, 1, 1, 1, 
    1, 1, 1, 1, 1, 
    1, 1, 1, -1 };

  public static final byte[][] extraFrames = { new byte[0], { 15 }, { 17 }, new byte[0], new byte[0], { 
    4 }, { 17 }, new byte[0], new byte[0], { 
    6 }, new byte[0], new byte[0], new byte[0], new byte[0], 
    new byte[0], { 
    16 }, { 
    4, 5 }, new byte[0], new byte[0], { 
    17 }, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], 
    new byte[0], new byte[0], new byte[0], new byte[0] };
  /**
   * Message ids per type, indexed by track 7 minus one. A -1 entry or a track past the end of the
   * row falls back to the first entry, and empty rows show nothing.
   */
  private static int[][] animationMap = { { 40, -1, 41, 42, 43, 
    -1, 44, -1, 45, -1, 
    -1, 46, 47, 48 }, { 
    60, -1, 61, 62, 63, 
    64, 65, -1, 66, 67, 
    -1, 68, 69, -1, 70 }, { 
    1, 2, -1, 3, 4, 
    5, 6, 7, 8, 9, 
    -1, -1, -1, -1, 10 }, { 
    0 }, { 
    11, -1, -1, 12, 13, 
    14, 15, -1, -1, -1, 
    16, -1, -1, 17, 18 }, { 
    71, 72, 73, 74, -1, 
    75, 76, 77, 78, -1, 
    79, 80, -1, 81, 82 }, { 
    19, 20, 21, 22, 
    23, 24, -1, -1, 25, 
    26, 27, 28, 29, 
    -1, -1 }, new int[0], new int[0], { 
    49, 50, 51, 
    -1, 52, 53, 
    54, 55, -1, -1, 
    -1, 56, 57, 
    58, 59 }, new int[0], new int[0], new int[0], { 
    83, -1, 84, 
    85, -1, 86, 
    87, 88, 89, -1, 
    -1, 90, -1, 
    91, -1 }, { 
    92, -1, 93, 
    94, 95, 96, 
    -1, 97, -1, -1, 
    98, -1, -1, 
    99, 100 }, { 
    109, 110, 111, 
    112, 113, -1, 
    114, -1, -1, 115, 
    116, 117, 118, 
    -1, 119 }, { 
    101, 102, 103, 
    104, 105, -1, 
    -1, -1, -1, -1, 
    106, -1, 107, 
    108, -1 }, new int[0], new int[0], { 30, 
    -1, -1, 31, 32, 
    -1, 33, 34, -1, 35, 
    36, -1, 37, 38, 
    39 }, new int[0], new int[0], new int[0], new int[0], 
    new int[0], new int[0], new int[0], new int[0], new int[0] };

  public static final int[] baseFrames = { 573, 633, 568, 649, 581, 645, 592, 606, 610, 625, 627, 630, 653, 655, 657, 669, 673, 679, 681, 683, 687, 691, 703, 705, 571, -1, -1, -1, -1 };
  public static final int[] hitFrames = { 575, 644, 570, 652, 591, 648, 597, 609, 612, 626, 629, 632, 654, 656, 658, 672, 678, 680, 682, 686, 690, 702, 704, 713, 572, -1, -1, -1, -1 };

  public Troop(GameScreen scr, byte unitType, byte initFacing, int posX, int posY)
  {
    super(scr);
    typeId = unitType;
    onBlock(initFacing);
    setPosition(posX, posY);
    stage = 3;

    // width holds the idle frame's base width, and height holds the type's cooldowns entry.
    width = getGroupId();
    height = cooldowns[typeId];
    assignId();
  }

  public final void setPosition(int tileX, int tileY)
  {
    posX = tileX;
    posY = tileY;
  }

  public static int yOffset;

  public final void drawMarker()
  {
    if (animating) super.drawMarker();
  }

  public final void onStart() {
    for (int i = 0; i < 29; i++)
      navFlags[i] = 0;
  }

  public final void onStep() {
    switch (state) {
    case 0:
      turnTimer += 1;
      if (turnTimer > 3) {
        turnTimer = 0;
        idleFrame += 1;
      }
      // idleFrame advances once every four ticks, when turnTimer passes 3, and wraps at the type's
      // frame count.
      idleFrame %= frameCounts[typeId];
      break;
    case 1:
      attackTimer += 1;
      // When loopLengths is -1 the remainder is always 0.
      attackTimer %= loopLengths[typeId];
      // Each tick moves by the step onBlock set, so onKey(5) while walking down raises posY by 20.
      posX += restX;
      posY += restY;
      if (spawnIndex > 0)
      {
        spawnIndex -= 1;
        if (spawnIndex == 0) {
          setState((byte)0);
          // During a shop refresh the sub menu resumes only when no stage-3 panel still has steps
          // left.
          boolean allDone = true;
          if (GameScreen.isShopRefresh) {
            for (int i = 0; i < GameScreen.heroCount; i++) {
              if ((GameScreen.panels[i].stage == 3) && (GameScreen.panels[i].spawnIndex >= 1)) {
                allDone = false;
              }
            }
            if (allDone) world.resumeSubMenu();
          }
        }
      }
      break;
    case 2:
      idleTimer += 1;
      if (idleTimer > 1) {
        idleTimer = 0;
        hurtTimer += 1;
        // hurtTimer rises every second tick. With maxCycles -1 the check passes on the first rise,
        // type 28 returns after one rise, and type 0 never returns to idle here.
        if ((hurtTimer >= maxCycles[typeId]) && (typeId != 0))
        {
          setState((byte)0);
          if (GameScreen.isShopRefresh) world.resumeSubMenu();
        }
      }
      break;
    }
  }

  public final void onBegin()
  {
    // While closing, only types 25 to 28 are drawn.
    if (GameScreen.closing)
      switch (typeId) {
      case 25:
      case 26:
      case 27:
      case 28:
        break;
      default:
        return;
      }
    if ((typeId == 3) && (Camera.isReady()) && (MainGame.mapCursor != 5))
    {
      return;
    }switch (state)
    {
    case 0:
      if (spriteIds[typeId] < 0) return;
      snapToTiles(spriteIds[typeId] + idleFrame);
      break;
    case 1:
      snapToTiles(secondSpriteIds[typeId] + attackTimer);
      break;
    case 2:
      // Holds on the last frame once hurtTimer reaches maxCycles, so type 0 stays on 576 + 4.
      snapToTiles(altSpriteIds[typeId] + 
        (hurtTimer >= maxCycles[typeId] ? maxCycles[typeId] - 1 : (int)hurtTimer));
    }
  }

  public final void onKey(int key) {
    spawnIndex = key;
  }

  public final boolean isTargetInRange(int width, int height)
  {
    if (GameScreen.rectsOverlap(posX - (width / 2), posY - height, width, height, GameScreen.offsetX2, GameScreen.offsetY, 240, 320)) return true;
    return false;
  }

  private void snapToTiles(int frameId)
  {
    tickCounter = 0;
    // State 5 draws nothing, and an off-screen frame returns before any part is drawn.
    if (state == 5) return;
    resourceCache.selectFrame(frameId);
    if (!isTargetInRange(resourceCache.getBaseWidth(), resourceCache.getBaseHeight())) return;
    // Type 1 always draws mirrored.
    if (typeId == 1) heading = 2;
    animStep = 0;
    for (int j = resourceCache.current.frameCount - 1; j >= 0; j--)
    {
      animStep = (resourceCache.current.dataOffsets[j] & 0xFFF);
      boolean skip;
      switch (resourceCache.current.partFlags[j])
      {
      case 14:
        skip = false;
        break;
      case 16:
        skip = false;
        break;
      default:
        skip = false;
      }
      if (!skip)
      {
        chooseFrame();
        Sprite2.banks[resourceCache.current.partFlags[j]].getFrame(animStep, frameIndex);
        // Mirrored drawing measures the origin from the right edge of the frame and passes mode 2
        // instead of 0.
        if (heading == 2)
          ImageTools.drawTransformed(Sprite2.banks[resourceCache.current.partFlags[j]].image, resourceCache.current.partXs[j], resourceCache.current.partYs[j], Camera.toScreenX(posX - (resourceCache.getBaseWidth() - resourceCache.getOriginX())), Camera.toScreenY(posY - resourceCache.getOriginY()), resourceCache.getBaseWidth(), resourceCache.getBaseHeight(), resourceCache.current.dataOffsets[j] >> 12 & 0x7, 2);
        else {
          ImageTools.drawTransformed(Sprite2.banks[resourceCache.current.partFlags[j]].image, resourceCache.current.partXs[j], resourceCache.current.partYs[j], Camera.toScreenX(posX - resourceCache.getOriginX()), Camera.toScreenY(posY - resourceCache.getOriginY()), resourceCache.getBaseWidth(), resourceCache.getBaseHeight(), resourceCache.current.dataOffsets[j] >> 12 & 0x7, 0);
        }
      }
    }
    // Type 15 shows an overlay when TechTree status 4 is 1, the normal icon when it is 2, and
    // nothing otherwise. Type 0 shows the icon only while the camera is not ready. Every other
    // type shows its navFlags icon.
    switch (typeId)
    {
    case 15:
      if (TechTree.getStatus(4, true) == 2) break;
      if (TechTree.getStatus(4, true) == 1) {
        int x = Camera.toScreenX(posX);
        resourceCache.selectFrame(spriteIds[typeId]);
        topBound = resourceCache.getBaseHeight();
        // Placed 15 units above the top of the idle frame, shifted by the shared yOffset.
        int y = Camera.toScreenY(posY - topBound - 15 + yOffset);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(9), x, y, 3);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(79), x, y - 1, 3);
      }
      GameCanvas.graphics.setClip(0, 0, 240, 320);
      return;
    case 0:
      if (!Camera.isReady()) {
        break;
      }
      GameCanvas.graphics.setClip(0, 0, 240, 320);
      return;
    }
    if (spriteIds[typeId] >= 0)
    {
      resourceCache.selectFrame(spriteIds[typeId]);
      topBound = resourceCache.getBaseHeight();
      // The icon sits 4 units above the idle frame's top edge and is shifted by yOffset.
      GameScreen.drawStatusIcon(navFlags[typeId], Camera.toScreenX(posX), Camera.toScreenY(posY - topBound - 4 + yOffset), true, false);
    }
    GameCanvas.graphics.setClip(0, 0, 240, 320);
  }

  public final void onBlock(byte dir)
  {
    direction = dir;
    // Directions 0 to 3 are up, down, left and right, each four units per tick. Only left and
    // right set heading, which decides mirroring.
    switch (direction)
    {
    case 0:
      restX = 0; restY = -4; break;
    case 1:
      restX = 0; restY = 4; break;
    case 2:
      heading = 2; restX = -4; restY = 0; break;
    case 3:
      heading = 3; restX = 4; restY = 0;
    }
  }

  public final void onExit()
  {
    // Types 17, 24 and 10 each have three hints: one when countB is positive, one while countA is
    // below 5, and one otherwise. Each case then requests scene 29.
    if (MainGame.isTalkOnly(typeId)) { if (TechTree.countB > 0) {
        switch (typeId) {
        case 17:
          world.showHint(87); break;
        case 24:
          world.showHint(86); break;
        case 10:
          world.showHint(85);
        }
      }
      else if (TechTree.countA < 5) {
        switch (typeId) {
        case 17:
          world.showHint(76); break;
        case 24:
          world.showHint(75); break;
        case 10:
          world.showHint(74);
        }

      }
      else
      {
        switch (typeId) {
        case 17:
          world.showHint(80); break;
        case 24:
          world.showHint(79); break;
        case 10:
          world.showHint(78);
        }

      }

      world.requestScene(29); }
    else if (animationMap[typeId].length >= 1)
    {
      // Track 7 picks the entry: for type 2, track 2 shows message 2, and track 3 hits -1 and
      // falls back to message 1.
      if (animationMap[typeId].length < MainGame.getTrack(7)) {
        world.showMessage(animationMap[typeId][0]);
      }
      else if (animationMap[typeId][(MainGame.getTrack(7) - 1)] < 0)
        world.showMessage(animationMap[typeId][0]);
      else
        world.showMessage(animationMap[typeId][(MainGame.getTrack(7) - 1)]);
      world.requestScene(29);
    }
  }

  public static void setFlag(int index, byte value)
  {
    navFlags[index] = value;
  }

  public static byte resolveCollision(int index) {
    return navFlags[index];
  }

  public final int getGroupId() {
    // Returns the idle frame's base width, or -1 when the type has no idle sprite.
    if (spriteIds[typeId] < 0) { return -1; }
    resourceCache.selectFrame(spriteIds[typeId]);
    return resourceCache.getBaseWidth();
  }

  public final int getTargetId()
  {
    if (spriteIds[typeId] < 0)
    {
      return -1;
    }
    resourceCache.selectFrame(spriteIds[typeId]);
    return resourceCache.getBaseHeight();
  }

  public final void turnAround()
  {
    if (typeId == 1) return;
    // Swaps left and right when facing the same way as the player, which also reverses restX
    // through onBlock; type 1 never turns.
    if (heading == GameScreen.player.heading)
      onBlock(heading == 3 ? (byte)2 : (byte)3);
  }
}
