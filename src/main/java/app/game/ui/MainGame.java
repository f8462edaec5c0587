/*
 * Runs the top-level loop over scenes. requestSceneIndex only records a pending scene;
 * changeScene, called once per frame, commits it, swaps the loading screen's images and does
 * per-scene setup. render then hands the frame to the title, help, settings, save-slot or in-game
 * handler for the current scene number. Every field is static and shared with GameScreen and the
 * script interpreter: script registers 1 to 3 hold the current map and an entry flag, and a single
 * dialog box is opened, drawn and closed here for whichever screen asked for it. Dungeon maps are
 * laid out as a random chain of rooms on a 4×4 grid, entered through enterMap and crossed through
 * placeTile.
 */
package app.game.ui;

import app.game.Balance;
import app.game.Effect;
import app.game.ItemBag;
import app.game.Camera;
import app.game.TechTree;
import app.game.Troop;
import app.image.ImageTools;
import app.scene.Sprite2;
import app.scene.TileMap;
import app.sprite.SpriteSheet;
import app.support.GameCanvas;
import app.support.OrderClient;
import app.support.SoundPlayer;
import app.support.TextFile;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import script.ScriptInterpreter;

/**
 * 游戏主流程：场景切换、标题菜单、设置、存档读档、对话框、声音、地牢房间
 */
public final class MainGame {

    /**
     * 配色方案（SpriteSheet 按方案号给图片换色）
     */
    public static final class ColorScheme {
        // 0: 颜色 0 换成 color; 1: fromColor 换成 toColor; 2: 整体染成 color
        public int type;
        public int color;
        public int fromColor;
        public int toColor;
    }

    /**
     * 当前场景: 0 标题 1 方块过场 2 结局后重载 3 帮助 4 询问声音 5 载入 6 游戏中 9 设置 14 存档 15 读档 16 关于
     */
    public static int scene = -1;
    /**
     * Settings returns to this scene when it closes, so it records whoever opened settings.
     */
    public static int lastScene = -1;
    public static int sceneTick;
    /**
     * A value of -1 means no change is pending, since changeScene acts only on values of 0 or
     * more.
     */
    private static int nextScene = -1;

    private static LoadingScreen loading;
    private static GameScreen screen;

    // 标题菜单
    private static final String[] titleItems = {"开始游戏", "继续游戏", "游戏设置", "游戏帮助", "关于游戏", "激活游戏", "退出游戏"};
    /** 激活订单: 发出后在标题画面显示计费平台的回复 */
    private static OrderClient order;
    /**
     * Nothing resets the title cursor, so it keeps its place across visits to the title.
     */
    private static int menuIndex;
    // 设置、存档画面的光标
    private static int cursor;

    // 声音: 音乐 0 标题 1 剧情 2 村庄 3 野外 4 首领, 7 以上为音效; 文件为 "/snd" + 编号 + ".b"
    public static boolean forceMusic;
    /**
     * While this holds an effect id and effectFrames is 32 or less, updateSceneMusic leaves the
     * background music alone.
     */
    public static int effectId = -1;
    /**
     * This counts frames since the last effect started. Setting it to 33 makes the next
     * updateSceneMusic run at once.
     */
    public static int effectFrames;
    // 声音开关: 1 开 0 关
    public static int soundSwitch;
    // 音量 1~5
    private static int volumeLevel = 4;
    /**
     * This is the track forced by playOwnMusic; -1 lets updateSceneMusic choose the track by scene
     * and map.
     */
    private static int musicId = -1;
    /**
     * This is the track currently playing, or -1 after an effect or a stop, which makes the next
     * updateSceneMusic start music again.
     */
    private static int playingId = -1;

    // 文字
    public static TextFile storyText;
    public static TextFile operationText;
    private static TextFile helpText;
    public static String[] menuNames;
    public static String[] textLines = new String[0];
    /**
     * This is the first visible index into textLines; the help and about screens show 12 lines at
     * a time.
     */
    public static int scrollOffset;
    public static int helpCategory;

    // 图片
    public static SpriteSheet fpSprites;
    public static SpriteSheet espSprites;
    public static SpriteSheet iconSprites;
    public static SpriteSheet hfSprites;
    public static SpriteSheet hdSprites;
    public static SpriteSheet otherSprites;
    public static SpriteSheet effectSprites;
    public static SpriteSheet titleSprites;
    public static SpriteSheet textSprites;
    public static SpriteSheet dialogSprites;
    public static SpriteSheet sayingSprites;
    public static ColorScheme[] colorSchemes;
    public static int logoColorBase;
    public static Image logoImage;
    public static Image shadowImage;
    // 为 true 时不画地图，只显示标志
    public static boolean skipCleanup;
    /**
     * Colours come in pairs per style: background at style * 2 and fill at style * 2 + 1.
     */
    private static final int[] barColors = {0x092329, 0x2EC9C2, 0x092329, 0x2EC9C2, 0x3A0808, 0xF03010};

    // 对话框: dialogY 为中心, dialogHeight 为半高, dialogButtons 为按钮 (0 无 1 确定 2 是否)
    public static int dialogX;
    public static int dialogY;
    public static int dialogHeight;
    public static int dialogButtons;
    public static int dialogChoice;
    private static String[] dialogLines;
    private static int dialogStep;
    private static int dialogTimer;
    private static boolean dialogAuto;

    // 地牢: 4×4 格子上的 mapSize 个房间, 最后一个为首领房间, 下标 mapSize 为支路房间
    public static int mapSize = 5;
    /**
     * This is an index into mapPath for the current room, not a grid position.
     */
    public static int mapCursor;
    /**
     * Each entry holds a grid position 0 to 15 (row * 4 + column). The length of 6 is mapSize + 1
     * for the default of five path rooms plus one side room.
     */
    public static byte[] mapPath = new byte[6];
    // 0 未到 1 到过 2 已清
    public static byte[] mapState = new byte[6];
    // 每房间两个采集点, 各 2 位: 0 无 1 挖药 2 采摘 3 伐木
    public static byte[] mapLinks = new byte[6];
    // 四个方向 (下 上 右 左) 是否有门
    public static boolean[] mapExits = new boolean[4];

    // 上一帧的时间, 恢复时扣除暂停的时间
    private static long frameTime;

    static {
        // All 85 schemes default to type 1 with both colours 0; only the entries set below carry
        // real colours.
        colorSchemes = new ColorScheme[85];
        for (int i = 0; i < colorSchemes.length; i++) {
            colorSchemes[i] = new ColorScheme();
            colorSchemes[i].type = 1;
        }
        // 闪白
        colorSchemes[0].type = 2;
        colorSchemes[0].color = 0xffffff;
        // 变化的数值
        colorSchemes[19].fromColor = 0xffffff;
        colorSchemes[19].toColor = 0x00ff00;
        // 选中的菜单项
        colorSchemes[20].type = 2;
        colorSchemes[20].color = 0xffff00;
        // 金币
        colorSchemes[30].fromColor = 0xffffff;
        colorSchemes[30].toColor = 0xffd700;
        // 灰色数字
        colorSchemes[68].fromColor = 0xffffff;
        colorSchemes[68].toColor = 0x999999;
        // 载入画面标志用的 16 种颜色
        logoColorBase = 69;
        // Schemes 69 to 84 fill the rest of the array as solid fills, each one 0x0a0a00 past the
        // previous.
        for (int i = 0; i < 16; i++) {
            colorSchemes[logoColorBase + i].type = 2;
            colorSchemes[logoColorBase + i].color = 0x2EC9C2 + i * 0x0a0a00;
        }
    }

    public MainGame(GameCanvas canvas) {
        loading = new LoadingScreen(this);
        // At start the sound switch follows whatever volume GameCanvas holds.
        soundSwitch = GameCanvas.volume == 0 ? 0 : 1;
    }

    /***********************************************************************************************
     * 场景
     **********************************************************************************************/

    public static void requestSceneIndex(int index) {
        // Only the last request in a frame survives, and it takes effect at the next changeScene.
        nextScene = index;
    }

    /**
     * 切换到请求的场景（每帧在读键之前调用）
     */
    public final void changeScene() {
        // lastScene is saved before scene is overwritten. nextScene is cleared before setup, so a
        // request made during setup (case 2 asks for scene 1) is committed on the following frame
        // instead of being lost.
        if (nextScene >= 0) {
            lastScene = scene;
            scene = nextScene;
            nextScene = -1;
            sceneTick = 0;
            // Images of the previous scene are released before setup, and the new scene's images
            // are loaded after it.
            loading.release();
            switch (scene) {
                case 0:
                    loadTitle();
                    break;
                case 2:
                    // 结局之后: 重新载入图片, 过场回到标题
                    loadAllSprites();
                    requestSceneIndex(1);
                    break;
                case 3:
                    helpCategory = 0;
                    scrollOffset = 0;
                    buildHelpText();
                    break;
                case 16:
                    scrollOffset = 0;
                    textLines = GameScreen.wrapText(helpText.getLine(menuNames.length << 1), '|', 190);
                    break;
                case 9:
                case 14:
                case 15:
                    cursor = 0;
                    break;
                default:
                    break;
            }
            loading.loadSceneImages();
        }
        // enterScene runs on every in-game frame, not only when the scene changes.
        if (scene == 6) {
            screen.enterScene();
        }
    }

    /**
     * 当前场景的按键、逻辑与绘制
     */
    public final void render(Graphics g) {
        sceneTick++;
        // Stored on every frame so onResume can measure how long the game was paused.
        frameTime = System.currentTimeMillis();
        switch (scene) {
            case 1:
            case 4:
            case 5:
                loading.render();
                return;
            case 0:
                runTitle(g);
                break;
            case 2:
                GameCanvas.fillScreen(0);
                return;
            case 3:
            case 16:
                runHelp(g);
                break;
            case 6:
                screen.handleScene();
                // If handleScene requested a new scene, the rest of the frame is skipped so
                // changeScene sets that scene up before it is drawn.
                if (nextScene < 0) {
                    screen.tickSubMenu();
                    screen.update();
                    // 主角倒下 (状态 3) 的动画放完后回村复活: 体力回满, 村里的 update 提示经验损失
                    if (GameScreen.player.state == 3 && GameScreen.player.walkTimer == 6) {
                        GameScreen.backgroundSet = true;
                        GameScreen.player.setState((byte) 0);
                        GameScreen.player.health = Balance.getHitPoints(GameScreen.player);
                        // The player returns to the village at (500, 275) facing 2, and the
                        // village entry script runs.
                        enterMap(0, 500, 275, (byte) 2, true);
                    }
                    screen.updateScene();
                    screen.paint(g);
                }
                return;
            case 9:
                runSettings(g);
                return;
            case 14:
            case 15:
                runSlots(g);
                return;
            default:
                return;
        }
        // 标题、帮助画面的音乐
        if (effectFrames <= 32) {
            effectFrames++;
        }
        updateSceneMusic();
    }

    /**
     * 从暂停恢复: 暂停的时间不计入游戏时间
     */
    public final void onResume() {
        if (screen != null) {
            // The gap since the last rendered frame is treated as pause time and added as an
            // offset, so it does not count as play time.
            GameScreen.addTimeOffset(System.currentTimeMillis() - frameTime);
        }
    }

    /**
     * 从暂停恢复时音乐已停止, 重新播放
     */
    public static void restartMusic() {
        playingId = -1;
        // playingId -1 and effectFrames 33 together make the next updateSceneMusic replay the
        // scene's track.
        effectFrames = 33;
    }

    /**
     * 载入画面每一步读取的资源
     */
    public final void loadStep(int progress) {
        // Progress 0 to 9 selects stage 0, 10 to 19 stage 1, and so on; 40 to 49 load the title,
        // and 50 or more do nothing.
        switch (progress / 10) {
            case 0:
                ScriptInterpreter.initBuffers();
                GameCanvas.loadRecord();
                break;
            case 1:
                loadAllSprites();
                break;
            case 2:
                loadIntroText();
                try {
                    helpText = new TextFile(textSprites.openStream(2));
                    textSprites.closeStream();
                } catch (Exception e) {
                }
                // 帮助: 前一半为分类名, 后一半为各分类正文, 最后一行为关于
                menuNames = new String[(helpText.lineCount - 1) / 2];
                for (int i = 0; i < menuNames.length; i++) {
                    menuNames[i] = helpText.getLine(i);
                }
                break;
            case 3:
                try {
                    TileMap.openResources();
                } catch (Exception e) {
                }
                break;
            case 4:
                loadTitle();
                break;
            default:
                break;
        }
    }

    /**
     * 回到标题
     */
    public static void returnToMenu() {
        requestSceneIndex(1);
    }

    /***********************************************************************************************
     * 标题、帮助、设置、存档
     **********************************************************************************************/

    private void runTitle(Graphics g) {
        GameCanvas.fillScreen(0xf1edc8);
        // Anchor 3 centres the logo both ways; anchor 17 below centres each item horizontally with
        // y as its top.
        g.drawImage(titleSprites.getImage(23), 120, 100, 3);
        for (int i = 0; i < titleItems.length; i++) {
            GameScreen.drawOutlinedText(g, titleItems[i], 120, 170 + i * 22, 17, i == menuIndex ? 16777215 : 5105387, 0, (byte) 3);
        }
        GameScreen.drawSelector(4, 317, 36);
        if (order != null) {
            String[] lines = GameScreen.wrapText(order.getResultMessage() == null || order.getResultMessage().length() == 0 ? "正在连接计费平台..." : order.getResultMessage(), '|', 220);
            for (int i = 0; i < lines.length; i++) {
                GameScreen.drawOutlinedText(g, lines[i], 120, 10 + i * 18, 17, 16777215, 0, (byte) 3);
            }
        }
        // Each action accepts a negative device key code, the digit key, and the letter keyChar
        // maps to the same digit: t for 2, b for 8, g for 5.
        switch (identity(GameCanvas.heldKey)) {
            case -1:
            case 50:
            case 116:
                menuIndex = GameCanvas.wrapDecrement(menuIndex, titleItems.length, true);
                playSaveSlot(9, true);
                break;
            case -2:
            case 56:
            case 98:
                menuIndex = GameCanvas.wrapIncrement(menuIndex, titleItems.length, true);
                playSaveSlot(9, true);
                break;
            case -5:
            case -6:
            case 53:
            case 103:
                playSaveSlot(10, false);
                switch (menuIndex) {
                    case 0:
                        // 新游戏: 序章之后进入脚本第 74 段
                        prepareGame();
                        // The play timer starts before scene 6 is requested.
                        GameScreen.startTimer();
                        screen.requestScene(30);
                        requestSceneIndex(6);
                        break;
                    case 1:
                        GameScreen.pendingQuest = -1;
                        requestSceneIndex(15);
                        break;
                    case 2:
                        requestSceneIndex(9);
                        break;
                    case 3:
                        requestSceneIndex(3);
                        break;
                    case 4:
                        requestSceneIndex(16);
                        break;
                    case 5:
                        // Each press replaces the order. Until its reply text is non-empty, the
                        // title shows a connecting message at the top.
                        order = new OrderClient();
                        order.clearParams();
                        order.send();
                        break;
                    default:
                        // The only remaining index is the last item, which stops the canvas.
                        GameCanvas.stop();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 建立一局新的游戏状态
     */
    private void prepareGame() {
        ScriptInterpreter.initBuffers();
        TechTree.resetState();
        ItemBag.clear();
        Effect.resetIds();
        if (screen == null) {
            // The first game creates the GameScreen; later games reuse it and only request scene
            // 3. enterScene and exitScene then run that scene at once.
            screen = new GameScreen(this);
        } else {
            screen.requestScene(3);
        }
        // 第 3 场景建立地图、主角与伙伴
        screen.enterScene();
        screen.exitScene();
        screen.openSubMenu(0);
        GameScreen.hoverIndex = -1;
        skipCleanup = false;
    }

    private void runHelp(Graphics g) {
        GameCanvas.fillScreen(0);
        GameScreen.drawPanel(0, 35, 240, 285, -1, true);
        GameScreen.drawOptionList(scene == 16 ? 4 : 3, 8);
        // The scrollbar range is the lines past the first 12 plus one. For example, 20 lines give
        // 9 positions, matching the largest offset of 8 allowed by the scroll limit below.
        GameScreen.drawScrollbar(scrollOffset, 227, 45, 245, textLines.length - 12 < 0 ? 0 : textLines.length - 12 + 1, false);
        int top = 45;
        if (scene == 3) {
            GameScreen.drawOutlinedText(g, menuNames[helpCategory], 120, 45, 17, 16777215, 0, (byte) 3);
            // 每页前两行是空行 (给第 60 场景的裁剪留位): 正文第一行仍在 y 70
            top = 70 - 2 * 19;
        }
        for (int line = scrollOffset; line < scrollOffset + 12 && line < textLines.length; line++) {
            GameScreen.drawRichText(textLines[line], 25, top + 19 * (line - scrollOffset), 13358335, 20, (byte) 2);
        }
        // Scrolling reads GameCanvas.keyCode, while leaving and switching categories read heldKey.
        switch (identity(GameCanvas.keyCode)) {
            case -2:
            case 56:
            case 98:
                if (scrollOffset + 12 < textLines.length) {
                    scrollOffset++;
                }
                break;
            case -1:
            case 50:
            case 116:
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                break;
            default:
                break;
        }
        switch (identity(GameCanvas.heldKey)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                playSaveSlot(10, false);
                requestSceneIndex(0);
                break;
            case -4:
            case 54:
            case 104:
                // Switching categories works only on the help screen, not on the about screen.
                if (scene == 3) {
                    scrollOffset = 0;
                    helpCategory = GameCanvas.wrapIncrement(helpCategory, menuNames.length, true);
                    buildHelpText();
                    playSaveSlot(9, true);
                }
                break;
            case -3:
            case 52:
            case 102:
                if (scene == 3) {
                    scrollOffset = 0;
                    helpCategory = GameCanvas.wrapDecrement(helpCategory, menuNames.length, true);
                    buildHelpText();
                    playSaveSlot(9, true);
                }
                break;
            default:
                break;
        }
    }

    private void runSettings(Graphics g) {
        GameCanvas.fillScreen(0);
        GameScreen.drawPanel(34, 96, 172, 154, -1, true);
        GameScreen.drawOptionList(2, 70);
        GameScreen.drawOutlinedText(g, soundSwitch == 1 ? "声音：开" : "声音：关", 120, 125, 17, cursor == 0 ? 16777215 : 5105387, 0, (byte) 3);
        GameScreen.drawOutlinedText(g, "音量：" + volumeLevel, 120, 155, 17, cursor == 1 ? 16777215 : 5105387, 0, (byte) 3);
        GameScreen.drawOutlinedText(g, "返回", 120, 185, 17, cursor == 2 ? 16777215 : 5105387, 0, (byte) 3);
        int key = identity(GameCanvas.heldKey);
        switch (key) {
            case -1:
            case 50:
            case 116:
                cursor = GameCanvas.wrapDecrement(cursor, 3, true);
                playSaveSlot(9, true);
                break;
            case -2:
            case 56:
            case 98:
                cursor = GameCanvas.wrapIncrement(cursor, 3, true);
                playSaveSlot(9, true);
                break;
            case -3:
            case 52:
            case 102:
            case -4:
            case 54:
            case 104:
            case -5:
            case -6:
            case 53:
            case 103:
                switch (cursor) {
                    case 0:
                        // The switch toggles between 1 and 0, and music starts again right away.
                        soundSwitch = 1 - soundSwitch;
                        setSoundLevel(soundSwitch, true);
                        break;
                    case 1:
                        // Left keys lower the volume to no less than 1; right and confirm keys
                        // raise it to no more than 5. The new volume is applied without restarting
                        // music.
                        if (key == -3 || key == 52 || key == 102) {
                            if (volumeLevel > 1) {
                                volumeLevel--;
                            }
                        } else if (volumeLevel < 5) {
                            volumeLevel++;
                        }
                        setSoundLevel(soundSwitch, false);
                        break;
                    default:
                        playSaveSlot(10, false);
                        requestSceneIndex(lastScene);
                        break;
                }
                break;
            case -7:
                playSaveSlot(10, false);
                requestSceneIndex(lastScene);
                break;
            default:
                break;
        }
    }

    /**
     * 存档 (14) 与读档 (15): 三个记录
     */
    private void runSlots(Graphics g) {
        // Back leads to the running game when pendingQuest is 2, otherwise to the title. Loading
        // from the title sets pendingQuest to -1.
        int back = GameScreen.pendingQuest == 2 ? 6 : 0;
        GameCanvas.fillScreen(0);
        GameScreen.drawPanel(34, 96, 172, 154, -1, true);
        GameScreen.drawOptionList(scene == 14 ? 5 : 6, 70);
        for (int i = 0; i < 3; i++) {
            String text = "记录" + (i + 1) + "  空";
            // A positive packed value for slot i marks that slot as used.
            if (GameCanvas.readPackedInt(38321, i) > 0) {
                GameScreen.loadSlotPlayTime(i);
                // Play time shows as hours:minutes:seconds with two-digit minutes and seconds. For
                // example, 1, 5, 7 shows as "1:05:07".
                text = "记录" + (i + 1) + "  " + GameScreen.iconIds[0] + ":" + (GameScreen.iconIds[1] < 10 ? "0" : "")
                        + GameScreen.iconIds[1] + ":" + (GameScreen.iconIds[2] < 10 ? "0" : "") + GameScreen.iconIds[2];
            }
            if (i == cursor) {
                g.setColor(0x2EC9C2);
                g.drawRect(46, 116 + i * 36, 147, 28);
            }
            GameScreen.drawOutlinedText(g, text, 120, 120 + i * 36, 17, i == cursor ? 16777215 : 5105387, 0, (byte) 3);
        }
        updateDialog();
        // While a dialog is open, only the confirm and back keys work: they close the dialog and
        // leave the screen, and the slot list does not move.
        if (dialogStep > 0) {
            switch (identity(GameCanvas.heldKey)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    placeholder();
                    requestSceneIndex(back);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (identity(GameCanvas.heldKey)) {
            case -1:
            case 50:
            case 116:
                cursor = GameCanvas.wrapDecrement(cursor, 3, true);
                playSaveSlot(9, true);
                break;
            case -2:
            case 56:
            case 98:
                cursor = GameCanvas.wrapIncrement(cursor, 3, true);
                playSaveSlot(9, true);
                break;
            case -5:
            case -6:
            case 53:
            case 103:
                if (scene == 14) {
                    GameScreen.saveSlot = cursor;
                    // Elapsed time is computed with the timer stopped, so the value written by
                    // saveState is fixed. The start time is adjusted after saving so the clock can
                    // continue.
                    GameScreen.stopTimer();
                    GameScreen.computeElapsed();
                    GameScreen.saveState();
                    GameScreen.adjustStartTime();
                    showDialog(160, 100, 0, "存储成功！", 1, false, 16);
                } else if (GameCanvas.readPackedInt(38321, cursor) > 0) {
                    playSaveSlot(10, false);
                    // prepareGame builds fresh state first, then the slot's play time and saved
                    // state are laid over it. After that the title images are dropped and the
                    // village is entered.
                    prepareGame();
                    GameScreen.saveSlot = cursor;
                    GameScreen.loadSavedTime();
                    GameScreen.startTimer();
                    GameScreen.loadState();
                    releaseTitleImages();
                    logoImage = null;
                    enterMap(0, 500, 275, (byte) 2, true);
                    requestSceneIndex(6);
                } else {
                    // An empty slot only plays sound 11.
                    playSaveSlot(11, false);
                }
                break;
            case -7:
                playSaveSlot(10, false);
                requestSceneIndex(back);
                break;
            default:
                break;
        }
    }

    /***********************************************************************************************
     * 按键
     **********************************************************************************************/

    public static int identity(int key) {
        return key;
    }

    /**
     * 数字键（及全键盘上对应的字母）换成 '0'~'9'，其他键为 -1
     */
    public static int keyChar(int key) {
        if (key >= 48 && key <= 57) {
            return key;
        }
        // Letters map by position: 'm' gives '0', 'r' gives '1', through 'n' giving '9'. For
        // example, 'g' is at index 5 and gives 53, which is '5'.
        int i = "mrtyfghvbn".indexOf(key);
        return i < 0 ? -1 : 48 + i;
    }

    /***********************************************************************************************
     * 声音
     **********************************************************************************************/

    public static void playSaveSlot(int id, boolean loop) {
        // Nothing plays while the volume is 0, and negative ids are ignored. A sound that fails to
        // load is skipped silently.
        if (id < 0 || GameCanvas.volume == 0) {
            return;
        }
        SoundPlayer sound;
        try {
            sound = new SoundPlayer("snd" + id);
        } catch (Exception e) {
            return;
        }
        // Ids below 7 are music and become playingId. Higher ids are effects: playingId is cleared
        // so music resumes later, and effectFrames 0 starts the 32-frame hold.
        if (id < 7) {
            GameCanvas.playMusic(sound);
            playingId = id;
        } else {
            GameCanvas.playMusicWithLoop(sound, loop);
            playingId = -1;
            effectId = id;
            effectFrames = 0;
        }
    }

    /**
     * 声音开关: level 0 关 1 开; play 为 true 时马上放音乐
     */
    public static void setSoundLevel(int level, boolean play) {
        // The volume is the switch times the level times 20. For example, switched on at level 4
        // gives 80, level 5 gives 100, and off gives 0.
        GameCanvas.volume = level * volumeLevel * 20;
        if (level == 0) {
            GameCanvas.stopMusic();
            playingId = -1;
        }
        GameCanvas.applyVolume();
        if (play) {
            forceMusic = true;
            effectFrames = 33;
        }
    }

    /**
     * 背景音乐: 音效放完 (effectFrames 过 32 帧) 后放回当前场景的音乐, forceMusic 时重放
     */
    public static void updateSceneMusic() {
        // The check returns early when the sound is off, or when an effect is still inside its
        // 32-frame hold.
        if (GameCanvas.volume == 0 || effectId >= 0 && effectFrames <= 32) {
            return;
        }
        effectId = -1;
        int id = musicId;
        if (id < 0) {
            // Outside the game the title track 0 plays. In the game, map 0 uses track 2, the boss
            // room (index mapSize - 1) uses 4, and other rooms use 3. For example, with mapSize 5,
            // mapCursor 4 picks track 4.
            id = scene != 6 ? 0 : getTrack(1) == 0 ? 2 : mapCursor == mapSize - 1 ? 4 : 3;
        }
        // The same track is not restarted unless forceMusic is set.
        if (id != playingId || forceMusic) {
            forceMusic = false;
            playSaveSlot(id, true);
        }
    }

    /**
     * 序章、世界地图自己的音乐
     */
    public static void playOwnMusic(int id) {
        musicId = id;
        playSaveSlot(id, true);
    }

    /**
     * 回到地图的音乐
     */
    public static void clearOwnMusic() {
        musicId = -1;
    }

    /***********************************************************************************************
     * 脚本变量
     **********************************************************************************************/

    public static int getTrack(int index) {
        // These registers are shared with running scripts: enterMap stores the map in 1 and 2 and
        // clears 3, and the music and room code read register 1.
        return ScriptInterpreter.registers[index];
    }

    public static void setTrack(int index, int value) {
        ScriptInterpreter.registers[index] = value;
    }

    /***********************************************************************************************
     * 对话框
     **********************************************************************************************/

    public static void showDialog(int centerY, int halfWidth, int extraHeight, String text, int buttons, boolean autoClose, int sound) {
        // The box spans 120 ± halfWidth on the 240-pixel screen, and text wraps to the width minus
        // 24. For example, 2 lines with fontHeight 16 and extraHeight 0 give a half-height of (2 *
        // 18 + 0) / 2 + 14 = 32.
        dialogX = 120 - halfWidth;
        dialogY = centerY;
        dialogLines = text == null ? new String[0] : GameScreen.wrapText(text, '|', (halfWidth << 1) - 24);
        dialogHeight = (dialogLines.length * (GameCanvas.fontHeight + 2) + extraHeight) / 2 + 14;
        dialogButtons = buttons;
        dialogAuto = autoClose;
        dialogTimer = 0;
        // Step 0 means closed; steps 1 to 3 grow the box, and 3 means fully open.
        dialogStep = 1;
        playSaveSlot(sound, false);
    }

    /**
     * 画对话框, 完全展开后返回 true
     */
    public static boolean updateDialog() {
        if (dialogStep <= 0) {
            return false;
        }
        // The step rises before drawing, so the first call draws two thirds of the height and the
        // second draws full size and already returns true.
        if (dialogStep < 3) {
            dialogStep++;
        } else if (dialogAuto && ++dialogTimer > 25) {
            placeholder();
            return false;
        }
        int h = dialogHeight * dialogStep / 3;
        // The button frame is drawn only once the box is fully open and has buttons.
        GameScreen.drawPanel(dialogX, dialogY - h, 240 - (dialogX << 1), h << 1, -1, dialogStep == 3 && dialogButtons > 0);
        if (dialogStep < 3) {
            return false;
        }
        int y = dialogY - dialogHeight + 10;
        for (int i = 0; i < dialogLines.length; i++) {
            // 居中按画出来的宽度: 颜色标记 @ # $ 不画 (wrapText 折行时也不算它们)
            int width = GameScreen.textWidth(dialogLines[i]);
            for (int c = 0; c < dialogLines[i].length(); c++) {
                if ("@#$".indexOf(dialogLines[i].charAt(c)) >= 0) {
                    width -= GameCanvas.font.charWidth(dialogLines[i].charAt(c));
                }
            }
            GameScreen.drawRichText(dialogLines[i], 120 - width / 2, y, 16777215, 20, (byte) 2);
            y += GameCanvas.fontHeight + 2;
        }
        return true;
    }

    /**
     * 关闭对话框: 结算提示框所完成的任务, 清掉各画面的对话框标志, 让对话框场景继续
     */
    public static void placeholder() {
        // The flags below are tested before they are cleared, so each pending result is settled
        // exactly once.
        dialogStep = 0;
        dialogButtons = 0;
        if (GameScreen.confirmed) {
            GameScreen.confirmed = false;
            TechTree.applyUnlock(TechTree.slots[0], false);
        }
        if (GameScreen.hoverIndex >= 0) {
            TechTree.applyUnlock((byte) GameScreen.hoverIndex, true);
            GameScreen.hoverIndex = -1;
        }
        if (GameScreen.currentScene == 42 && (GameScreen.flagN || GameScreen.hasLostItems)) {
            TechTree.applyUnlock(GameScreen.taskIds[GameScreen.selectedIndex], true);
            GameScreen.loadTaskData();
        }
        GameScreen.hurtFlag = false;
        GameScreen.dropConfirm = false;
        GameScreen.itemConfirm = false;
        GameScreen.flagA = false;
        GameScreen.saveNoticeShown = false;
        GameScreen.quitConfirm = false;
        GameScreen.flagN = false;
        GameScreen.flagO = false;
        GameScreen.flagP = false;
        GameScreen.hasLostItems = false;
        GameScreen.cookDialogShown = false;
        GameScreen.confirmShown = false;
        GameScreen.flagM2 = false;
        GameScreen.isSkillOpen = false;
        // Depending on the scene that showed the dialog, closing it either resumes that screen or
        // returns to scene 1.
        switch (GameScreen.currentScene) {
            case 34:
                // 脚本显示的提示: 让脚本继续
                if (GameScreen.isShopRefresh) {
                    screen.resumeSubMenu();
                } else {
                    screen.requestScene(1);
                }
                break;
            case 46:
            case 48:
            case 52:
                screen.requestScene(1);
                break;
            case 47:
                GameScreen.active2 = false;
                break;
            default:
                break;
        }
    }

    /**
     * 选择框: 左右键在 count 项间移动 dialogChoice (cycle 为 true 时循环, sound 为 true 时有声),
     * 左软键/确定键执行所选, 右软键取消
     */
    public static void handleMenuChoice(int count, boolean cycle, boolean sound) {
        int current = GameScreen.currentScene;
        switch (identity(GameCanvas.heldKey)) {
            case -3:
            case 52:
            case 102:
                // Left and right act only with more than two options; two or fewer is a plain
                // confirm. Without cycle the choice stays between 0 and count - 1.
                if (count > 2) {
                    dialogChoice = cycle ? GameCanvas.wrapDecrement(dialogChoice, count, true) : dialogChoice > 0 ? dialogChoice - 1 : 0;
                    if (sound) {
                        playSaveSlot(9, true);
                    }
                }
                break;
            case -4:
            case 54:
            case 104:
                if (count > 2) {
                    dialogChoice = cycle ? GameCanvas.wrapIncrement(dialogChoice, count, true) : dialogChoice < count - 1 ? dialogChoice + 1 : dialogChoice;
                    if (sound) {
                        playSaveSlot(9, true);
                    }
                }
                break;
            case -5:
            case -6:
            case 53:
            case 103:
                placeholder();
                playSaveSlot(10, false);
                // More than two options means a quick-slot choice: from scene 11 it stores type 1
                // with the bag item's id, otherwise type 2 with the selected index.
                if (count > 2) {
                    // 放进快捷栏: 背包里的物品 (1) 或百宝袋的道具 (2)
                    GameScreen.setSlotGem(dialogChoice, (byte) (current == 11 ? 1 : 2), current == 11 ? ItemBag.itemIds[GameScreen.selectedIndex] : GameScreen.selectedIndex);
                    break;
                }
                // Two-option confirms act according to the scene that asked.
                switch (current) {
                    case 11:
                        ItemBag.removeAt(GameScreen.selectedIndex);
                        break;
                    case 15:
                        returnToMenu();
                        break;
                    case 42: {
                        // 接受委托, 付中介金
                        byte id = GameScreen.taskIds[GameScreen.selectedIndex];
                        // The fee from Balance.getOffset is taken from player.mass before the
                        // commission is added.
                        GameScreen.player.mass -= Balance.getOffset(id, true);
                        TechTree.addSlot(id, true);
                        GameScreen.loadTaskData();
                        break;
                    }
                    case 43:
                        GameScreen.confirmPurchase();
                        break;
                    case 49: {
                        // 修理: 费用为每点耐久 50 金币
                        byte tool = (byte) (GameScreen.currentLevel == 2 ? 2 : GameScreen.currentLevel == 6 ? 1 : 0);
                        int durability = GameScreen.getAmmo(tool);
                        GameScreen.resetAmmo(tool);
                        GameScreen.player.mass -= (GameScreen.getAmmo(tool) - durability) * 50;
                        screen.requestScene(1);
                        break;
                    }
                    case 51:
                        // With less than 400, scene 46 shows a warning dialog; otherwise 400 is
                        // taken and scene 47 follows.
                        if (GameScreen.player.mass < 400) {
                            screen.requestScene(46);
                            showDialog(160, 100, 0, "金币不足！", 1, false, 11);
                        } else {
                            GameScreen.player.mass -= 400;
                            screen.requestScene(47);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -7:
                placeholder();
                playSaveSlot(10, false);
                // Cancelling returns to scene 1 only for the repair and 400-cost choices; other
                // scenes stay where they are.
                if (current == 49 || current == 51) {
                    screen.requestScene(1);
                }
                break;
            default:
                break;
        }
    }

    /***********************************************************************************************
     * 文字
     **********************************************************************************************/

    /**
     * 读入剧情任务与委托任务的文字（每个任务四行：名称、委托人、描述、目标）
     */
    public static void loadIntroText() {
        // The texts load once; later calls return at once, and a failed load leaves them null.
        if (storyText != null) {
            return;
        }
        try {
            storyText = new TextFile(textSprites.openStream(0));
            textSprites.closeStream();
            operationText = new TextFile(textSprites.openStream(1));
            textSprites.closeStream();
        } catch (Exception e) {
        }
    }

    /**
     * 当前帮助分类的正文分行
     */
    public static void buildHelpText() {
        // With n categories, the body of category k is at line n + k.
        textLines = GameScreen.wrapText(helpText.getLine(menuNames.length + helpCategory), '|', 190);
    }

    /***********************************************************************************************
     * 图片
     **********************************************************************************************/

    private static void loadTitle() {
        if (titleSprites == null) {
            try {
                // A failed load leaves titleSprites null, so the next call tries again.
                titleSprites = new SpriteSheet("ttl", 28, 28);
                titleSprites.closeStream();
            } catch (Exception e) {
            }
        }
    }

    public static void releaseTitleImages() {
        if (titleSprites != null) {
            titleSprites.release();
            titleSprites = null;
            // Garbage collection runs only when something was actually released.
            System.gc();
        }
    }

    public static void loadAllSprites() {
        fpSprites = openSheet(fpSprites, "fp", 99, 120);
        iconSprites = openSheet(iconSprites, "icon", 58, 70);
        espSprites = openSheet(espSprites, "esp", 12, 12);
        effectSprites = openSheet(effectSprites, "eff", 16, 16);
        hfSprites = openSheet(hfSprites, "hf", 7, 7);
        hdSprites = openSheet(hdSprites, "hd", 16, 16);
        textSprites = openSheet(textSprites, "txt", 0, 0);
        dialogSprites = openSheet(dialogSprites, "dlg", 0, 0);
        sayingSprites = openSheet(sayingSprites, "say", 0, 0);
        // The shadow is made once, from fp image 50 with alpha 56.
        if (shadowImage == null) {
            shadowImage = ImageTools.setImageAlpha(fpSprites.getImage(50), 56);
        }
    }

    // 载入一张图片表 (已载入时不再读)
    private static SpriteSheet openSheet(SpriteSheet sheet, String name, int frames, int cache) {
        // A sheet that is already loaded is returned unchanged. A failed load returns null, and a
        // later call retries.
        if (sheet == null) {
            try {
                sheet = new SpriteSheet(name, frames, cache);
                sheet.closeStream();
            } catch (Exception e) {
            }
        }
        return sheet;
    }

    // 释放一张图片表
    private static SpriteSheet releaseSheet(SpriteSheet sheet) {
        // This always returns null, so callers release and clear a field in one assignment.
        if (sheet != null) {
            sheet.release();
        }
        return null;
    }

    public static void freeAllSprites() {
        // Only six sheets are released here; the text, dialog, saying and title sheets stay
        // loaded.
        fpSprites = releaseSheet(fpSprites);
        iconSprites = releaseSheet(iconSprites);
        espSprites = releaseSheet(espSprites);
        effectSprites = releaseSheet(effectSprites);
        hfSprites = releaseSheet(hfSprites);
        hdSprites = releaseSheet(hdSprites);
        shadowImage = null;
        Sprite2.releaseBanks();
        TileMap.closeResources();
        System.gc();
    }

    /**
     * 读入角色部件图包（编号 0~22）
     */
    public static void preload(int bank) {
        try {
            Sprite2.loadBank(bank);
        } catch (Exception e) {
        }
    }

    /**
     * 在区域里平铺图片
     */
    public static void tileImage(Image image, int x, int y, int width, int height) {
        GameCanvas.graphics.setClip(x, y, width, height);
        // Tiles step by the image size from (x, y), and the clip trims partial tiles at the edges.
        // Afterwards the clip is reset to the full 240×320 screen.
        for (int i = x; i < x + width; i += image.getWidth()) {
            for (int j = y; j < y + height; j += image.getHeight()) {
                GameCanvas.graphics.drawImage(image, i, j, 20);
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * 进度条: style 0 经验 2 回城倒数
     */
    public static void drawProgressBar(int value, int max, int x, int y, int width, byte style) {
        GameCanvas.graphics.setColor(barColors[style << 1]);
        GameCanvas.graphics.fillRect(x, y, width, 3);
        GameCanvas.graphics.setColor(barColors[(style << 1) + 1]);
        // A value at or above max fills the whole width; otherwise the fill is in proportion. For
        // example, value 30 of max 120 over width 80 fills 20 pixels.
        GameCanvas.graphics.fillRect(x, y, value >= max ? width : width * value / max, 3);
    }

    /**
     * 选择框的确定、取消标记
     */
    public static void drawCursorMark() {
        // The confirm mark sits at the bottom-left corner of the dialog and the cancel mark at the
        // bottom-right.
        GameScreen.drawSelector(dialogX + 4, dialogY + dialogHeight - 3, 36);
        GameScreen.drawMarker(240 - dialogX - 4, dialogY + dialogHeight - 3, 40);
    }

    /***********************************************************************************************
     * 地图与地牢房间
     **********************************************************************************************/

    /**
     * 进入地图 map, 主角放在 (x, y); script 为 true 时执行该地图的入场脚本（第 91 + map 段）
     */
    public final void enterMap(int map, int x, int y, byte facing, boolean script) {
        // 教程 (第 79 号指令设的 cutscene) 之后回到村里: 正式开始游戏
        if (GameScreen.cutscene && map == 0) {
            screen.exitScene();
        }
        // Registers 1 and 2 both take the new map number.
        setTrack(1, map);
        setTrack(2, map);
        // 掉落物与首领房间的特效 (Effect) 画在第 1 号部件图包上
        preload(1);
        GameScreen.removeGroup((byte) 3);
        // 村里的其他 NPC 由入场脚本放回 (第 91 段)
        byte giver = map == 0 ? findCommissionGiver() : (byte) -1;
        if (giver >= 0) {
            // The commission giver stands at (454, 260).
            spawnPickup(giver, (byte) 2, 454, 260);
        }
        buildRooms(map);
        screen.mapView.load();
        screen.mapView.preloadImages();
        GameScreen.player.onBlock(facing);
        // GameScreen.active is false only in the village.
        GameScreen.active = map != 0;
        GameScreen.isSaving = false;
        musicId = -1;
        // buildRooms has set mapCursor to 0, so every map is entered in its first room.
        enterRoom(x, y);
        screen.requestScene(1);
        if (script) {
            screen.startScript(91 + map, false);
            // 上面已回到场景 1: 入场脚本结束时不再切换场景, 以免清掉刚显示的提示 (GameScreen 离开场景 1 时清除)
            setTrack(3, 0);
        }
    }

    /**
     * 从门 dir 走到相邻的房间, 主角放在 (x, y)
     */
    public final void placeTile(byte dir, int x, int y) {
        // 村子的出口通往大地图
        if (getTrack(1) == 0) {
            // In the village every door leads to scene 17.
            screen.requestScene(17);
            return;
        }
        // The neighbour's grid position is turned into a room index. Off the grid or outside the
        // path this is -1, and the player stays put.
        int next = indexOfPosition(neighbour(mapPath[mapCursor], dir));
        if (next < 0) {
            return;
        }
        mapCursor = next;
        enterRoom(x, y);
    }

    // 在 4×4 格子上随机排出一条房间路线, 支路房间接在一个非首领房间旁
    private static void buildRooms(int map) {
        int i;
        // The whole layout is retried until all mapSize + 1 rooms are placed.
        do {
            mapPath[0] = (byte) GameCanvas.randomInRange(0, 15);
            for (i = 1; i <= mapSize; i++) {
                // Path rooms grow from the previous room. The side room (i == mapSize) grows from
                // a random room 0 to mapSize - 2, so never from the boss room.
                int pos = mapPath[i < mapSize ? i - 1 : GameCanvas.randomInRange(0, mapSize - 2)];
                int d = GameCanvas.randomInRange(0, 3);
                int next = -1;
                // The four directions are tried from a random start, turning each time, and the
                // first free neighbour is taken. If all four are blocked, the loop breaks and the
                // layout starts over.
                for (int k = 0; k < 4 && next < 0; k++, d = (d + 1) % 4) {
                    next = neighbour(pos, d);
                    for (int j = 0; j < i && next >= 0; j++) {
                        if (mapPath[j] == next) {
                            next = -1;
                        }
                    }
                }
                if (next < 0) {
                    break;
                }
                mapPath[i] = (byte) next;
            }
        } while (i <= mapSize);
        for (i = 0; i <= mapSize; i++) {
            mapState[i] = 0;
            mapLinks[i] = 0;
            // The village and the boss room get no gathering points. Other rooms get two random
            // 2-bit kinds; for example, 1 | 3 << 2 = 13 gives slot 0 kind 1 and slot 1 kind 3.
            if (map != 0 && i != mapSize - 1) {
                mapLinks[i] = (byte) (GameCanvas.randomInRange(0, 3) | GameCanvas.randomInRange(0, 3) << 2);
            }
        }
        mapCursor = 0;
    }

    private static void enterRoom(int x, int y) {
        GameScreen.removeGroup((byte) 2);
        GameScreen.removeGroup((byte) 5);
        GameScreen.compactEvents();
        GameScreen.player.setPosition(x, y);
        GameScreen.bottomPanel.setPosition(x, y);
        for (int d = 0; d < 4; d++) {
            // Doors follow the order down, up, right, left. In the village all four are open;
            // elsewhere a door is open when the neighbouring position is a room linked to this
            // one.
            mapExits[d] = getTrack(1) == 0 || isLinked(mapCursor, indexOfPosition(neighbour(mapPath[mapCursor], d)));
        }
        if (mapState[mapCursor] == 0) {
            mapState[mapCursor] = 1;
        }
        // Monsters spawn only while the room is in state 1, so re-entering an uncleared room
        // spawns them again after the removal above. A room with no monsters (the village or the
        // side room) is marked cleared at once, except during a cutscene.
        if (mapState[mapCursor] == 1 && !spawnMonsters() && !GameScreen.cutscene) {
            mapState[mapCursor] = 2;
        }
    }

    // 房间里的怪: 首领房间一个首领, 其他房间按地图的种类与数量
    private static boolean spawnMonsters() {
        int map = getTrack(1);
        if (map == 0 || mapCursor == mapSize) {
            return false;
        }
        boolean boss = mapCursor == mapSize - 1;
        int count = boss ? 1 : Camera.mapWaveSizes[map];
        // Rows come from the map height in 24-pixel tiles; the column limit uses mapView.mapRows.
        int rows = screen.mapView.height / 24;
        int cols = screen.mapView.mapRows;
        for (int i = 0; i < count; i++) {
            int row;
            int col;
            int tries = 0;
            do {
                row = GameCanvas.randomInRange(2, rows - 2);
                col = GameCanvas.randomInRange(1, cols - 2);
            } while (++tries < 30 && (screen.mapView.getCollision(row, col) >= 0
                    || Math.abs(col * 24 - GameScreen.player.posX) < 72 && Math.abs(row * 24 - GameScreen.player.posY) < 72));
            // The boss comes from mapNextIds; ordinary monsters are picked at random from the
            // map's mapRoutes list.
            byte type = boss ? Camera.mapNextIds[map] : Camera.mapRoutes[map][GameCanvas.randomInRange(0, Camera.mapRoutes[map].length - 1)];
            // Facing is random, 2 or 3.
            GameScreen.panels[GameScreen.heroCount++] = Balance.createUnit(type, (byte) 0, row, col, (byte) GameCanvas.randomInRange(2, 3), screen, (byte) -1, boss);
        }
        return count > 0;
    }

    // 格子位置 pos 在方向 dir (0 下 1 上 2 右 3 左) 的邻格, 出界为 -1
    private static int neighbour(int pos, int dir) {
        switch (dir) {
            case 0:
                // Positions are row * 4 + column. For example, position 7 has no right neighbour
                // because 7 % 4 is 3.
                return pos < 12 ? pos + 4 : -1;
            case 1:
                return pos >= 4 ? pos - 4 : -1;
            case 2:
                return pos % 4 < 3 ? pos + 1 : -1;
            default:
                return pos % 4 > 0 ? pos - 1 : -1;
        }
    }

    // 两个房间之间有门: 路线上相邻, 或支路房间与旁边的非首领房间
    private static boolean isLinked(int a, int b) {
        if (a < 0 || b < 0) {
            return false;
        }
        // The side room links to any grid-adjacent room except the boss room. Path rooms link only
        // to the next or previous index, which buildRooms placed next to each other.
        if (a == mapSize || b == mapSize) {
            return a != mapSize - 1 && b != mapSize - 1 && areAdjacent(mapPath[a], mapPath[b]);
        }
        return a - b == 1 || b - a == 1;
    }

    public static int indexOfPosition(int pos) {
        // A -1 passed in matches no room, since path positions are 0 to 15 and all differ.
        for (int i = 0; i <= mapSize; i++) {
            if (mapPath[i] == pos) {
                return i;
            }
        }
        return -1;
    }

    public static boolean areAdjacent(int a, int b) {
        // Two positions are adjacent in the same row one apart, or in the same column four apart.
        // The row test stops 3 and 4 from counting as neighbours.
        return a / 4 == b / 4 && Math.abs(a - b) == 1 || a % 4 == b % 4 && Math.abs(a - b) == 4;
    }

    /**
     * 小地图: 两个到过的房间之间有门时画连线
     */
    public static boolean canMoveTo(int a, int b) {
        return isLinked(a, b) && mapState[a] != 0 && mapState[b] != 0;
    }

    /**
     * 采集之后清掉当前房间的采集点 slot
     */
    public static void clearLink(int slot) {
        // Slot s owns bits 2s and 2s + 1; for example, slot 1 clears the mask 3 << 2.
        mapLinks[mapCursor] = (byte) (mapLinks[mapCursor] & ~(3 << (slot << 1)));
    }

    /***********************************************************************************************
     * 生成角色
     **********************************************************************************************/

    /**
     * 放一个 NPC（或摆设）
     */
    public static void spawnPickup(byte type, byte facing, int x, int y) {
        // Each spawn takes the next free entry in GameScreen.panels and raises heroCount.
        GameScreen.panels[GameScreen.heroCount++] = new Troop(screen, type, facing, x, y);
    }

    /**
     * 放一个怪（脚本第 83 号指令）: 种类、格子行、列、朝向
     */
    public static void placeMonster(byte type, byte row, byte col, byte facing) {
        GameScreen.panels[GameScreen.heroCount++] = Balance.createUnit(type, (byte) 0, row, col, facing, screen, (byte) -1, false);
    }

    /**
     * 只给提示、只能交谈的 NPC (没有委托要给或要收的时候; 它们也发委托: TechTree.mapKind)
     */
    public static boolean isTalkOnly(byte type) {
        // A hint giver is talk-only when resolveCollision gives 0 for its type.
        return isHintGiver(type) && Troop.resolveCollision(type) == 0;
    }

    // 给提示的 10、17、24 号: 从一开始就在村里
    private static boolean isHintGiver(byte type) {
        return type == 10 || type == 17 || type == 24;
    }

    /**
     * 委托进行中或可接时, 发这个委托的 NPC 要站在村里 (新 NPC 的位置 454, 260); 一次一个委托 (TechTree.slots[0]).
     * 给提示的 NPC 已经在村里, 不用再放
     */
    public static byte findCommissionGiver() {
        byte kind = TechTree.slots[0];
        // When slot 0 holds no commission, the first one with status 3 is used. If there is none,
        // kind stays negative when passed to mapKind.
        for (byte k = 0; kind < 0 && k < TechTree.altStageRequireTypes.length; k++) {
            if (TechTree.getStatus(k, false) == 3) {
                kind = k;
            }
        }
        byte type = TechTree.mapKind(kind, false);
        return isHintGiver(type) ? -1 : type;
    }

    /**
     * 最后一个剧情任务完成
     */
    public static boolean isSpecialEnding() {
        // The ending counts as special when entry 70 has status 1.
        return TechTree.getStatus(70, true) == 1;
    }
}
