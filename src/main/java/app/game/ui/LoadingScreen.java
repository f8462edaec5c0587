/*
 * Draws the transition screens chosen by MainGame.scene and drives background loading. render
 * handles scene 1 (a grid of shrinking black blocks), scene 4 (a sound on/off prompt) and scene 5
 * (a logo animation followed by a progress bar). For scene 5, loadSceneImages must run first,
 * because render and release use the static soundRes sheet it fills. The progress bar's
 * updateProgress starts a thread per load step through startLoad and waits for stopLoad to flag
 * the step done. Once progress reaches 120 it sends the game to scene 0 and sets loadState to
 * -100.
 */
package app.game.ui;

import app.sprite.SpriteSheet;
import app.support.CleanupTask;
import app.support.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 过渡画面
 */
public final class LoadingScreen {

    /**
     * Loaded once by the scene-4 branch of render and dropped by release when the scene being left
     * was 4.
     */
    private Image soundPic;
    /**
     * Scene-5 frame counter: negative values are blank lead-in frames, and 0 to 36 are the logo
     * animation.
     */
    private int frame = 0;
    /**
     * Step counter for the scene-1 blocks. In scene 5, 0 runs the logo animation and 1 shows the
     * progress bar.
     */
    private int phase = 0;

    /**
     * Set to -1 by enterLoading and to -100 when loading ends; runPendingLoad does nothing while
     * it is below -1.
     */
    public static int loadState = 0;
    // 各块坐标: 低16位为x, 高16位为y
    private int[] colorsA = new int[]{
        5898289, 2293861, 1835040, 4259920
    };
    /**
     * Alternative coordinates for the same four blocks, chosen per block by bit i+8 of the current
     * loadingPic entry.
     */
    private int[] colorsB = new int[]{
        5374004, 2424927, 2293796, 4259913
    };
    // 每3帧一项: 低4位为要画的块, 其余位选图片和坐标
    private int[] loadingPic = new int[]{
        360449, 360451, 372755, 340019,
        340023, 340031, 602367, 1048575
    };
    private static int tick = 0;
    /**
     * Packed like colorsA. Index 0 places image 2, 1 places image 3, 2 places image 4, and 3 and 4
     * place the alternating images 5 and 6.
     */
    private int[] offsets = new int[]{
        3801145, 3932220, 5111869, 2752585, 2490440
    };
    /**
     * A 2-bit selector n from a loadingPic entry shifts this value by 4*n and keeps 4 bits, which
     * yields n itself. The frame parameter is therefore n plus MainGame.logoColorBase.
     */
    private int seed = 0x3210;

    /**
     * The game is stored in a static field, so the static loading methods reach the most recently
     * constructed instance.
     */
    public LoadingScreen(MainGame gameStateP) {
        gameState = gameStateP;
    }

    /**
     * 读取加载界面资源
     */
    public final void loadSceneImages() {
        // Only scene 5 loads resources here; any other scene loads nothing.
        switch (MainGame.scene) {
            case 5:
                frame = 0;
                // Phase 1 sends render straight to the progress bar once the blank frames are
                // over, skipping the logo animation.
                phase = 1;
                try {
                    // Any failure while building the sheet is ignored, and the scene still
                    // proceeds.
                    soundRes = new SpriteSheet("load", 8, 5);
                    soundRes.closeStream();
                } catch (Exception e) {
                }
                frame = -2;
                // Starting at -1 makes progress pass through -1, 4, 9, 14 and so on. -1 is odd
                // with loadDone true, so it advances freely. 4 calls startLoad(4), 9 waits for
                // stopLoad, and 14 starts the next step, so the step indices are 4, 14, 24 and
                // onward.
                progress = -1;
                break;
            default:
                break;
        }
    }

    public final void render() {
        switch (MainGame.scene) {
            case 1:
                // 方块过场
                LoadingScreen l = this;
                GameCanvas.fillScreen(0xffffff);
                GameCanvas.graphics.setColor(0);
                // 仍为1表示已没有方块可画, 过场结束
                int hit = 1;
                for (int x = 0; x < 9; x++) {
                    for (int y = 0; y < 11; y++) {
                        // Each block's size falls by one per phase step, beginning where x+y is
                        // smallest, so the wipe runs diagonally from the top-left. w and h are
                        // clamped to a full 30x32 cell. For example, block (8,10) has w = 51 -
                        // phase, so it is skipped from phase 52 on, which is the first phase that
                        // draws nothing.
                        int w = x + y + 33 - l.phase;
                        int h = x + y + 35 - l.phase;
                        if (w < 0 || h < 0) {
                            continue;
                        }
                        if (w > 30) {
                            w = 30;
                        }
                        if (h > 32) {
                            h = 32;
                        }
                        // Offsetting by half the lost size keeps each shrinking block centred in
                        // its 30-by-32 cell.
                        GameCanvas.graphics.fillRect((x * 30) + ((30 - w) >> 1), (y << 5) + ((32 - h) >> 1), w,
                                h);
                        hit = 0;
                    }
                }
                l.phase++;
                // Any drawn block clears hit, even a zero-width one, so the scene change waits
                // until every block has a negative size.
                if (hit != 0) {
                    MainGame.requestSceneIndex(0);
                }
                return;
            case 4:
                // 询问是否开启声音
                Graphics g = GameCanvas.graphics;
                l = this;
                GameCanvas.fillScreen(0);
                // -7 turns sound off, and -6, -5, 53 and 103 turn it on; both paths request scene
                // 0. The prompt is still drawn for this frame.
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                        MainGame.setSoundLevel(0, false);
                        MainGame.requestSceneIndex(0);
                        break;
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        MainGame.soundSwitch = 1;
                        MainGame.setSoundLevel(1, true);
                        MainGame.requestSceneIndex(0);
                }
                // The prompt picture is loaded on the first frame and reused until release clears
                // it. The sheet is released right after image 7 is taken from it.
                if (l.soundPic == null) {
                    try {
                        SpriteSheet sprite = new SpriteSheet("load", 8, 0);
                        sprite.closeStream();
                        l.soundPic = sprite.getImage(7);
                        sprite.release();
                        System.gc();
                    } catch (Exception e) {
                        ("err @ create sound pic : " + e.getMessage()).toString();
                    }
                }
                // Anchor 33 is HCENTER|BOTTOM, so the picture sits just above the screen centre
                // and the question text starts below it at y 165.
                g.drawImage(l.soundPic, 120, 160, 33);
                g.setColor(0xffffff);
                g.drawString("开启声音？", 120, 160 + 5, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString("是", 0, 317, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", 240, 317, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 5:
                // 加载界面
                g = GameCanvas.graphics;
                l = this;
                GameCanvas.fillScreen(0);
                // Negative frame values produce black frames while counting up to 0.
                if (l.frame < 0) {
                    l.frame++;
                    break;
                }
                if (l.phase == 0) {
                    GameCanvas.fillScreen(0);
                    // 逐块拼出图案
                    if (l.frame < 22) {
                        int i = 0;
                        while (i < 4) {
                            if (((l.loadingPic[l.frame / 3] >> i) & 1) != 0) {
                                soundRes.getFrame((l.loadingPic[l.frame / 3] >> i + 4) & 1,
                                        (byte) (((l.seed >> ((((l.loadingPic[l.frame / 3] >> 12 + (i << 1)) & 3) << 2)) & 15) + MainGame.logoColorBase)));
                                int p = (((l.loadingPic[l.frame / 3] >> i + 8) & 1) == 0 ? l.colorsA[i]
                                        : l.colorsB[i]);
                                // x is 58 plus the low half of the packed coordinate; y is built
                                // from the high half on a base of 82.
                                g.drawImage(soundRes.image, 58 + (p & 0xffff),
                                        82 + (p >> 16) & 0xffff, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            i++;
                        }
                    } else {
                        // 画主体
                        soundRes.getImage(2);
                        g.drawImage(soundRes.image, 58 + (l.offsets[0] & 0xffff),
                                82 + (l.offsets[0] >> 16 & 0xffff), Graphics.HCENTER | Graphics.VCENTER);
                        // At frame 22 the screen is filled white over the image just drawn, giving
                        // a one-frame flash.
                        if (l.frame <= 22) {
                            GameCanvas.fillScreen(0xffffff);
                        }
                        if (l.frame > 22) {
                            // Even frame/3 picks image 5 and odd picks image 6, so they swap every
                            // three frames. For example, frames 24 to 26 give image 5 (24/3 = 8),
                            // and frames 27 to 29 give image 6.
                            int i = l.frame / 3 % 2 == 0 ? 5 : 6;
                            soundRes.getImage(i);
                            g.drawImage(soundRes.image, 58 + (l.offsets[i - 2] & 0xffff),
                                    82 + (l.offsets[i - 2] >> 16 & 0xffff), Graphics.HCENTER
                                    | Graphics.VCENTER);
                            soundRes.getImage(3);
                            g.drawImage(soundRes.image, 58 + (l.offsets[1] & 0xffff),
                                    82 + (l.offsets[1] >> 16 & 0xffff), Graphics.HCENTER | Graphics.VCENTER);
                            soundRes.getImage(4);
                            g.drawImage(soundRes.image, 58 + (l.offsets[2] & 0xffff),
                                    82 + (l.offsets[2] >> 16 & 0xffff), Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    l.frame++;
                    // After frame 36 the animation hands over to the progress bar.
                    if (l.frame > 36) {
                        l.frame = 0;
                        l.phase = 1;
                    }
                } else {
                    // 进度条
                    GameCanvas.graphics.setColor(0x092329);
                    GameCanvas.graphics.fillRect(70, 216, 100, 4);
                    GameCanvas.graphics.setColor(0x044B74);
                    GameCanvas.graphics.drawRect(69, 215, 102, 6);
                    GameCanvas.graphics.setColor(0x2EC9C2);
                    // progress is clamped to 1..100 for drawing, so the -1 start shows a 1-pixel
                    // bar and values from 100 to 124 show it full.
                    int p = progress > 0 ? progress : 1;
                    p = p > 100 ? 100 : p;
                    GameCanvas.graphics.fillRect(70, 216, 100 * p / 100, 5);
                    GameCanvas.graphics.setColor(0x13808D);
                    GameCanvas.graphics.fillRect(70, 219, 100 * p / 100, 2);
                    updateProgress();
                }
                // tick is static, so the dot count carries on across screens; tick%3 of 0, 1 or 2
                // gives one, two or three dots.
                tick++;
                // 文字
                g.setColor(0xffffff);
                g.drawString("载入中" + (tick % 3 == 0 ? "." : tick % 3 == 1 ? ".." : "..."), 84, 160,
                        Graphics.TOP | Graphics.LEFT);
                return;
            default:
                break;
        }
    }

    /**
     * 释放过渡画面
     */
    public final void release() {
        // Keys on the scene being left, so it must run after MainGame.lastScene is set. The
        // scene-5 case expects loadSceneImages to have filled soundRes.
        switch (MainGame.lastScene) {
            case 4:
                soundPic = null;
                break;
            case 5:
                soundRes.release();
                soundRes = null;
                System.gc();
                return;
            default:
                break;
        }
    }

    /**
     * Paints a full 240x320 black pause screen, with a centred message and a resume label at the
     * bottom-left.
     */
    public static void drawPaused() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawString("游戏暂停中...", 120, 160 - GameCanvas.fontHeight / 2, Graphics.TOP
                | Graphics.HCENTER);
        GameCanvas.graphics.setColor(0xffffff);
        GameCanvas.graphics.drawString("继续游戏", 6, 298, Graphics.TOP | Graphics.LEFT);
    }

    private static int loadIndex = 0;
    /**
     * False from startLoad until stopLoad. While it is false, updateProgress holds progress at its
     * odd value.
     */
    private static boolean loadDone = true;
    private static CleanupTask loader;

    /** 载入进度 */
    private static int progress = 0;

    private static MainGame gameState;
    private static SpriteSheet soundRes;

    /**
     * 开线程读取
     *
     * @param index 载入序号
     */
    private static synchronized void startLoad(int index) {
        // Both methods lock the class, and the flag is cleared before the thread starts, so a
        // stopLoad from that thread always lands after this reset.
        loadIndex = index;
        loadDone = false;
        loader = new CleanupTask();
        new Thread(loader).start();
    }

    /**
     * 停止读取
     */
    public static synchronized void stopLoad() {
        // Marks the current step done so updateProgress may move past its odd value; loadIndex -1
        // clears the step.
        loadDone = true;
        loadIndex = -1;
        loader = null;
    }

    /**
     * 在读取线程中执行一步载入
     */
    public static final synchronized void runPendingLoad() {
        // After loading finishes, loadState is -100, so a late call skips loadStep. Exceptions
        // from loadStep are swallowed, so the calling thread keeps running.
        if (loadState < -1) {
            return;
        }
        try {
            gameState.loadStep(loadIndex);
        } catch (Exception e) {
            ("loading err in loadByThread!!!" + e.getMessage()).toString();
        }
    }

    /**
     * 刷进度
     */
    private static void updateProgress() {
        // Both the start/wait check and the +5 step run only on even sceneTicks, so progress moves
        // at most 5 every two ticks.
        if (MainGame.sceneTick % 2 == 0) {
            try {
                if (progress % 2 == 0) {
                    startLoad(progress);
                } else if (!loadDone) {
                    return;
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Finishing sets loadState to -100, which makes any later runPendingLoad call return at
        // once.
        if (progress >= 120) {
            // 载入完成
            MainGame.requestSceneIndex(0);
            loadState = -100;
        }
        if (MainGame.sceneTick % 2 == 0) {
            progress += 5;
        }
    }

    /**
     * 进入加载
     */
    public static void enterLoading() {
        // Blanks the screen, requests scene 5 and sets loadState to -1 so that runPendingLoad will
        // perform steps.
        try {
            GameCanvas.fillScreen(0);
            MainGame.requestSceneIndex(5);
            loadState = -1;
        } catch (Exception e) {
            ("Loading Err @ " + loadState).toString();
        }
    }
}
