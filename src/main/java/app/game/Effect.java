/*
 * Short-lived map effects of two kinds, each run as a small state machine. Kind 2 shows a marker
 * in state 0, and once set to state 1 it plays a short sequence and ends. Kind 1 animates only on
 * the last map and may wait in state 3 for GameScreen flags. advanceState runs each tick, render,
 * drawShadow and drawEffect draw, and setState changes state, dropping the effect's GameScreen
 * event on state 2.
 */
package app.game;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.image.ImageTools;
import app.scene.Sprite2;
import app.support.GameCanvas;

public final class Effect
{
  /**
   * Set by each kind-1 constructor from the sign of its variant, so the most recently built kind-1
   * effect decides it for all of them.
   */
  private static boolean facingRight;
  public int hitWidth;
  public int hitHeight;
  public byte kind;
  public byte state;
  public int posX;
  public int posY;
  public int count;
  public byte item;
  private int stateTimer;
  private static int frameIndex;
  public static int frameOffset;
  public static boolean paused;
  private static int nextId = 0;
  public int serial;
  private int animFrame;
  private boolean visible;

  public Effect(int x, int y, byte kind, int count, byte variant) {
    posX = x;
    posY = y;
    state = 0;
    this.kind = kind;
    this.count = count;
    this.item = variant;
    // Serials count up from the last resetIds call; GameScreen.removeEvent uses the serial to find
    // this effect when it reaches state 2.
    serial = (nextId++);
    switch (kind)
    {
    case 1:
      hitWidth = 29;
      hitHeight = 25;
      break;
    case 2:
      hitWidth = 13;
      hitHeight = 17;
    }

    if (kind == 1) {
      if (this.item < 0)
        facingRight = false;
      else
        facingRight = true;
    }
  }

  public static void resetIds() {
    nextId = 0;
  }

  private static int flipPhase;

  public final void drawEffect()
  {
    if (visible)
      GameCanvas.graphics.drawImage(MainGame.espSprites.getImage(animFrame / 2), Camera.toScreenX(posX), Camera.toScreenY(posY), 3);
  }

  public final void drawShadow() {
    boolean show = false;
    switch (kind)
    {
    case 2:
      switch (state) {
      case 0:
        show = true;
      }
      break;
    case 1:
      if (MainGame.mapCursor == MainGame.mapSize - 1)
        switch (state) {
        case 0:
          show = true;
          break;
        case 1:
          show = true;
        }
    }
    if (!show) return;
    // Body index 0 for kind 2 and 1 for kind 1. The filled ellipse is drawn instead of a sprite
    // when Actor.sprites is not loaded.
    int i = kind == 2 ? 0 : 1;
    if (Actor.sprites == null)
    {
      GameCanvas.graphics.setColor(5460819);
      GameCanvas.graphics.fillArc(Camera.toScreenX(posX - Actor.bodyWidths[i] / 2), Camera.toScreenY(posY - Actor.bodyHeights[i] / 2 - (i == 2 ? 5 : 0)), Actor.bodyWidths[i], Actor.bodyHeights[i], 0, 360);
    }
    else {
      GameCanvas.graphics.drawImage(Actor.sprites[i], Camera.toScreenX(posX), Camera.toScreenY(posY), 3);
    }
  }

  public final void render() {
    int m;
    switch (kind)
    {
    case 2:
      switch (state) {
      case 0:
        // A positive count shows bank 1 image 3 shifted by the shared frameOffset; otherwise a
        // fixed fpSprites image is drawn.
        if (count > 0)
          GameCanvas.graphics.drawImage(Sprite2.banks[1].getImage(3 + frameOffset), Camera.toScreenX(posX), Camera.toScreenY(posY), 33);
        else
          GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(31), Camera.toScreenX(posX), Camera.toScreenY(posY), 33);
        break;
      }
      break;
    case 1:
      if (MainGame.mapCursor != MainGame.mapSize - 1)
        break;
      Effect effect;
      // frameIndex keeps its last value in the states that do not set it
      switch (state) {
      case 0:
        MainGame.fpSprites.getImage(7);
        int i = MainGame.fpSprites.image.getWidth() / 2;
        int n = MainGame.fpSprites.image.getHeight();
        // Draws one half of a two-part image, and flipPhase switches to the other half on each
        // render.
        GameCanvas.drawImageClipped(MainGame.fpSprites.image, Camera.toScreenX(posX - i / 2), Camera.toScreenY(posY - 40), i * flipPhase, 0, i, n);
        flipPhase = (++flipPhase % 2);
        frameIndex = 30;
        break;
      case 1:
        // stateTimer counts 0 to 11 in state 1, so frames 30 to 41 play.
        frameIndex = 30 + stateTimer;
        break;
      case 3:
        if (facingRight) frameIndex = 41;
        break;
      }
      effect = this; m = frameIndex;
      if (m >= 0)
      {
        Actor.resourceCache.selectFrame(m);
        int k = Actor.resourceCache.getBaseWidth();
        int j = Actor.resourceCache.getBaseHeight();
        int i2 = k;
        // Nothing is drawn when the frame box, centered on posX and rising from posY, misses the
        // 240 by 320 view.
        if (GameScreen.rectsOverlap(effect.posX - i2 / 2, effect.posY - j, i2, j, GameScreen.offsetX2, GameScreen.offsetY, 240, 320))
        {
          frameIndex = 0;
          // Parts draw last to first. The low 12 bits of each data offset give the image id and
          // bits 12 to 14 the transform. frameIndex holds that id here, so after the loop it holds
          // part 0's id. Image id 2 is drawn only when facingRight.
          for (int i1 = Actor.resourceCache.current.frameCount - 1; i1 >= 0; i1--)
          {
            frameIndex = Actor.resourceCache.current.dataOffsets[i1] & 0xFFF;
            if ((frameIndex != 2) || (facingRight)) {
              Sprite2.banks[1].getImage(frameIndex);
              ImageTools.drawTransformed(Sprite2.banks[1].image, Actor.resourceCache.current.partXs[i1], Actor.resourceCache.current.partYs[i1], Camera.toScreenX(effect.posX - Actor.resourceCache.getOriginX()), Camera.toScreenY(effect.posY - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[i1] >> 12 & 0x7, 0);
            }
          }
        }
      }
    }
  }

  public final void advanceState()
  {
    switch (kind)
    {
    case 2:
      switch (state) {
      case 1:
        animFrame += 1;
        // After eight ticks in state 1, with animFrame reaching 8, the effect hides and ends.
        if (animFrame > 7) {
          visible = false;
          setState((byte)2);
        }
        break;
      }
      break;
    case 1:
      switch (state) {
      case 1:
        stateTimer += 1;
        // After 12 ticks a right-facing effect waits in state 3; any other ends at once.
        if (stateTimer >= 12)
          setState(facingRight ? (byte)3 : (byte)2);
        break;
      case 3:
        // State 3 ends only for a right-facing effect, and only once neither the shop refresh nor
        // hurtFlag is set.
        if ((!facingRight) || (GameScreen.isShopRefresh) || (GameScreen.hurtFlag)) break;
        setState((byte)2);
      }

      break;
    }
  }

  public final void setState(byte nextState)
  {
    state = nextState;
    stateTimer = 0;
    // State 2 ends the effect: its event is removed, and a kind-1 effect also sets
    // GameScreen.active and clears the saving flag and blink count.
    if (state == 2) {
      GameScreen.removeEvent(serial);
      if (kind == 1) {
        GameScreen.active = true;
        GameScreen.isSaving = false;
        GameScreen.blinkCount = 0;
      }
    }
    if ((kind == 2) && (state == 1))
    {
      // Entering state 1 restarts kind 2's sequence from image 0.
      visible = true;
      animFrame = 0;
    }
  }
}
