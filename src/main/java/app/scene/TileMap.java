/*
 * Loads one map from packed resource streams and paints it every frame. load() reads three
 * streams, each picked through a script register. The first holds the object list (image data,
 * type, subtype and position) and a sparse backdrop tile grid. The second holds per-cell collision
 * types, which are expanded into a 2x2 subdivided grid. The optional third holds a second cell
 * layer. render() is called with frontLayer false for the back pass (background colour, type-95
 * objects, backdrop, objects after exitIndex, slot markers) and with frontLayer true for objects
 * up to exitIndex; the TileMapView calls paintFrame back for each backdrop cell. Most drawing
 * works through the shared static spriteBank: an image is first selected in imageBank, then
 * spriteBank.image is read, so selection must come before each draw.
 */
package app.scene;

import app.game.Camera;
import app.game.Actor;
import app.game.GameFlags;
import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.image.ImageTools;
import app.image.TileMapView;
import app.sprite.SpriteSheet;
import app.support.GameCanvas;
import script.ScriptInterpreter;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 瓦片地图与地图对象数据容器。
 *
 * <p>从资源中载入地图对象列表、背景瓦片网格、碰撞格子与第二层格子数据，并负责逐帧绘制。</p>
 */
public final class TileMap implements FramePainter {

    // ============================== 状态 ==============================

    private int objectCount;            // 地图对象总数

    /**
     * Read from the object stream header; it sizes the clip and fill rectangle in render and,
     * divided by the tile size and rounded up, the backdrop grid.
     */
    public int width; // 地图像素宽度
    public int height; // 地图像素高度

    /** 背景色（取低 24 位）。 */
    private int backColor;

    /** 对象像素 X 坐标。 */
    private int[] xPositions;

    /** 对象像素 Y 坐标。 */
    private int[] yPositions;

    /** 对象附加字节（读入后未使用）。 */
    private int[] tileFlags;

    /**
     * 对象图像数据：低 10 位为图像索引，第 12~14 位为变换，第 15 位置位表示隐藏。
     */
    private int[] tileData;

    /** 当前使用的图像资源。 */
    private static app.sprite.SpriteSheet spriteBank;

    /** 背景瓦片网格：每格图像索引（-1 = 空）。 */
    private int[] backdropTile;

    /** 背景瓦片附加字节。 */
    private int[] cellFlags;

    /** 背景瓦片变换标志。 */
    private int[] tileAnim;

    /**
     * Defaults apply until load reads a backdrop section; they also size the renderer viewport,
     * e.g. 240 / 24 + 2 = 12 columns and 320 / 24 + 2 = 15 rows.
     */
    private int tileWidth = 24;  // 背景瓦片像素宽度
    private int tileHeight = 24;   // 背景瓦片像素高度

    /** 背景网格行数。 */
    private int gridRows;

    /** 背景网格列数。 */
    private int gridCols;

    /** 背景瓦片渲染视图。 */
    public app.image.TileMapView renderer;

    /** 有类型对象（{@code type != -1}）之索引组。 */
    private int[] objectIndices;

    /** 有类型对象的计数。 */
    private int activeObjects = 0;

    /** 类型为 30 的碰撞格索引。 */
    public int[] triggerIds = new int[30];

    /** {@code triggerIds} 中的有效项数。 */
    public byte triggerCount = 0;


    /** 对象类型值（{@code -1} = 无）。 */
    public int[] objectTypes;

    /** 对象子类型（无类型时为 {@code -1}）。 */
    private int[] objectSubTypes;

    /**
     * 最后一个类型为 90 或 31 的对象索引；其前后的对象分两层绘制。
     */
    private static int exitIndex;

    /** 第二层格子附加字节。 */
    private int[] cellTints;

    /** 第二层格子数据（-1 = 空）。 */
    private static int[] layerTwo;

    /**
     * 第二层格子标志。
     */
    private static boolean[] cellSolid;

    /** 是否载入过第二层格子。 */
    private boolean hasSolidCells;

    /** 碰撞网格第一维格数。 */
    private int mapCols;
    /** 碰撞网格第二维格数。 */
    public int mapRows;
    /** 碰撞格子总数（{@code mapCols × mapRows}）。 */
    private int cellCount;

    /** 按 2x2 细分的碰撞网格。 */
    public byte[][] collisionGrid;

    /**
     * Set from the optional second-layer stream and reset to 0 before each such read.
     */
    private int layerCols;     // 第二层列数
    private int layerRows;    // 第二层行数

    /** 特效动画是否播放中。 */
    public static boolean scriptRunning;

    // 特效动画帧
    private static int animFrame;

    private int currentSlot = 0;

    private int pendingCount = 0;

    /** 所属画面；特效动画结束时通知它。 */
    private GameScreen owner;

    /** 当前对象的图像效果参数。 */
    private byte pendingEffect;

    /** 特效动画各阶段附加图像的偏移。 */
    private static final int[][][] animOffsets = {
            {},
            {new int[]{12, 88}, new int[]{77, 97}, new int[]{99, 89}},
            {new int[]{19, 93}, new int[]{86, 102}, new int[]{91, 93}},
            {new int[]{31, 100}, new int[]{83, 98}, new int[]{107, 110}},
            {new int[]{15, 113}, new int[]{77, 109}, new int[]{104, 110}}
    };

    /** 当前处理对象的图像索引。 */
    private static int currentTile;

    /** 每 5 帧推进一次 phaseA/phaseB 的计数器。 */
    private static int tickCounter;
    /** 槽位 0 标记的动画相位。 */
    private static int phaseA;
    /** 槽位 1 标记的动画相位。 */
    private static int phaseB;
    /** 槽位标记的动作索引，绘制部件时复用为部件图像索引。 */
    private static int lastSprite;
    /** 帧计数（光标上下浮动用）。 */
    private static int frameCounter;
    /** 槽位光标绘制 X 坐标。 */
    private static int cursorX;
    /** 槽位光标绘制 Y 坐标。 */
    private static int cursorY;
    /** {@code bobAmount} 增减方向切换计数（偶数递增，奇数递减）。 */
    private static int cycle;
    /** {@link #drawMarker} 的上下浮动量。 */
    private static int bobAmount;

    /** 每 3 帧推进一次 {@code bobOffset} 的计数器。 */
    private static int subTick;
    /** 出口图像的抖动偏移（0~4）。 */
    private static int bobOffset;
    /** {@link #findSpawnPoint} 用的临时坐标缓冲。 */
    private static int[] scratchPos;
    /**
     * Bank that load() opens its map, collision and layer streams from by file index; created once
     * in openResources.
     */
    private static app.sprite.SpriteSheet dataBank;
    /**
     * Source of every object and backdrop image; code sets spriteBank to it before each getFrame
     * so that spriteBank.image is the selected frame.
     */
    public static app.sprite.SpriteSheet imageBank;

    /**
     * 背景瓦片的图像效果参数。
     */
    private static byte lastEffectArg;

    // ==========================================================================
    // ============================== 静态初始化 ==============================

    static {
        int[] cyanShades = {5959935, 8716287, 13107199};
        int[] greenShades = {4296247, 5481545, 8896865, 10015091};
        // Four slots because fillTileInfo writes out[0] through out[3].
        scratchPos = new int[4];
    }

    /**
     * Stops the type-96 effect and rewinds its frame counter, so a later start begins from frame
     * 0; render also ends the effect by itself once the counter reaches 5.
     */
    public static void resetCutscene() {
        scriptRunning = false;
        animFrame = 0;
    }

    /**
     * 构造地图实体容器，并创建其渲染视窗。
     *
     * @param owner 所属画面。
     */
    public TileMap(GameScreen owner) {
        this.owner = owner;
        // The view gets this object as its FramePainter, so it reads the grid layout through
        // getYs/getXs and draws each cell through paintFrame.
        this.renderer = new TileMapView(this);
    }

    /**
     * Before load has filled objectTypes, every index counts as untyped (-1), the same as an
     * object stored without a type.
     */
    private int getType(int i) {
        if (objectTypes == null) return -1;
        return objectTypes[i];
    }

    /**
     * Uses the same layout as load, where a cell index divided by mapRows gives the first
     * coordinate and the remainder gives the second; e.g. with mapRows 10, row 2 and col 3 give
     * cell 23. Returns -1 before any collision stream is loaded and for cells the stream did not
     * list.
     */
    public final int getCollision(int row, int col) {
        int cell = row * this.mapRows + col;
        if (collisionTypes == null) return -1;
        return collisionTypes[cell];
    }

    /**
     * Writes the object's x and y, then two frame values of its image (low 10 bits of tileData):
     * readFrameIntB into out[2] and readFrameIntA into out[3]; out needs at least four slots.
     */
    public final void fillTileInfo(int out[], int index) {
        out[0] = xPositions[index];
        out[1] = yPositions[index];
        TileMap.spriteBank = TileMap.imageBank;
        // Bits 12 to 14 hold the transform; both branches read the frame values in the same order.
        if ((tileData[index] >> 12 & 7) >= 4 && (tileData[index] >> 12 & 7) < 8) {
            out[2] = TileMap.spriteBank.readFrameIntB(tileData[index] & 0x3ff);
            out[3] = TileMap.spriteBank.readFrameIntA(tileData[index] & 0x3ff);
        } else {
            out[2] = TileMap.spriteBank.readFrameIntB(tileData[index] & 0x3ff);
            out[3] = TileMap.spriteBank.readFrameIntA(tileData[index] & 0x3ff);
        }
    }

    /**
     * 预加载背景瓦片与未隐藏对象的图像。
     */
    public final void preloadImages() {
        // Returning here also skips the object pass below, so a map with no backdrop cells
        // preloads no object images.
        if (backdropTile == null) return;
        for (int i = 0; i < backdropTile.length; i++)
            if (backdropTile[i] >= 0) {
                spriteBank = imageBank;
                lastEffectArg = -1;
                // On track value 12, backdrop images 6 to 115 get effect 59; paintFrame applies
                // the same rule, so the image and effect pair requested here matches the one used
                // when drawing.
                if (MainGame.getTrack(1) == 12 && backdropTile[i] >= 6 && backdropTile[i] <= 115) {
                    lastEffectArg = 59;
                }
                spriteBank.getFrame(backdropTile[i], lastEffectArg);
            }
        currentTile = 0;
        // Walks objects from last to first as render does, and selects each visible one with the
        // effect its type maps to.
        for (int j = objectCount - 1; j >= 0; j--) {
            currentTile = tileData[j] & 0x3ff;
            // tileData comes from an unsigned short (0 to 65535), so shifting right by 15 gives 1
            // exactly when the hide bit is set.
            if (tileData[j] >> 15 == 1)
                continue;
            spriteBank = imageBank;
            setMapEvent(j);
            selectImage(currentTile, pendingEffect);
        }
    }

    public final void onHide() {
    }

    /**
     * Maps an object type to the effect argument passed to getFrame; types 18, 27 and 28 share 60,
     * and every other type, including untyped objects, gets -1.
     */
    private void setMapEvent(int index) {
        pendingEffect = -1;
        switch (getType(index)) {
            case 10:
                pendingEffect = 7;
                return;
            case 11:
                pendingEffect = 8;
                return;
            case 12:
                pendingEffect = 65;
                return;
            case 13:
                pendingEffect = 14;
                return;
            case 14:
                pendingEffect = 15;
                return;
            case 16:
                pendingEffect = 66;
                return;
            case 17:
                pendingEffect = 67;
                return;
            case 18:
            case 27:
            case 28:
                pendingEffect = 60;
                return;
            case 19:
                pendingEffect = 61;
                return;
            case 20:
                pendingEffect = 62;
                return;
            case 21:
                pendingEffect = 63;
                return;
            case 25:
                pendingEffect = 64;
                return;
        }
    }

    /**
     * Type-95 objects are placed by subtracting half of the screen offsets instead of going
     * through Camera, so they shift half as far as the view. The method returns true for type 95
     * even when draw is false, so the main loop can skip objects that the first loop already drew.
     */
    private boolean drawIfSpecial(int originX, int originY, int index, boolean draw) {
        if (getType(index) == 95) {
            if (draw) {
                ImageTools.drawTransform(spriteBank.image, originX + xPositions[index] - GameScreen.offsetX2 / 2, originY + yPositions[index] - GameScreen.offsetY / 2, tileData[index] >> 12 & 0x7);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 主渲染入口：按层次绘制背景色、背景瓦片、地图对象与槽位标记。
     *
     * @param x          未使用。
     * @param y          未使用。
     * @param frontLayer 为 true 时只绘制 {@code exitIndex} 及其之前的对象，不绘制背景与标记。
     */
    public final void render(int x, int y, boolean frontLayer) {
        // Object positions are stored in map pixels relative to this zero origin; Camera converts
        // them to screen space.
        int originY = 0;
        int originX = 0;
        // While cleanup is skipped or the screen is closing, the back pass fills a solid colour
        // and centres the logo at (120,160) with anchor 3; the front pass draws nothing.
        if (MainGame.skipCleanup || GameScreen.closing) {
            if (!frontLayer) {
                GameCanvas.fillScreen(0xf1edc8);
                GameCanvas.graphics.drawImage(MainGame.logoImage, 120, 160, 3);
            }
            return;
        }
        // The short-circuit advances animFrame only on back passes while the effect runs; the
        // fifth increment ends the effect and hands control back to the owner screen.
        if (scriptRunning && !frontLayer && ++animFrame >= 5) {
            scriptRunning = false;
            owner.resumeSubMenu();
        }
        // Counts calls rather than frames: phaseA and phaseB step once every 5 calls, and front
        // passes count too.
        if (++tickCounter > 4) {
            tickCounter = 0;
            phaseA++;
            phaseB++;
        }
        frameCounter++;
        // bobOffset steps every third call and wraps modulo 5, so it stays in 0..4.
        if (++subTick > 2) {
            subTick = 0;
            bobOffset++;
        }
        bobOffset %= 5;
        // Ping-pong: on even cycles bobAmount rises until it passes 12 (13), and on odd cycles it
        // falls until it drops below 0 (-1). drawMarker divides it by 3, which gives 0..4.
        if (cycle % 2 == 0) {
            if (++bobAmount > 12) {
                cycle++;
            }
        } else if (--bobAmount < 0) {
            cycle++;
        }
        // Nothing is drawn, and the clip is left untouched, while a second selection is active.
        if (GameScreen.selectedIndex2 == -1) {
            // Restricts drawing to the map's width by height rectangle on screen; it is reset to
            // the full 240x320 screen at the end.
            GameCanvas.graphics.setClip(Camera.toScreenX(originX), Camera.toScreenY(originY), width, height);

            if (!frontLayer) {
                GameCanvas.graphics.setColor(backColor);
                GameCanvas.graphics.fillRect(Camera.toScreenX(originX), Camera.toScreenY(originY), width, height);

                currentTile = 0;

                // First back-pass loop: it selects every visible object after exitIndex, but only
                // type-95 objects are actually drawn here, before the backdrop.
                for (int index = objectCount - 1; index >= exitIndex + 1; index--) {
                    currentTile = tileData[index] & 0x3ff;

                    if (tileData[index] >> 15 == 1) continue;

                    // isOnScreen reads frame sizes through spriteBank, so it must point at
                    // imageBank first.
                    spriteBank = imageBank;

                    if (isOnScreen(index, currentTile, originX, originY)) {
                        setMapEvent(index);

                        selectImage(currentTile, pendingEffect);

                        drawIfSpecial(originX, originY, index, true);
                    }
                }

            }

            if (!frontLayer && backdropTile != null) {
                int backdropTop = 0;

                // Checks only the first cell of each row, stepping by gridCols, and takes the
                // first non-empty row times 24 pixels; e.g. with gridCols 10, cell 30 gives row 3
                // and y 72 before Camera conversion. If no such cell is filled, backdropTop stays
                // 0.
                for (int cell = 0; cell < backdropTile.length; cell += gridCols) {
                    if (backdropTile[cell] < 0) continue;

                    backdropTop = Camera.toScreenY((cell / gridCols) * 24);
                    break;
                }

                // The view paints the visible cells, calling paintFrame for each.
                renderer.paint(GameCanvas.graphics, backdropTop, originY);
            }

            currentTile = 0;

            // The back pass covers indices from the last down to exitIndex + 1 and the front pass
            // covers exitIndex down to 0, both in descending order, so lower indices are painted
            // over higher ones. With no type 90 or 31 object, exitIndex is 0 and only object 0 is
            // drawn in the front pass.
            for (int index = frontLayer ? exitIndex : objectCount - 1; index >= (frontLayer ? 0 : exitIndex + 1); index--) {
                currentTile = tileData[index] & 0x3ff;

                if (tileData[index] >> 15 == 1) continue;

                spriteBank = imageBank;

                if (!isOnScreen(index, currentTile, originX, originY)) {
                    continue;
                }

                setMapEvent(index);

                selectImage(currentTile, pendingEffect);

                // Type 95 was already drawn in the first loop.
                if (drawIfSpecial(originX, originY, index, false)) {
                    continue;
                }

                // Types 91 to 94 are hidden while the matching mapExits flag (0 to 3) is false.
                // Types 80/29, 81/30, 82/27 and 83/28 are hidden while that flag is true.
                if ((getType(index) == 91 && !MainGame.mapExits[0] ? true : (getType(index) == 92) && !MainGame.mapExits[1] ? true : (getType(index) == 93) && !MainGame.mapExits[2] ? true : (getType(index) == 94)
                        && !MainGame.mapExits[3] ? true : false) || ((getType(index) == 80 || getType(index) == 29) && MainGame.mapExits[0] ? true : (getType(index) == 81 || getType(index) == 30) && MainGame.mapExits[1] ? true : (getType(index) == 82 || getType(index) == 27) && MainGame.mapExits[2] ? true : (getType(index) == 83 || getType(index) == 28) && MainGame.mapExits[3] ? true : false)) {
                    continue;
                }

                boolean handled = false;

                switch (getType(index)) {
                    case 84:
                        // Door hint: while the hint flag is set and the camera is not ready, image
                        // 37 or 38 is drawn bottom-centred (anchor 33). Which one depends on
                        // whether the player's box overlaps a 20-pixel strip along the object's
                        // bottom edge. The strip starts at xPositions, because centerX minus half
                        // the width cancels out. The player box is centred on posX and ends at
                        // posY.
                        if (GameFlags.showDoorHint && !Camera.isReady()) {
                            int imageWidth = spriteBank.image.getWidth();
                            int imageHeight = spriteBank.image.getHeight();

                            int centerX = xPositions[index] + imageWidth / 2;
                            int bottomY = yPositions[index] + imageHeight;
                            if (GameScreen.rectsOverlap(centerX - imageWidth / 2, bottomY - 20, imageWidth, 20, GameScreen.player.posX - GameScreen.player.width / 2, GameScreen.player.posY - GameScreen.player.height, GameScreen.player.width,
                                    GameScreen.player.height)) {
                                GameCanvas.graphics.drawImage(Sprite2.banks[8].getImage(37), Camera.toScreenX(centerX), Camera.toScreenY(bottomY - 10), 33);
                            } else {
                                GameCanvas.graphics.drawImage(Sprite2.banks[8].getImage(38), Camera.toScreenX(centerX), Camera.toScreenY(bottomY - 10), 33);
                            }
                            handled = true;
                        }
                        if (handled) {
                            break;
                        }

                        // Without the hint, the exit is drawn only while mapExits[0] is set. It
                        // appears as a marker when the current map state is 1; otherwise it is
                        // drawn as its own image, bobbing upward by bobOffset. Track value 9 lifts
                        // it by a further 20 pixels.
                        if (MainGame.mapExits[0]) {
                            int markerY = originY - ((9 == MainGame.getTrack(1)) ? 20 : 0);

                            if (MainGame.mapState[MainGame.mapCursor] == 1) {
                                drawMarker(originX, markerY, index);
                            } else {
                                ImageTools.drawTransform(spriteBank.image, Camera.toScreenX(originX + xPositions[index]), Camera.toScreenY(markerY + yPositions[index]) - bobOffset, tileData[index] >> 12 & 0x7);
                            }
                        }
                        handled = true;
                        break;

                    // Types 85, 86 and 87 follow the same rule with flags 1, 2 and 3, bobbing
                    // down, left and right respectively. All four types count as handled even when
                    // their flag is off, so they never reach the plain draw.
                    case 85:
                        if (MainGame.mapExits[1]) {
                            if (MainGame.mapState[MainGame.mapCursor] == 1) {
                                drawMarker(originX, originY, index);
                            } else {
                                ImageTools.drawTransform(spriteBank.image, Camera.toScreenX(originX + xPositions[index]), Camera.toScreenY(originY + yPositions[index]) + bobOffset, tileData[index] >> 12 & 7);
                            }
                        }
                        handled = true;
                        break;

                    case 86:
                        if (MainGame.mapExits[2]) {
                            if (MainGame.mapState[MainGame.mapCursor] == 1) {
                                drawMarker(originX, originY, index);
                            } else {
                                ImageTools.drawTransform(spriteBank.image, Camera.toScreenX(originX + xPositions[index]) - bobOffset, Camera.toScreenY(originY + yPositions[index]), tileData[index] >> 12 & 7);
                            }
                        }
                        handled = true;
                        break;

                    case 87:
                        if (MainGame.mapExits[3]) {
                            if (MainGame.mapState[MainGame.mapCursor] == 1) {
                                drawMarker(originX, originY, index);
                            } else {
                                ImageTools.drawTransform(spriteBank.image, Camera.toScreenX(originX + xPositions[index]) + bobOffset, Camera.toScreenY(originY + yPositions[index]), tileData[index] >> 12 & 7);
                            }
                        }
                        handled = true;
                        break;

                    default:
                        break;
                }

                if (handled) {
                    continue;
                }

                boolean drawn = false;

                // During the effect, type 96 is placed with the halved offsets, 5 pixels left, and
                // 1 more pixel left on even frames. Parts come from animOffsets[animFrame / 2]:
                // frames 1 to 4 use rows 0, 1, 1 and 2, and row 0 adds nothing.
                if (getType(index) == 96 && scriptRunning) {
                    int effectX = originX + xPositions[index] - 5 + (animFrame % 2 == 0 ? -1 : 0) - GameScreen.offsetX2 / 2;
                    int effectY = originY + yPositions[index] - GameScreen.offsetY / 2;
                    ImageTools.drawTransform(spriteBank.image, effectX, effectY, tileData[index] >> 12 & 7);
                    if (animFrame > 0) {
                        for (int part = 0; part < animOffsets[animFrame / 2].length; part++) {
                            GameCanvas.graphics.drawImage(MainGame.effectSprites.getImage(15), effectX + animOffsets[animFrame / 2][part][0],
                                    effectY + animOffsets[animFrame / 2][part][1], 20);
                        }
                    }
                    drawn = true;
                    // Each frame value 0 to 4 adds one or two effect images at fixed offsets; any
                    // other value clears drawn, so the plain image below is used instead.
                    switch (animFrame) {
                        case 0:
                            GameCanvas.graphics.drawImage(MainGame.effectSprites.getImage(12), effectX + 81, effectY + 1, 20);
                            break;
                        case 1:
                            GameCanvas.graphics.drawImage(MainGame.effectSprites.getImage(13), effectX + 90, effectY - 10, 20);
                            break;
                        case 2:
                            GameCanvas.drawSpriteMirrored(MainGame.effectSprites.getImage(12), effectX + 9, effectY + 18, 20);
                            GameCanvas.graphics.drawImage(MainGame.effectSprites.getImage(14), effectX + 111, effectY - 23, 20);
                            break;
                        case 3:
                            GameCanvas.drawSpriteMirrored(MainGame.effectSprites.getImage(13), effectX - 17, effectY - 1, 20);
                            break;
                        case 4:
                            GameCanvas.drawSpriteMirrored(MainGame.effectSprites.getImage(14), effectX - 41, effectY - 16, 20);
                            break;
                        default:
                            drawn = false;
                            break;
                    }
                }

                // Plain draw at the Camera-converted position, using the transform from bits 12 to
                // 14.
                if (!drawn) {
                    ImageTools.drawTransform(spriteBank.image, Camera.toScreenX(originX + xPositions[index]), Camera.toScreenY(originY + yPositions[index]), tileData[index] >> 12 & 7);
                }
            }

            /* Overlay interactive markers */

            if (!frontLayer) {
                // Each slot reads two bits of mapLinks at the cursor (slot 0 bits 0-1, slot 1 bits
                // 2-3). Values 1, 2 and 3 select action bases 230, 225 and 235 with icons 0, 2 and
                // 1, and 0 skips the slot; e.g. 0b1001 gives value 1 for slot 0 and value 2 for
                // slot 1. No slot is drawn until the camera is ready.
                for (int slot = 0; slot < 2; slot++) {
                    if (!Camera.isReady())
                        continue;
                    int icon;
                    switch ((MainGame.mapLinks[MainGame.mapCursor] >> slot * 2) & 3) {
                        case 1:
                            // The action animates (base + phase % 5) only when the map state is 2
                            // and the matching level is nonzero; otherwise the base frame is used.
                            lastSprite = 230 + ((MainGame.mapState[MainGame.mapCursor] == 2) && (GameScreen.getLevel((byte) 0) != 0) ? (slot == 0 ? phaseA : phaseB) % 5 : 0);
                            icon = 0;
                            break;

                        case 2:
                            lastSprite = 225 + ((MainGame.mapState[MainGame.mapCursor] == 2) && (GameScreen.getLevel((byte) 2) != 0) ? (slot == 0 ? phaseA : phaseB) % 5 : 0);
                            icon = 2;
                            break;

                        case 3:
                            lastSprite = 235 + ((MainGame.mapState[MainGame.mapCursor] == 2) && (GameScreen.getLevel((byte) 1) != 0) ? (slot == 0 ? phaseA : phaseB) % 5 : 0);
                            icon = 1;
                            break;

                        default:
                            continue;
                    }
                    // After the action is selected, its parts are drawn from last to first. Each
                    // part takes its image from the low 12 bits of dataOffsets, its bank from
                    // partFlags and its transform from bits 12 to 14. Parts are placed at
                    // Camera.anchors[track * 2 + slot] minus the action origin.
                    Actor.resourceCache.selectFrame(lastSprite);
                    lastSprite = 0;

                    for (int part = Actor.resourceCache.current.frameCount - 1; part >= 0; part--) {
                        lastSprite = Actor.resourceCache.current.dataOffsets[part] & 0xfff;
                        Sprite2.banks[Actor.resourceCache.current.partFlags[part]].getImage(lastSprite);
                        ImageTools.drawTransformed(Sprite2.banks[Actor.resourceCache.current.partFlags[part]].image,
                                Actor.resourceCache.current.partXs[part], Actor.resourceCache.current.partYs[part], Camera.toScreenX(Camera.anchors[(MainGame.getTrack(1) << 1) + slot][0] - Actor.resourceCache.getOriginX()),
                                Camera.toScreenY(Camera.anchors[(MainGame.getTrack(1) << 1) + slot][1] - Actor.resourceCache.getOriginY()), Actor.resourceCache.getBaseWidth(), Actor.resourceCache.getBaseHeight(), Actor.resourceCache.current.dataOffsets[part] >> 12 & 7, 0);
                    }

                    // The cursor appears only over the slot the player's pickAttack(true) returns.
                    // It sits 40 pixels above the anchor, and (frameCounter / 3) % 6 values 0 to 5
                    // shift it by 0, -1, -2, -2, -1, 0.
                    if (GameScreen.player.pickAttack(true) == slot) {
                        cursorX = Camera.toScreenX(Camera.anchors[(MainGame.getTrack(1) << 1) + slot][0]);
                        cursorY = (-40 + Camera.toScreenY(Camera.anchors[(MainGame.getTrack(1) << 1) + slot][1]))
                                + ((frameCounter / 3) % 6 < 3 ? -((frameCounter / 3) % 6) : (frameCounter / 3) % 6 - 5);

                        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(9), cursorX, cursorY, 3);
                        GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(icon), cursorX, cursorY - 1, 3);
                    }
                }
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Per-cell collision type from the collision stream, -1 for cells the stream did not list; it
     * is static, so it is shared across instances.
     */
    private static int[] collisionTypes;

    /**
     * Draws marker image 40 top-left anchored (20) at the object position, pushed down by
     * bobAmount / 3 (0 to 4 pixels).
     */
    private void drawMarker(int originX, int originY, int index) {
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), Camera.toScreenX(originX + xPositions[index]), Camera.toScreenY(originY + yPositions[index]) + bobAmount / 3, 20);
    }

    /**
     * Tests the object's frame box against the 240x320 window at the GameScreen offsets.
     * Transforms 4 to 7 swap the two frame values used as width and height. Type 95 always passes,
     * since it is positioned differently.
     */
    private boolean isOnScreen(int index, int tile, int originX, int originY) {
        int objX = originX + xPositions[index];
        int objY = originY + yPositions[index];
        int frameB = spriteBank.readFrameIntB(tile);
        int frameA = spriteBank.readFrameIntA(tile);
        int transform = tileData[index] >> 12 & 7;
        int type = getType(index);

        if (type == 95) {
            return true;
        }

        switch (transform) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (GameScreen.rectsOverlap(objX, objY, frameB, frameA, GameScreen.offsetX2, GameScreen.offsetY, 240, 320)) {
                    return true;
                }
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                if (GameScreen.rectsOverlap(objX, objY, frameA, frameB, GameScreen.offsetX2, GameScreen.offsetY, 240, 320)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Also resets spriteBank, so callers can rely on spriteBank.image holding this frame
     * afterwards.
     */
    private static void selectImage(int tile, byte effect) {
        spriteBank = imageBank;
        spriteBank.getFrame(tile, effect);
    }

    public final void load() {
        DataInputStream datainputstream;

        try {
            // Clears per-load flags; the trigger list is refilled from the collision stream below.
            triggerCount = 0;
            hasSolidCells = false;
            // The object stream is picked by script register 2. Its layout is u16 object count,
            // u16 width, u16 height, then an int colour masked to 24 bits.
            datainputstream = dataBank.openStream(Camera.mapIndices[ScriptInterpreter.registers[2]]);

            objectCount = datainputstream.readUnsignedShort();
            width = datainputstream.readUnsignedShort();
            height = datainputstream.readUnsignedShort();
            backColor = datainputstream.readInt() & 0xffffff;
            tileData = new int[objectCount];
            tileFlags = new int[objectCount];
            objectTypes = new int[objectCount];
            xPositions = new int[objectCount];
            yPositions = new int[objectCount];
            objectSubTypes = new int[objectCount];
            // Stays 0 unless an object of type 90 or 31 exists; the last such object wins.
            exitIndex = 0;

            // Each record is a u16 image data, a u8 flag and a signed type byte, then a subtype
            // byte only when the type is not -1, then signed short x and y, so records are 8 or 9
            // bytes long.
            for (int index = 0; index < objectCount; index++) {
                tileData[index] = datainputstream.readUnsignedShort();
                tileFlags[index] = datainputstream.readUnsignedByte();
                objectTypes[index] = datainputstream.readByte();

                if (objectTypes[index] == 90 || objectTypes[index] == 31) exitIndex = index;

                objectSubTypes[index] = -1;
                if (objectTypes[index] != -1) {
                    objectSubTypes[index] = datainputstream.readByte();
                    activeObjects++;
                }
                xPositions[index] = datainputstream.readShort();
                yPositions[index] = datainputstream.readShort();
            }

            // Number of backdrop entries; 0 leaves backdropTile null, and the grid size and tile
            // size keep their earlier values.
            int cnt = datainputstream.readUnsignedShort();

            backdropTile = null;
            if (cnt > 0) {
                tileWidth = datainputstream.readByte();
                tileHeight = datainputstream.readByte();
                // Rounds up so partial tiles get a column or row; e.g. width 250 with 24-pixel
                // tiles gives 10 remainder 10, so 11 columns.
                gridCols = width / tileWidth;
                if (width % tileWidth != 0) gridCols++;
                gridRows = height / tileHeight;
                if (height % tileHeight != 0) gridRows++;

                backdropTile = new int[gridRows * gridCols];
                tileAnim = new int[backdropTile.length];
                cellFlags = new int[backdropTile.length];

                for (int cell = 0; cell < backdropTile.length; cell++) backdropTile[cell] = -1;

                // Each entry is a short cell index, a short whose top 4 bits are the transform and
                // low 12 bits the image, and a u8 flag; e.g. 0x5012 gives transform 5 and image
                // 18. Unlisted cells stay -1.
                for (int n = 0; n < cnt; n++) {
                    int slot = datainputstream.readShort();
                    backdropTile[slot] = datainputstream.readShort();
                    tileAnim[slot] = backdropTile[slot] >> 12 & 15;
                    backdropTile[slot] = backdropTile[slot] & 0xfff;
                    cellFlags[slot] = datainputstream.readUnsignedByte();
                }
            }

            datainputstream.close();

            // Collects the indices of typed objects in file order.
            int usedObj = 0;
            objectIndices = new int[activeObjects];
            for (int index = 0; index < objectCount; index++) {
                if (getType(index) != -1) {
                    objectIndices[usedObj] = index;
                    usedObj++;
                }
            }

            // The collision stream uses the same register as the object stream; a header byte of 0
            // or less means the map has no collision data.
            datainputstream = dataBank.openStream(Camera.mapSpawnPoints[ScriptInterpreter.registers[2]]);
            int header = datainputstream.readByte();

            if (header > 0) {
                mapCols = datainputstream.readUnsignedShort();
                mapRows = datainputstream.readUnsignedShort();
                cellCount = mapCols * mapRows;
                collisionTypes = new int[cellCount];
                // Each collision cell c owns subcells [2a, 2a+1] x [2b, 2b+1], where a = c /
                // mapRows and b = c % mapRows; e.g. with mapRows 10, cell 23 covers [4..5][6..7].
                collisionGrid = new byte[(mapCols << 1)][(mapRows << 1)];
                for (int cell = 0; cell < collisionTypes.length; cell++) collisionTypes[cell] = -1;

                int count = datainputstream.readUnsignedShort();
                for (int n = 0; n < count; n++) {
                    int col = datainputstream.readUnsignedShort();
                    collisionTypes[col] = datainputstream.readByte();

                    // 按格子类型重建 2x2 细分碰撞网格。
                    switch (collisionTypes[col]) {
                        case 0:
                            break;
                        case 1:
                            // 全部阻挡
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 2:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 3:
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 4:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            break;
                        case 5:
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 6:
                            // 三个子格阻挡
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            break;
                        case 7:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 8:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 9:
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 1;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 1;
                            break;
                        case 10:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 6;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 6;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 6;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 6;
                            break;
                        case 11:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 7;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 7;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 7;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 7;
                            break;
                        case 12:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 8;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 8;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 8;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 8;
                            break;
                        case 13:
                            collisionGrid[(col / mapRows) << 1][(col % mapRows) << 1] = 9;
                            collisionGrid[(col / mapRows) << 1][((col % mapRows) << 1) + 1] = 9;
                            collisionGrid[((col / mapRows) << 1) + 1][(col % mapRows) << 1] = 9;
                            collisionGrid[((col / mapRows) << 1) + 1][((col % mapRows) << 1) + 1] = 9;
                            break;
                    }

                    // Type-30 cells are collected in order into triggerIds, which has room for 30
                    // entries.
                    if (collisionTypes[col] == 30) {
                        triggerIds[triggerCount] = col;
                        triggerCount++;
                    }
                }
            }

            datainputstream.close();

            // The second layer is read only when layer file ids exist and the entry for register 1
            // is not negative. If so, the old layer is cleared before the header is checked.
            if (Camera.layerFileIds != null && Camera.layerFileIds.length > 0 && Camera.layerFileIds[ScriptInterpreter.registers[1]] >= 0) {
                datainputstream = dataBank.openStream(Camera.layerFileIds[ScriptInterpreter.registers[1]]);
                header = datainputstream.readByte();

                layerRows = 0;
                layerCols = 0;
                layerTwo = null;
                cellSolid = null;
                cellTints = null;
                if (header > 0) {
                    layerCols = datainputstream.readUnsignedShort();
                    layerRows = datainputstream.readUnsignedShort();
                    layerTwo = new int[layerCols * layerRows];
                    cellSolid = new boolean[layerCols * layerRows];
                    cellTints = new int[layerCols * layerRows];

                    // Every cell starts empty (-1) and flagged true, and hasSolidCells records
                    // that a layer was allocated.
                    for (int cell = 0; cell < layerTwo.length; cell++) {
                        layerTwo[cell] = -1;
                        cellSolid[cell] = true;
                        if (!hasSolidCells) hasSolidCells = true;
                    }

                    // Each entry is a u16 cell index, a u16 value and a u8 tint.
                    int len = datainputstream.readUnsignedShort();
                    for (int texlen = 0; texlen < len; texlen++) {
                        int cell = datainputstream.readUnsignedShort();
                        layerTwo[cell] = datainputstream.readUnsignedShort();
                        cellTints[cell] = datainputstream.readUnsignedByte();
                    }
                }
            }

            datainputstream.close();
            dataBank.closeStream();

        } catch (Exception exception) {
            (new StringBuffer()).append(exception.getMessage()).append(" Script.pub[X.Pub_var_Map_ID]").append(ScriptInterpreter.registers[1]).toString();
            // On any read failure the bank's stream is closed, and whatever was read before the
            // failure is kept; the view setup below runs either way.
            dataBank.closeStream();
        }

        // Viewport size in cells, with two spare rows and columns; with 24-pixel tiles that is 15
        // rows by 12 columns.
        renderer.initView(320 / tileHeight + 2, 240 / tileWidth + 2);
        renderer.refresh();
    }

    /**
     * For direction index 0 to 3, finds the first object of type 84 to 87 respectively and writes
     * a spawn point offset from its position; e.g. type 84 at (100,50) gives (115,80). If the
     * neighbouring path entry (+4, -4, +1 or -1) maps to the last position (mapSize - 1), the
     * point becomes the fixed (288,240). When no matching object exists, characters is left
     * unchanged.
     */
    public final void findSpawnPoint(byte index, int characters[]) {
        int scriptType = -1;
        for (int k = 0; k < objectTypes.length; k++) {
            scriptType = getType(k);
            switch (scriptType) {
                case 84:
                    if (index == 0) {
                        fillTileInfo(scratchPos, k);
                        characters[0] = 15 + scratchPos[0];
                        characters[1] = 30 + scratchPos[1];
                        if (MainGame.indexOfPosition(((MainGame.mapPath[MainGame.mapCursor] + 4))) == (MainGame.mapSize - 1)) {
                            characters[0] = 288;
                            characters[1] = 240;
                        }
                        return;
                    }
                    break;

                case 85:
                    if (index == 1) {
                        fillTileInfo(scratchPos, k);
                        characters[0] = 15 + scratchPos[0];
                        characters[1] = -10 + scratchPos[1];
                        if (MainGame.indexOfPosition(((MainGame.mapPath[MainGame.mapCursor] - 4))) == (MainGame.mapSize - 1)) {
                            characters[0] = 288;
                            characters[1] = 240;
                        }
                        return;
                    }
                    break;

                case 86:
                    if (index == 2) {
                        fillTileInfo(scratchPos, k);
                        characters[0] = 40 + scratchPos[0];
                        characters[1] = 15 + scratchPos[1];
                        if (MainGame.indexOfPosition(((MainGame.mapPath[MainGame.mapCursor] + 1))) == (MainGame.mapSize - 1)) {
                            characters[0] = 288;
                            characters[1] = 240;
                        }
                        return;
                    }
                    break;

                case 87:
                    if (index == 3) {
                        fillTileInfo(scratchPos, k);
                        characters[0] = -20 + scratchPos[0];
                        characters[1] = 15 + scratchPos[1];
                        if (MainGame.indexOfPosition(((MainGame.mapPath[MainGame.mapCursor] - 1))) == (MainGame.mapSize - 1)) {
                            characters[0] = 288;
                            characters[1] = 240;
                        }
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Creates each bank once and closes its stream right after creation; later calls do nothing
     * while the banks exist.
     */
    public static void openResources() throws IOException {
        if (dataBank == null) {
            dataBank = new SpriteSheet("md", 30, 2);

            dataBank.closeStream();
        }
        if (imageBank == null) {
            imageBank = new SpriteSheet("mp0", 447, 223);
            imageBank.closeStream();
        }
    }

    /**
     * Only the image bank is reset; dataBank stays open for later loads.
     */
    public static void closeResources() {
        if (imageBank != null) {
            imageBank.reset();
        }
    }

    // ==========================================================================
    // ================= FramePainter 接口实现 ================

    public final int[] getXs() {
        // Viewport rectangle handed to the view: origin 0,0 and size 240x320.
        return new int[]{0, 0, 240, 320};
    }

    public final int[] getYs() {
        // Packs the grid layout for the view in this fixed order: colour, tile width, tile height,
        // rows, columns.
        return new int[]{backColor, tileWidth, tileHeight, gridRows, gridCols};
    }

    /**
     * The view scrolls by the same offsets isOnScreen tests against.
     */
    public final int getWidth() {
        return GameScreen.offsetX2;
    }

    public final int getHeight() {
        return GameScreen.offsetY;
    }

    /**
     * Draws a single backdrop cell and ignores indices out of range or cells that are empty.
     * GameCanvas.graphics is swapped to g for the draw and restored afterwards, so the view's
     * Graphics is used without changing what other code sees.
     */
    public final void paintFrame(Graphics g, int x, int y, int imageIndex) {
        if (imageIndex < 0 || backdropTile == null || imageIndex >= backdropTile.length) return;
        if (backdropTile[imageIndex] < 0) return;
        spriteBank = imageBank;
        lastEffectArg = -1;
        if (MainGame.getTrack(1) == 12 && backdropTile[imageIndex] >= 6 && backdropTile[imageIndex] <= 115) {
            lastEffectArg = 59;
        }
        spriteBank.getFrame(backdropTile[imageIndex], lastEffectArg);
        Graphics savedG = GameCanvas.graphics;
        GameCanvas.graphics = g;
        // Transform 0 draws top-left anchored (20) directly; any other value goes through
        // GameCanvas.drawImage with the 4-bit transform read at load time.
        if (tileAnim[imageIndex] == 0) {
            if (GameCanvas.graphics == null) {
                System.out.println("g is null");
            }
            try {
                GameCanvas.graphics.drawImage(spriteBank.image, x, y, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            try {
                GameCanvas.drawImage(spriteBank.image, x, y, tileAnim[imageIndex]);
            } catch (Exception ex) {
            }
        GameCanvas.graphics = savedG;
    }
}
