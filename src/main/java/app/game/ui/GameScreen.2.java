package app.game.ui;

import app.game.Actor;
import app.game.Effect;
import app.game.Item;
import app.game.ItemBag;
import app.game.ItemData;
import app.game.Monster;
import app.game.PlayerSprite;
import app.game.TechTree;
import app.game.Troop;
import app.image.ImageTools;
import app.scene.TileMap;
import app.sprite.SpriteSheet;
import app.support.TextFile;
import javax.microedition.lcdui.Image;
import script.ScriptLoader;

// Runs the game's scenes: scene entry and exit, scene setup and the per-frame update.
public final class GameScreen {

    public static int currentScene;
    public static int pendingQuest = -1;
    private int lastState = -1;
    private int pendingScene = -1;
    public TileMap mapView;
    public static Actor player;
    public static Actor bottomPanel;
    public static Actor[] panels = new Actor[30];
    public static int heroCount;
    private static Image bgImage;
    public static Effect[] slots = new Effect[30];
    public static boolean backgroundSet;
    public static int selectedIndex;
    private static boolean flagShown;
    public static int selectedIndex2 = -1;
    private static Actor pendingHero;
    public static int offsetX2;
    public static int offsetY;
    public static int frame2;
    public boolean visible = true;
    private int animTick;
    private boolean hasAltPanel;
    private byte lastKey;
    private int moveStep;
    private int offsetX;
    private int dragOffset;
    private byte dragDir;
    private ScriptLoader animator;
    private int listWidth;
    private int listHeight;
    private int paintCount = 0;
    private int frameCount = 0;
    private byte[] buffer = null;
    private String currentText = null;
    private TextFile menuModel;
    private static boolean fishingUnlocked;
    private static boolean flagK;
    private static boolean flagL;
    public static boolean archiveUnlocked;
    private static boolean entrustUnlocked;
    public static boolean flagT;
    public static boolean confirmed2;
    public static boolean debugMode;
    public static boolean flagQ2;
    private static boolean flagN2;
    private static boolean flagO2;
    private static int counterP;
    public static boolean exitFlag;
    public static boolean isBlinking;
    public static boolean active3;
    public static int rankIndex;
    private static boolean hintPending;
    public static boolean blinking;
    public static boolean cutscene;
    public static int rankLevel;
    public static boolean busy;
    private static int counterR;
    public static boolean messageShown;
    private static String messageText;
    private static int[] colorStops = new int[4];
    private static int lastTick;
    private static int gold = 0;
    public static int[] cooldowns = { 6, 6, 6, 6, 6, 6 };
    public static byte[] charges = new byte[6];
    private static Image[] bgImages = null;
    public static byte currentLevel;
    public static int nextLevel;
    public static boolean dropConfirm;
    public static boolean flagN;
    public static boolean flagO;
    public static boolean flagP;
    public static boolean flagQ;
    public static int rankValue;
    private static int bonusCount;
    private static int idleCycles = 1;
    private static int columnCount;
    private static int columnWidth;
    public static boolean hasUnlockable;
    private static int blinkTimer2;
    private int comboCount;
    private static int cursorX;
    private static int anchorX;
    private boolean blinkFlag;
    private int anchorY;
    private static int baseX;
    private int baseY;
    private int dragY;
    private static int currentColor;
    private static int dropRate = 1;
    private static int fontSize;
    private static int hintIndex;
    private static int hintTotal;
    private static int charWidth;
    private static String bodyText;
    private static String descText;
    private static int fadeTicks;
    private static int countdown;
    public static boolean overlayActive;
    private static int creditIndex;
    private static String creditText = "";
    private static boolean creditDone;
    public static int dataCount;
    private static int creditOffset;
    public static byte[] taskIdsBytes;
    private static final int[][] gridOffsets = { { 152, 125 }, { 116, 167 },
            { 78, 139 }, { 25, 155 }, { 37, 202 }, { 87, 234 }, { 142, 216 },
            { 184, 179 }, { 200, 135 }, { 180, 82 }, { 216, 50 }, { 152, 66 },
            { 118, 97 }, { 72, 83 }, { 45, 44 } };
    private static int[][] gridLayout;
    private static final int[][] gridDefaults;
    private static int[][] edgePoints;
    private static int animFrame;
    private static int bestTime;
    private static Image[] frames;
    private static int lastSelection;
    private static int[] ammo;
    public static byte[] levels;
    private static byte[] actionList;
    private static int itemIndex;
    private static int itemSelected;
    private static int itemFocus;
    private static int itemTotal;
    public static boolean isSaving;
    public static boolean hurtFlag;
    public static boolean isSkillOpen;
    public static boolean closing;
    private static int bgmIndex;
    private static int actionIndex;
    public static boolean selectionActive;
    private static int actionIndex2;
    private static int actionTotal;
    private static int panelHeight;
    private static int tabMode;
    private boolean isGameOver;
    private static String popupText;
    public static boolean active;
    private boolean isSoundOn = true;
    private int dirX = 0;
    private int stepDx;
    private int delayTicks;
    private static boolean inBattle;
    public static boolean awaitingPurchase;
    public static int actionCount;
    public static boolean confirmed;
    private static long startTime;

    public final void enterScene() {
        if (pendingScene < 0)
            return;
        lastState = currentScene;
        currentScene = pendingScene;
        pendingScene = -1;
        if (!isSoundOn) {
            isSoundOn = true;
            return;
        }

        // cleanup for the scene being left
        switch (lastState) {
        case 1:
            if (messageShown) {
                messageShown = false;
                messageText = "";
            }
            break;

        case 17:
            if (InputCanvas.worldSheet != null) {
                InputCanvas.worldSheet.release();
                InputCanvas.worldSheet = null;
            }
            for (int i = 0; i < frames.length; i++)
                if (frames[i] != null)
                    frames[i] = null;
            break;

        case 29:
        case 34:
            if (lastState != 29 &&
                    lastState != 34) {
                menuModel = null;
                InputCanvas.setValue(5, 0);
            }
            break;

        case 30:
            bodyText = null;
            descText = null;
            InputCanvas.resetScreen();
            break;

        case 42:
            if (currentScene == 1) {
                boolean allDone = false;
                if (TechTree.countB <= 0) {
                    allDone = true;
                    for (int i = 0; i < 70; i++)
                        if (TechTree.getStatus(i, true) != 1) {
                            allDone = false;
                            break;
                        }
                    if (allDone)
                        TechTree.getStatus(70, true);
                }
                if (allDone)
                    showSubMenu(68, true);
                else if (flagQ2) {
                    showSubMenu(87, true);
                    flagQ2 = false;
                }
            }
            break;

        case 47:
            active = false;
            break;
        }

        // setup for the scene being entered
        switch (currentScene) {
        case 1:
            if (bgImage == null)
                bgImage = ImageTools.setImageAlpha(
                        InputCanvas.uiSheet.getFrame(50),
                        "Nokia".equals("sonyericsson") ? 80 : 56);

            if (bgImages == null) {
                bgImages = new Image[3];
                for (int i = 0; i < bgImages.length; i++)
                    bgImages[i] = ImageTools.setImageAlpha(
                            InputCanvas.uiSheet.getImage(61, (byte) 0),
                            100 * (i + 1) / bgImages.length);

            }
            break;

        case 2:
            setPieceImage(0, 0, 40);
            setPieceImage(1, 0x81039, 75);
            break;

        case 3:
            InputCanvas.preload(22);
            InputCanvas.preload(8);
            InputCanvas.preload(5);
            edgePoints = gridDefaults;
            gridLayout = gridOffsets;
            mapView = new TileMap(this);
            player = new PlayerSprite(this, 144, 144, (byte) 2);
            bottomPanel = new Monster(this, 48, 96, (byte) 2);
            panels = new Actor[30];
            heroCount = 0;
            panels[heroCount++] = player;
            panels[heroCount++] = bottomPanel;
            requestScene(1);
            break;

        case 10:
            setPieceImage(0, 0, 40);
            selectedIndex = 0;
            break;

        case 11:
            selectedIndex = -1;
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            break;

        case 12:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = -1;
            comboCount = -1;
            break;

        case 13:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = -1;
            break;

        case 14:
            InputCanvas.clearScene();
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            if (lastState != 16)
                selectedIndex = -1;
            break;

        case 15:
            selectedIndex = 0;
            setPieceImage(0, 0, 40);
            setPieceImage(1, 0x80939, 70);
            break;

        case 16: {
            byte content;
            boolean showBuy;
            boolean centered;
            boolean showHint;

            switch (lastState) {
            case 14:
                content = TechTree.slots[selectedIndex
                        + ((TechTree.slots[0] < 0) ? 1 : 0)];
                showBuy = !(selectedIndex == 0 && TechTree.slots[selectedIndex] >= 0);
                centered = true;
                showHint = false;
                break;

            case 42:
                content = taskIdsBytes[selectedIndex];
                showBuy = true;
                centered = (tabMode == 1);
                showHint = (tabMode == 0);
                break;

            default:
                return;
            }
            buildQuestText(content, showBuy, centered, showHint);
            break;
        }

        case 17:
            InputCanvas.beginLoad(1);
            lastSelection = -1;
            for (int j = 14; j >= 0; j--)
                if (isFlagSet((byte) j)) {
                    loadPosition(j);
                    break;
                }
            idleCycles = 1;
            blinkTimer2 = 0;
            for (int j = 14; j > 0; j--)
                if (TechTree.canUnlock((byte) j)) {
                    loadPosition(j);
                    hasUnlockable = true;
                    break;
                }

            try {
                if (InputCanvas.worldSheet == null) {
                    (InputCanvas.worldSheet = new SpriteSheet("wld", 0x15, 42))
                            .closeStream();
                }
            } catch (Exception e) {
            }
            break;

        case 18:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = 0;
            tabMode = 1;
            break;

        case 19:
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            frame2 = computeRankScore(rankValue);
            break;

        case 29:
            PlayerSprite.cooldown2 = 10;
            break;

        case 30:
            InputCanvas.frameImage = InputCanvas.sheet.getFrame(23);
            startTime = System.currentTimeMillis();
            overlayActive = true;
            setPieceImage(2, 0, 90);
            setPieceImage(1, 0, 70);
            setPieceImage(0, 0, 40);

            loadPageText(0);
            InputCanvas.beginLoad(1);

            break;

        case 36:
            setPieceImage(2, 0, 90);
            setPieceImage(1, 0, 70);
            setPieceImage(0, 0, 40);

            fadeTicks = 0;
            break;

        case 42:
            tabMode = 0;
            if (lastState != 16) {
                setPieceImage(2, 0x194C, 68);
                setPieceImage(1, 0x80939, 70);
                setPieceImage(0, 0, 40);
                selectedIndex = 0;
                InputCanvas.clearScene();
                for (int j = 0; j < TechTree.slots.length; j++)
                    if (TechTree.isAvailable(TechTree.slots[j], j > 0)) {
                        tabMode = 1;
                        break;
                    }

            }
            loadTaskData();
            break;

        case 43:
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);

            selectedIndex = 0;
            tabMode = 0;
            break;

        case 44:
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = -1;
            break;

        case 45:
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);

            actionIndex = 1;
            resetPanels();
            if (InputCanvas.isUnlocked(currentLevel)) {
                appendHistory((byte) 13);
                break;
            }
            {
                boolean flag = true;
                for (byte idx = 0; idx <= 12; idx++)
                    if (TechTree.mapKind(idx, false) == currentLevel)
                        flag = false;

                if (flag && currentLevel != 15)
                    appendHistory((byte) 13);
            }

            for (int j = 0; j < Troop.extraFrames[currentLevel].length; j++) {
                switch (currentLevel) {
                case 16:
                    if (
                    !debugMode && (
                            Troop.extraFrames[currentLevel][j] == 4 ||
                            Troop.extraFrames[currentLevel][j] == 5))
                        continue;

                    break;
                case 19:
                    if (
                    Troop.extraFrames[currentLevel][j] == 17 &&
                    !flagL
                    ) continue;
                    break;
                case 5:
                    if (Troop.extraFrames[currentLevel][j] == 4 &&
                    !flagT
                    ) continue;
                    break;
                case 6:
                    if (Troop.extraFrames[currentLevel][j] == 17 &&
                    !flagK
                    ) continue;
                    break;
                case 2:
                    if (Troop.extraFrames[currentLevel][j] == 17 &&
                    !fishingUnlocked
                    ) continue;
                    break;
                default:
                    if (
                    Troop.extraFrames[currentLevel][j] == 16 &&
                    !entrustUnlocked
                    ) continue;
                    if (
                    Troop.extraFrames[currentLevel][j] == 6 &&
                    !
                    confirmed2)
                        continue;
                    if (
                    Troop.extraFrames[currentLevel][j] == 15 &&
                    !archiveUnlocked
                    ) continue;
                }
                appendHistory(Troop.extraFrames[currentLevel][j]);
            }

            if (currentLevel != 15)
                switch (Troop.resolveCollision(currentLevel)) {
                case 1:
                case 2:
                case 3:
                    if (currentLevel == 0 && Troop.resolveCollision(currentLevel) == 2)
                        break;
                    appendHistory((byte) 14);
                    break;
                }
            else {
                boolean flag1 = false;
                if (entrustUnlocked)
                    for (int idx = 0; idx < actionList.length; idx++)
                        if (actionList[idx] == 16) {
                            flag1 = true;
                            break;
                        }

                if (!flag1 && entrustUnlocked)
                    appendHistory((byte) 16);

                if (TechTree.getStatus(4, true) == 2)
                    appendHistory((byte) 14);

                appendHistory((byte) 13);
            }
            for (int j = 0; j < actionList.length; j++)
                if (actionList[j] == 14) {
                    actionIndex = j;
                    break;
                }

            break;

        case 47:
            active = true;
            setPieceImage(2, 0, 90);
            setPieceImage(1, 0, 70);
            setPieceImage(0, 0, 40);
            countdown = 0;
            overlayActive = true;
            InputCanvas.showMessage(
                    160, 100, 0, "过了一夜……",
                    1, false, 11);
            break;

        case 48:
            popupText = "";
            for (byte i = 9; i <= 16; i++)
                if (ItemBag.contains(i)) {
                    ItemBag.remove(i, 1);
                    setUnlocked(i - 9);
                    popupText += ("失去#" + Item.names[i] +
                            "#,#" + Item.names[i - 8]) +
                            "#料理已解锁！";
                    break;
                }
            InputCanvas.showMessage(
                    160, 119, 0, popupText,
                    1, false, 11);
            break;

        case 51:
            InputCanvas.showMessage(
                    160, 100, 0, "需要#400#个金币，是否住宿？",
                    2, false, 11);
            break;

        case 60:
            InputCanvas.mode = 0;
            InputCanvas.subMode = 0;
            InputCanvas.pauseInput();
            break;
        }
    }

    public final void exitScene() {
        if (mapView != null)
            TileMap.resetCutscene();
        ItemData.resetCounters();
        InputCanvas.setValue(1, 0);
        InputCanvas.setValue(3, 0);
        InputCanvas.setValue(4, 0);
        resetFlags();

        player.onStart();
        bottomPanel.onStart();
        if (slots == null)
            slots = new Effect[30];
        else
            for (int idx = 0; idx < 30; idx++)
                if (slots[idx] != null)
                    slots[idx] = null;

        awaitingPurchase = false;
        flagShown = false;
        selectedIndex2 = -1;
        actionCount = -1;
        confirmed = false;
        pendingQuest = -1;
        inBattle = false;
        visible = true;
        animTick = 0;
        hasAltPanel = false;
        lastKey = 0;
        moveStep = 0;
        offsetX = 0;
        dragOffset = 0;
        dragDir = 0;

        backgroundSet = false;
        listWidth = 0;
        listHeight = 0;
        paintCount = 0;
        frameCount = 0;
        buffer = null;
        currentText = null;
        menuModel = null;

        debugMode = false;
        confirmed2 = false;
        flagT = false;
        entrustUnlocked = false;
        archiveUnlocked = false;
        flagL = false;
        flagK = false;
        fishingUnlocked = false;
        flagQ2 = false;
        flagN2 = false;
        flagO2 = false;
        counterP = 0;
        exitFlag = false;
        active3 = true;
        isBlinking = true;
        rankIndex = 0;
        hintPending = false;
        blinking = false;
        cutscene = false;
        rankLevel = 0;
        busy = false;
        counterR = 0;
        messageShown = false;
        messageText = null;
        colorStops = new int[4];
        lastTick = 0;
        gold = 0;

        for (int i = 0; i < cooldowns.length; i++)
            cooldowns[i] = 6;
        charges = new byte[6];

        if (bgImages != null) {
            for (int i = 0; i < bgImages.length; i++)
                bgImages[i] = null;
            bgImages = null;
        }

        currentLevel = -1;
        nextLevel = -1;
        dropConfirm = false;
        flagN = false;
        flagO = false;
        flagP = false;
        flagQ = false;

        rankValue = 0;
        bonusCount = 0;
        idleCycles = 1;
        columnWidth = 0;
        columnCount = 0;
        hasUnlockable = false;
        blinkTimer2 = 0;
        comboCount = 0;
        offsetY = 0;
        offsetX2 = 0;
        anchorX = 0;
        cursorX = 0;
        blinkFlag = false;
        anchorY = 0;
        baseX = 0;
        baseY = 0;
        dragY = 0;
        currentColor = 0;
        dropRate = 1;

        fontSize = 0;
        hintIndex = 0;
        hintTotal = 0;
        charWidth = 0;
        bodyText = null;
        descText = null;
        fadeTicks = 0;
        countdown = 0;
        overlayActive = false;
        creditIndex = 0;
        creditText = "";
        creditDone = false;

        dataCount = 0;
        creditOffset = 0;
        taskIdsBytes = null;
        animFrame = 0;
        bestTime = 0;

        if (frames != null)
            for (int i = 0; i < frames.length; i++)
                frames[i] = null;
        else
            frames = new Image[3];
        lastSelection = 0;
        for (int i = 0; i < ammo.length; i++) {
            ammo[i] = 0;
            levels[i] = 0;
        }
        itemIndex = 0;
        itemFocus = -1;
        itemSelected = -1;
        itemTotal = 0;
        isSaving = false;
        hurtFlag = false;
        isSkillOpen = false;
        closing = false;
        bgmIndex = 0;
        actionIndex = 0;
        selectionActive = false;
        panelHeight = 0;
        actionTotal = 0;
        actionIndex2 = 0;
        tabMode = 0;
        isGameOver = false;
        popupText = null;
        active = false;
    }

    public final void requestScene(int scene) {
        isSoundOn = true;
        pendingScene = scene;
    }

    public final void updateScene() {
        switch (currentScene) {

        case 1: {
            GameScreen gs = this;
            scrollToPlayer();
            if (gs.isGameOver && gs.dirX > 0) {
                offsetX2 = offsetX2 + gs.stepDx;
                offsetY = offsetY + gs.delayTicks;
                if (offsetX2 < 0)
                    offsetX2 = 0;
                if (offsetY < 0)
                    offsetY = 0;

                gs.mapView.renderer.setOffsetX(offsetX2 - cursorX);
                gs.mapView.renderer.setOffsetY(offsetY - anchorX);
                cursorX = offsetX2;
                anchorX = offsetY;
                --gs.dirX;
                if (gs.dirX <= 0)
                    gs.animator.enable();
            }
            // order panels by their y position
            if (panels != null)
                for (int i = 0; i < heroCount - 1; i++)
                    for (int j = i + 1; j < heroCount; j++)
                        if (panels[i].posY > panels[j].posY) {
                            pendingHero = panels[i];
                            panels[i] = panels[j];
                            panels[j] = pendingHero;
                        }

            if (panels != null)
                for (int i = 0; i < heroCount; i++)
                    panels[i].updateTimers();

            Troop.yOffset = (++Troop.yOffset) % 4;
            TechTree.refreshFlags();
            InputCanvas.tickInput();
        }
            break;
        }
    }

    private static void bumpCounter() {
        if (InputCanvas.progress <= 32)
            ++InputCanvas.progress;
    }
}
