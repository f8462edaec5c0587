/*
 * Shows the opening logo sequence on its own thread before the game starts. run keeps the logo up
 * for 2 seconds, then repaints every 200 ms until keyPressed answers the sound question. It then
 * steps sceneIndex through sceneTable, sleeping each row's delay while paint draws up to three
 * images per row. hideNotify sets a static pause flag that paint, keyPressed and the run loop all
 * check. When the rows run out or the thread throws, run frees the images and calls STA.startGame.
 */
package app.game.ui;

import app.support.GameCanvas;
import app.support.SoundPlayer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo画面
 */
public final class SplashCanvas extends Canvas implements Runnable {

    /** 重绘宽度和高度 */
    private int width, height;
    /** midlet */
    private STA midlet;

    /** 是否询问音效 */
    private static boolean askingSound = true;

    /** 是否有声音 */
    private static final boolean soundEnabled = true;

    /** Splash 动画是否进行中 */
    public static boolean running = true;

    /**
     * Cleared by run after the 2-second logo; paint checks it before the sound question.
     */
    private static boolean showSplash = true;

    /**
     * logoImage is shown alone during the first 2 seconds and again behind soundAskImage, which is
     * anchored to the bottom-left during the sound question.
     */
    private Image logoImage, soundAskImage; //logo图片
    // 左右软键
    private int leftKey = -6;
    private int rightKey = -7;
    //线程
    private volatile Thread thread;
    //上次记录
    private long lastFrameTime = 0;
    /**
     * Minimum gap between frames: run tops up its sleep to reach it, and most rows use it as their
     * own delay.
     */
    private static int frameDelay = 70;
    /**
     * Two variant pictures for image 5, chosen in paint by the column's parameter.
     */
    private Image logo51 = null, logo52 = null;
    //声音剪辑
    private SoundPlayer sndClip;
    /**
     * Horizontal centres of the three columns drawn by paint.
     */
    private int columnX[] = new int[]{
        69, 121, 173
    };
    //图片数组
    private Image[] logoImages;
    /**
     * Static row index into sceneTable. run plays the clip only while it is 0 and stops the
     * animation once it reaches the table length of 34 rows.
     */
    private static int sceneIndex; //记录场景索引
    /**
     * Values used as per-column parameters in sceneTable rows; paint reads a parameter only when
     * the column's image is 5.
     */
    private int offsets[] = new int[]{
        16, 14, 5, 1, -3, -2, 2
    };

    /**
     * 构造方法
     *
     * @param midlet 主程序
     */
    public SplashCanvas(STA midlet) {
        int soundAskMargin = 16;
        int soundAskGap = 12;
        int logoMargin = 2;
        int logoFlash1 = -8;
        int logoFlash2 = -12;
        // Every drawing uses the fixed 240x320 size set here rather than the size the canvas
        // reports.
        setFullScreenMode(true);
        this.midlet = midlet;
        width = 240;
        height = 320;
        //设置图片
        loadImages();
        //设置声音
        if (soundEnabled) {
            // A failed clip load is only logged, and the sequence still runs.
            try {
                sndClip = new SoundPlayer("sndgj");
            } catch (Exception e) {
                System.out.println("load sndgj error.");
            }
        }
        // The canvas makes itself current and starts its thread here, so run begins before the
        // constructor returns.
        Display.getDisplay(this.midlet).setCurrent(this);
        thread = new Thread(this);
        thread.start();
        getWidth();
        getHeight();
    }

    /**
     * 5号图片各帧的参数值
     */
    private int[] spriteIds = new int[]{
        18, 15, -2, 0
    };
    /**
     * 动画帧表: 三列各一对(图片索引, 参数), 第7项为帧延时
     */
    private int sceneTable[][] = new int[][]{
        /* S0*/new int[]{
            2, offsets[6], 0, offsets[6], 1, offsets[6], 500
        },
        /* S1*/new int[]{
            2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay
        },
        /* S2*/new int[]{
            2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay
        },
        /* S3*/new int[]{
            2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2
        },
        /* S4*/new int[]{
            -1, spriteIds[0], -1, spriteIds[0], -1, spriteIds[0], frameDelay
        },
        /* S5*/new int[]{
            -1, spriteIds[0], 5, spriteIds[0], -1, spriteIds[0], frameDelay
        },
        /* S6*/new int[]{
            -1, spriteIds[0], 5, spriteIds[1], -1, spriteIds[0], frameDelay
        },
        /* S7*/new int[]{
            -1, spriteIds[0], 5, spriteIds[2], -1, spriteIds[0], frameDelay
        },
        /* S8*/new int[]{
            -1, spriteIds[0], 5, spriteIds[3], -1, spriteIds[0], frameDelay
        },
        /* S9*/new int[]{
            -1, spriteIds[0], 5, spriteIds[0], -1, spriteIds[0], frameDelay
        },
        /* S10*/new int[]{
            -1, spriteIds[0], 5, spriteIds[1], 5, spriteIds[0], frameDelay, 1
        },
        /* S11*/new int[]{
            -1, spriteIds[0], 5, spriteIds[2], 5, spriteIds[1], frameDelay
        },
        /* S12*/new int[]{
            5, spriteIds[0], 5, spriteIds[3], 5, spriteIds[2], frameDelay
        },
        /* S13*/new int[]{
            5, spriteIds[1], 5, spriteIds[0], 5, spriteIds[3], frameDelay
        },
        /* S14*/new int[]{
            5, spriteIds[2], 5, spriteIds[1], 5, spriteIds[0], frameDelay
        },
        /* S15*/new int[]{
            5, spriteIds[3], 5, spriteIds[2], 5, spriteIds[1], frameDelay
        },
        /* S16*/new int[]{
            5, spriteIds[0], 5, spriteIds[3], 5, spriteIds[2], frameDelay
        },
        /* S17*/new int[]{
            5, spriteIds[1], 5, spriteIds[0], 5, spriteIds[3], frameDelay
        },
        /* S18*/new int[]{
            5, spriteIds[2], 2, offsets[0], 5, spriteIds[0], frameDelay
        },
        /* S19*/new int[]{
            5, spriteIds[3], 2, offsets[1], 5, spriteIds[1], frameDelay
        },
        /* S20*/new int[]{
            5, spriteIds[0], 2, offsets[2], 5, spriteIds[2], frameDelay
        },
        /* S21*/new int[]{
            5, spriteIds[1], 2, offsets[3], 5, spriteIds[3], frameDelay
        },
        /* S22*/new int[]{
            5, spriteIds[2], 2, offsets[4], 5, spriteIds[0], frameDelay
        },
        /* S23*/new int[]{
            5, spriteIds[3], 2, offsets[5], 5, spriteIds[1], frameDelay
        },
        /* S24*/new int[]{
            3, offsets[0], 2, offsets[6], 5, spriteIds[2], frameDelay
        },
        /* S25*/new int[]{
            3, offsets[1], 2, offsets[6], 5, spriteIds[3], frameDelay
        },
        /* S26*/new int[]{
            3, offsets[2], 2, offsets[6], 5, spriteIds[0], frameDelay
        },
        /* S27*/new int[]{
            3, offsets[3], 2, offsets[6], 5, spriteIds[1], frameDelay
        },
        /* S28*/new int[]{
            3, offsets[4], 2, offsets[6], 5, spriteIds[2], frameDelay
        },
        /* S29*/new int[]{
            3, offsets[5], 2, offsets[6], 5, spriteIds[3], frameDelay
        },
        /* S30*/new int[]{
            4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay
        },
        /* S31*/new int[]{
            4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay
        },
        /* S32*/new int[]{
            4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay
        },
        /* S33*/new int[]{
            4, offsets[6], 2, offsets[6], 3, offsets[6], 1000
        }
    };

    /**
     * Pause takes precedence: only the left soft key resumes, and nothing else is handled. During
     * the sound question, left sets volume 80 and right sets volume 0; any other key is ignored.
     */
    public final void keyPressed(int key) {
        if (paused) {
            if (key == leftKey) {
                paused = false;
            }
            return;
        }
        if (askingSound) {
            if (key == leftKey) {
                GameCanvas.volume = 80;
                running = true;
                askingSound = false;
            } else if (key == rightKey) {
                GameCanvas.volume = 0;
                running = true;
                askingSound = false;
            }
        }
    }

    public final void keyReleased(int key) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Picks one state in order: paused, initial logo, sound question, animation row, and otherwise
     * a blank black screen.
     */
    public final void paint(Graphics g) {
        if (paused) {
            g.setFont(GameCanvas.font);
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xFFFFFF);
            g.drawString("游戏暂停中...", width >> 1, (height >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString("继续游戏", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        g.setClip(0, 0, width, height);
        if (showSplash) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (askingSound) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(soundAskImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        if (running) {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            //draw background
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(bgImage, 0, 0, 0);
            //draw sprite : contain three column
            for (int i = 0; i < 3; i++) {
                // For column i, entries 2i and 2i+1 hold the image index and its parameter; -1
                // leaves the column empty for this row.
                if (sceneTable[sceneIndex][i << 1] == -1) {
                    continue;
                }
                int locateX = columnX[i];
                // Images 3 and 4 are pinned to the left and right column positions, whichever
                // column they occupy.
                if (sceneTable[sceneIndex][i << 1] == 3) {
                    locateX = columnX[0];
                } else if (sceneTable[sceneIndex][i << 1] == 4) {
                    locateX = columnX[2];
                }
                // For image 5 the parameter picks the picture: 18 draws logo51, 15 draws
                // logoImages[5], -2 draws logo52 one pixel lower, and 0 draws nothing. gs shifts
                // logo51 and logo52 one pixel left in the middle and right columns. For example,
                // row S12 draws logo51 at x 69, nothing at 121, and logo52 at x 172, y 155.
                if (sceneTable[sceneIndex][i << 1] == 5) {
                    int gs[] = new int[]{
                        0, -1, -1
                    };
                    if (sceneTable[sceneIndex][(i << 1) + 1] == spriteIds[0]) {
                        g.drawImage(logo51, locateX + gs[i], 154, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (sceneTable[sceneIndex][(i << 1) + 1] == spriteIds[1]) {
                        g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], locateX, 154,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else if (sceneTable[sceneIndex][(i << 1) + 1] == spriteIds[2]) {
                        g.drawImage(logo52, locateX + gs[i], 154 + 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    g.drawImage(logoImages[sceneTable[sceneIndex][i << 1]], locateX, 154, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
            }
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    /**
     * 同步关闭线程
     */
    private synchronized void stopThread() {
        // Clears the thread reference under the canvas's lock.
        if (thread != null) {
            thread = null;
        }
    }

    public final void run() {
        try {
            if (showSplash) {
                repaint();
                Thread.sleep(2000L);
                showSplash = false;
            }
            // Polls every 200 ms until keyPressed clears askingSound.
            while (askingSound) {
                repaint();
                Thread.sleep(200L);
            }
            while (running) {
                // While paused, the row does not advance, so the animation resumes at the same
                // row.
                if (!paused) {
                    // 首帧播放声音
                    if (sceneIndex == 0 && soundEnabled) {
                        GameCanvas.playMusicWithLoop(sndClip, false);
                    }
                    repaint();
                    // Element 6 of each row is its delay: 500 ms for the first row, 1000 ms for
                    // the last, and frameDelay otherwise.
                    Thread.sleep(sceneTable[sceneIndex][6]);
                    sceneIndex++;
                    // tempTime includes the sleep above, so this extra sleep only covers a case
                    // where less than frameDelay has passed since the last frame.
                    if (lastFrameTime != 0) {
                        long tempTime = System.currentTimeMillis() - lastFrameTime;
                        if (tempTime < frameDelay) {
                            Thread.sleep(frameDelay - tempTime);
                        }
                    }
                    lastFrameTime = System.currentTimeMillis();
                    // After the 34th row, running turns false, which also makes STA.startApp go to
                    // the game.
                    if (sceneIndex >= sceneTable.length) {
                        running = false;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally block runs on a normal end and on any exception, so the splash resources
            // are freed and the game is started in both cases.
            stopThread();
            releaseImages();
            System.out.println("sound : " + GameCanvas.volume);
            midlet.startGame();
        }
    }
    /** background image */
    private Image bgImage = null;

    /**
     * load images
     */
    private void loadImages() {
        try {
            // All images come from the /logo resources. A failure stops loading at that point and
            // is only logged, leaving the later images null.
            logoImage = Image.createImage("/logo/gameLogo.png");
            soundAskImage = Image.createImage("/logo/soundAsk.png");
            bgImage = Image.createImage("/logo/bg.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/logo/logo" + i + ".png");
            }
            logo51 = Image.createImage("/logo/logo51.png");
            logo52 = Image.createImage("/logo/logo52.png");
        } catch (Exception e) {
            System.out.println("load g+ image error.");
        }
    }

    /**
     * release images and it's mem
     */
    private void releaseImages() {
        logoImage = null;
        soundAskImage = null;
        bgImage = null;
        // Expects logoImages to exist, which needs loadImages to have got past allocating the
        // six-entry array.
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = null;
        }
        logoImages = null;
        logo51 = null;
        logo52 = null;
        // Music is stopped before the clip reference is dropped.
        GameCanvas.stopMusic();
        sndClip = null;
    }
    /** 是否暂停 */
    private static boolean paused;

    /**
     * Sets the static pause flag, which paint, keyPressed and the run loop read; STA.pauseApp also
     * calls this during the splash.
     */
    public final void hideNotify() {
        paused = true;
    }
}
