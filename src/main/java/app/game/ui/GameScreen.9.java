package app.game.ui;

import app.support.GameCanvas;
import app.game.Actor;
import app.game.Balance;
import app.game.Effect;
import app.game.Item;
import app.game.ItemBag;
import app.game.MapData;
import app.game.PlayerSprite;
import app.game.TechTree;
import app.game.Troop;
import javax.microedition.lcdui.Image;
import script.ScriptLoader;

/**
 * {@code GameScreen} 管理游戏的各个界面及其输入处理。
 */
public final class GameScreen {

    /** 当前激活的场景或界面标识符。 */
    public static int currentScene;
    public static int pendingQuest = -1;
    private int lastState = -1;
    private int pendingScene = -1;
    public static MainGame board;
    public static Actor player;
    public static Actor[] panels = new Actor[30];
    private static Image bgImage;
    public static Effect[] slots = new Effect[30];
    public static boolean backgroundSet;
    public static int selectedIndex;
    private static boolean flagShown;
    public static int selectedIndex2 = -1;
    private static Actor pendingHero;
    public static int cookAmount;
    public boolean visible = true;
    private int animTick;
    private boolean hasAltPanel;
    private byte lastKey;
    private int moveStep;
    private ScriptLoader animator;
    private int listHeight;
    public static boolean archiveUnlocked;
    public static boolean sceneLocked;
    public static boolean confirmed2;
    public static boolean debugMode;
    public static boolean cutscene;
    public static boolean busy;
    public static boolean active3;
    public static int focusIndex;
    public static boolean hurtFlag;
    private static byte[][] baseTable = {
        {17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] baseDivisors = {
        {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    private static byte[][] bonusTable = {
        {29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] bonusDivisors = {1, 1, 1, 1};
    public static byte currentLevel;
    public static boolean dropConfirm;
    public static boolean taskNoticeShown;
    public static boolean taskHintShown;
    public static boolean taskAlertShown;
    public static boolean taskConfirm;
    public static boolean cookDialogShown;
    public static int recipeIndex;
    private static int bonusCount;
    private static int idleCycles = 1;
    private static int columnCount;
    private static int columnWidth;
    public static boolean isBlinking;
    private int comboCount;
    private static int fadeTicks;
    public static int cursorFrame;
    private static int dataCount;
    public static byte[] taskIds;
    private static int[][] gridLayout;
    private static byte[] actionList;
    public static boolean itemConfirm;
    public static boolean menuNoticeShown;
    public static boolean awaitingPurchase;
    public static boolean isSkillOpen;
    public static boolean confirming;
    private static int actionIndex;
    public static boolean selectionActive;
    private static int tabMode;
    public static boolean inBattle;
    public static int frame;
    public static int[] iconIds;
    private static int eventTimer;
    public static boolean quitConfirm;
    public static boolean saveNoticeShown;
    public static boolean isShopRefresh;
    public static int hoverIndex;
    public static boolean confirmed;

    /** 根据当前场景分发键盘输入。 */
    public final void handleScene() {

        switch (currentScene) {

            case 1:
                if (hurtFlag && MainGame.dialogIcon == 1) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                    break;
                }
                if (MainGame.getSetting(4) <= 0 && !isShopRefresh) {
                    // 1001 起的键值对应触屏按钮编号
                    if (isItemIdRange()) {
                        useSlot(MainGame.identity(GameCanvas.heldKey) - 1001);
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -6:
                            if (!cutscene) {
                                MainGame.playSaveSlot(10, false);
                                requestScene(10);
                            }
                            break;
                        case -5:
                        case '5':
                        case 'g':
                            if (isHeroBusy()) {
                                return;
                            }
                            player.onPlatformChange(true);
                            if ((currentLevel = player.getFacing()) >= 0) {
                                ((Troop) panels[indexOfType(currentLevel)])
                                        .turnAround();
                                requestScene(45);
                                return;
                            }
                            if (player.pickAttack(true) >= 0) {
                                switch (player.pickAttack(false)) {
                                    case 4:
                                        hurtFlag = true;
                                        MainGame.showDialog(160, 119, 0,
                                                "耐久不足", 0, true, 11);
                                        return;
                                    case 5:
                                        break;
                                    default:
                                        player.onRecover();
                                        player.setState((byte) 25);
                                        return;
                                }
                            }
                            break;
                        case 35:
                        case 'j':
                            useSlot(5);
                            break;
                        case 42:
                        case 'u':
                            useSlot(4);
                            break;
                        case 48:
                        case 'm':
                            if (!cutscene) {
                                MainGame.playSaveSlot(10, false);
                                requestScene(2);
                            }
                            return;
                        case 49:
                        case 'r':
                            useSlot(0);
                            break;
                        case 51:
                        case 'y':
                            useSlot(1);
                            break;
                        case 55:
                        case 'v':
                            useSlot(2);
                            break;
                        case 57:
                        case 'n':
                            useSlot(3);
                            break;
                        default:
                            break;
                    }

                    switch (MainGame.identity(GameCanvas.keyCode)) {
                        case -5:
                        case '5':
                        case 'g':
                            if (MapData.inBuilding() && !isHeroBusy()) {
                                if (player.state != 1 && player.state != 0) {
                                    if (player.state == 2 && !player.ready) {
                                        for (int i = 1; i < PlayerSprite.stepFrames.length; i++) {
                                            if (player.hurtTimer >= PlayerSprite.stepFrames[i - 1]
                                                    && player.hurtTimer < PlayerSprite.stepFrames[i]
                                                    && player.hurtTimer > 1) {
                                                player.ready = true;
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                                player.onCollide();
                                player.setState((byte) 2);
                                return;
                            }
                            break;
                        case -4:
                        case 54:
                        case 104:
                            if (!isHeroBusy()) {
                                player.onHurt((byte) 3);
                                return;
                            }
                            break;
                        case -3:
                        case 52:
                        case 102:
                            if (!isHeroBusy()) {
                                player.onHurt((byte) 2);
                                return;
                            }
                            break;
                        case -2:
                        case 56:
                        case 98:
                            if (!isHeroBusy()) {
                                player.onHurt((byte) 1);
                                return;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (!isHeroBusy()) {
                                player.onHurt((byte) 0);
                                return;
                            }
                            break;
                        default:
                            switch (player.state) {
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                    return;
                                default:
                                    if (player.state != 0) {
                                        player.setState((byte) 0);
                                    }
                                    break;
                            }
                            break;
                    }
                }
                break;

            case 2:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case 48:
                    case 53:
                    case 103:
                    case 109:
                        requestScene(1);
                        MainGame.playSaveSlot(10, false);
                        break;
                }
                break;

            case 10:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                    case -6:
                        requestScene(1);
                        MainGame.playSaveSlot(10, false);
                        return;
                    case -4:
                    case 54:
                    case 104:
                        requestScene(11);
                        MainGame.playSaveSlot(9, true);
                        return;
                    case -3:
                    case 52:
                    case 102:
                        requestScene(15);
                        MainGame.playSaveSlot(9, true);
                        break;
                }

                syncTabPage();
                break;

            case 11:
                if (dropConfirm) {
                    MainGame.handleMenuChoice(2, true, true);
                } else if (itemConfirm) {
                    MainGame.handleMenuChoice(6, true, true);
                } else if (menuNoticeShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else if (selectionActive) {
                    if (trySelectItem() == 2) {
                        runActionStep();
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            selectionActive = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            runActionStep();
                            break;
                        case -2:
                        case 56:
                        case 98:
                            MainGame.playSaveSlot(9, false);
                            actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                    actionList.length, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            MainGame.playSaveSlot(9, false);
                            actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                    actionList.length, true);
                            break;
                    }
                } else if (isItemIdRange()) {
                    if (selectedIndex == MainGame.identity(GameCanvas.heldKey)
                            - 1001) {
                        prepareActions();
                    } else {
                        selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                - 1001;
                        MainGame.playSaveSlot(9, true);
                    }
                } else {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case 2000:
                            requestScene(10);
                            break;
                        case 2001:
                            requestScene(12);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (selectedIndex >= 0) {
                                selectedIndex -= 7;
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            } else {
                                selectedIndex += 7;
                                if (selectedIndex >= 35) {
                                    selectedIndex %= 7;
                                }
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            if (selectedIndex < 0) {
                                requestScene(10);
                            } else if (selectedIndex % 7 == 0) {
                                selectedIndex += 6;
                            } else {
                                selectedIndex--;
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            if (selectedIndex < 0) {
                                requestScene(12);
                            } else {
                                if (selectedIndex % 7 == 6) {
                                    selectedIndex -= 6;
                                } else {
                                    selectedIndex++;
                                }
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            prepareActions();
                            break;
                        case -7:
                            if (selectedIndex < 0) {
                                requestScene(1);
                                return;
                            }
                            selectedIndex = -1;
                            MainGame.playSaveSlot(9, true);
                            return;
                    }
                    syncTabPage();
                }
                break;

            case 12:
                if (itemConfirm) {
                    MainGame.handleMenuChoice(6, true, true);
                } else if (menuNoticeShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else if (selectionActive) {
                    if (trySelectItem() == 2) {
                        switch (actionIndex) {
                            case 0:
                                selectionActive = false;
                                break;
                            default:
                                showStageMessage();
                                break;
                        }
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            selectionActive = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            showStageMessage();
                            break;
                        case -2:
                        case 56:
                        case 98:
                            actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                    actionList.length, true);
                            MainGame.playSaveSlot(9, false);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                    actionList.length, true);
                            MainGame.playSaveSlot(9, false);
                            break;
                    }
                } else {

                    if (isItemIdRange()) {
                        selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                - 1001;
                        if (comboCount < 0) {
                            comboCount = 0;
                        }
                        MainGame.playSaveSlot(9, true);
                    }
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                                comboCount = 0;
                            } else if (canAfford(selectedIndex)) {
                                selectionActive = true;
                                actionIndex = 1;
                                resetSelection();
                                appendHistory((byte) 12);
                                appendHistory((byte) 3);
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (selectedIndex >= 0 && --selectedIndex < comboCount) {
                                comboCount--;
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                                comboCount = 0;
                            } else {
                                if (++selectedIndex >= comboCount + 5) {
                                    comboCount++;
                                }
                                if (selectedIndex > 10) {
                                    selectedIndex = 0;
                                    comboCount = 0;
                                }
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            requestScene(11);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            requestScene(13);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -7:
                            if (selectedIndex < 0) {
                                requestScene(1);
                            } else {
                                selectedIndex = -1;
                                MainGame.playSaveSlot(9, true);
                            }
                            break;
                    }
                    syncTabPage();
                }
                break;

            case 13:
                if (menuNoticeShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else if (selectionActive) {
                    if (trySelectItem() == 2) {
                        switch (actionIndex) {
                            case 0:
                                selectionActive = false;
                                break;
                            case 1:
                                trySelectSlot();
                                break;
                            default:
                                break;
                        }
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            selectionActive = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            trySelectSlot();
                            break;
                        case -2:
                        case 56:
                        case 98:
                            MainGame.playSaveSlot(10, false);
                            actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                    actionList.length, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            MainGame.playSaveSlot(10, false);
                            actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                    actionList.length, true);
                            break;
                    }
                } else {

                    if (isItemIdRange()) {
                        if (selectedIndex == MainGame.identity(GameCanvas.heldKey)
                                - 1001) {
                            openSlotActions();
                        } else {
                            selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                    - 1001;
                            MainGame.playSaveSlot(9, true);
                        }
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            openSlotActions();
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (selectedIndex >= 0) {
                                selectedIndex--;
                            }
                            MainGame.playSaveSlot(9, false);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            selectedIndex = ++selectedIndex % 3;
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            requestScene(12);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            requestScene(14);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            if (selectedIndex < 0) {
                                requestScene(1);
                                return;
                            }
                            selectedIndex = -1;
                            return;
                    }
                    syncTabPage();
                }
                break;

            case 14:
                if (selectionActive) {
                    switch (trySelectItem()) {
                        case 2:
                            updateActionState();
                            break;
                        default:
                            break;
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            MainGame.playSaveSlot(9, false);
                            selectionActive = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            updateActionState();
                            break;
                        case -2:
                        case 56:
                        case 98:
                            actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                    actionList.length, true);
                            MainGame.playSaveSlot(10, false);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                    actionList.length, true);
                            MainGame.playSaveSlot(10, false);
                            break;
                    }
                } else {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.playSaveSlot(10, false);
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            } else {
                                selectionActive = true;
                                actionIndex = 1;
                                resetSelection();
                                appendHistory((byte) 1);
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (TechTree.activeCount > 0 && selectedIndex >= 0) {
                                selectedIndex--;
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            if (TechTree.activeCount > 0) {
                                if (selectedIndex < 0) {
                                    selectedIndex = 0;
                                } else {
                                    selectedIndex = ++selectedIndex
                                            % TechTree.activeCount;
                                }
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            requestScene(13);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            requestScene(15);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            if (selectedIndex < 0) {
                                requestScene(1);
                                return;
                            }
                            selectedIndex = -1;
                            return;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                            selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                    - 1001;
                            MainGame.playSaveSlot(9, true);
                            break;
                    }

                    syncTabPage();
                }
                break;

            case 15:
                if (quitConfirm) {
                    MainGame.handleMenuChoice(2, true, true);
                } else if (saveNoticeShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else {
                    switch (MainGame.identity(GameCanvas.heldKey)) {

                        case -3:
                        case 52:
                        case 102:
                            requestScene(14);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            requestScene(10);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            selectedIndex = GameCanvas.wrapIncrement(selectedIndex,
                                    5, true);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            selectedIndex = GameCanvas.wrapDecrement(selectedIndex,
                                    5, true);
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            switch (selectedIndex) {
                                case 0:
                                    if (MapData.inBuilding()) {
                                        saveNoticeShown = true;
                                        MainGame.showDialog(160, 119, 0, "战斗时无法存档，请返回桃源村后存档", 1, false, 11);
                                        break;
                                    }
                                    pendingQuest = 2;
                                    MainGame.requestSceneIndex(14);
                                    break;
                                case 1:
                                    pendingQuest = 2;
                                    MainGame.requestSceneIndex(15);
                                    break;
                                case 2:
                                    MainGame.requestSceneIndex(9);
                                    break;
                                case 3:
                                    requestScene(60);
                                    break;
                                case 4: // 返回主菜单
                                    quitConfirm = true;
                                    MainGame.showDialog(160, 119, 0, "是否返回主菜单？", 2, false, 11);
                                    break;

                            }
                            MainGame.playSaveSlot(10, false);
                            break;
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            requestScene(1);
                            break;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                            selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                    - 1001;
                            MainGame.playSaveSlot(9, true);
                            break;
                    }
                    syncTabPage();
                }
                break;
            case 16:
                switch (MainGame.identity(GameCanvas.keyCode)) {
                    case -2:
                    case '8':
                    case 'b':
                        if (MainGame.scrollOffset + 12 < MainGame.textLines.length) {
                            MainGame.scrollOffset++;
                        }
                        break;
                    case -1:
                    case '2':
                    case 't':
                        if (MainGame.scrollOffset > 0) {
                            MainGame.scrollOffset--;
                        }
                        break;
                }

                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case '5':
                    case 'g':
                        requestScene(lastState);
                        MainGame.playSaveSlot(10, false);
                        break;
                }
                break;

            case 17:
                if (!isBlinking) {
                    if (MainGame.identity(GameCanvas.heldKey) >= 1001 && MainGame.identity(GameCanvas.heldKey) <= 1020) {
                        if (findHitIndex() == MainGame.identity(GameCanvas.heldKey) - 1001) {
                            onTouchMap();
                        } else {
                            columnCount = gridLayout[MainGame.identity(GameCanvas.heldKey) - 1001][0];
                            columnWidth = gridLayout[MainGame.identity(GameCanvas.heldKey) - 1001][1];
                        }
                    }

                    switch (MainGame.identity(GameCanvas.keyCode)) {
                        case -4:
                        case '6':
                        case 'h':
                            columnCount += idleCycles;
                            advanceIdle();
                            if (columnCount > 230) {
                                columnCount = 230;
                            }
                            break;
                        case -3:
                        case '4':
                        case 'f':
                            columnCount -= idleCycles;
                            advanceIdle();
                            if (columnCount < 10) {
                                columnCount = 10;
                            }
                            break;
                        case -2:
                        case '8':
                        case 'b':
                            columnWidth += idleCycles;
                            advanceIdle();
                            if (columnWidth > 320) {
                                columnWidth = 320;
                            }
                            break;
                        case -1:
                        case '2':
                        case 't':
                            columnWidth -= idleCycles;
                            advanceIdle();
                            if (columnWidth < 30) {
                                columnWidth = 30;
                            }
                            break;
                        default:
                            bonusCount = 0;
                            idleCycles = 3;
                            break;
                    }
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -6:
                        case -5:
                        case '5':
                        case 'g':
                            onTouchMap();
                            break;
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            board.enterMap(0, 500, 275, (byte) 2, true);
                            break;
                    }

                }
                break;

            case 18:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -4:
                    case -3:
                    case '4':
                    case '6':
                    case 'f':
                    case 'h':
                        tabMode = ++tabMode % 2;
                        selectedIndex = 0;
                        MainGame.playSaveSlot(9, false);
                        break;
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        MainGame.playSaveSlot(10, false);
                        if (isUnlockBitSet(recipeIndex = (tabMode << 2) + selectedIndex)) {
                            requestScene(19);
                        }
                        break;
                    case -7:
                        MainGame.playSaveSlot(10, false);
                        requestScene(1);
                        break;
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:
                        MainGame.playSaveSlot(9, false);
                        selectedIndex = MainGame.identity(GameCanvas.heldKey) - 1001;
                        break;
                    case -2:
                    case 56:
                    case 98:
                        MainGame.playSaveSlot(9, false);
                        selectedIndex = GameCanvas.wrapIncrement(selectedIndex,
                                4, true);
                        break;
                    case -1:
                    case 50:
                    case 116:
                        MainGame.playSaveSlot(9, false);
                        selectedIndex = GameCanvas.wrapDecrement(selectedIndex,
                                4, true);
                        break;
                    case 1101:
                    case 1102:
                        if (tabMode != MainGame.identity(GameCanvas.heldKey) - 1101) {
                            tabMode = MainGame.identity(GameCanvas.heldKey)
                                    - 1101;
                            selectedIndex = 0;
                            MainGame.playSaveSlot(9, false);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (cookDialogShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else {
                    switch (MainGame.identity(GameCanvas.keyCode)) {
                        case -3:
                        case 52:
                        case 102:
                            eventTimer++;
                            if (cookAmount > 0 && (eventTimer % 2 == 0 || eventTimer > 8)) {
                                cookAmount--;
                            }
                            break;
                        case -4:
                        case 54:
                        case 104:
                            eventTimer++;
                            if (cookAmount < computeRankScore(recipeIndex) && (eventTimer % 2 == 0 || eventTimer > 8)) {
                                cookAmount++;
                            }
                            break;
                        case 268435455: // 无按键
                            eventTimer = 0;
                            break;
                        default:
                            break;
                    }

                    byte groupId = (byte) (1 + recipeIndex);
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            requestScene(18);
                            MainGame.playSaveSlot(10, false);
                            break;
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            if (cookAmount > 0) {
                                switch (ItemBag.canAdd(groupId, cookAmount)) {
                                    case -1:
                                        ItemBag.add((byte) (1 + recipeIndex),
                                                cookAmount);
                                        if (recipeIndex < 4) {
                                            for (int i = 0; i < 3; i++) {
                                                ItemBag.remove(
                                                        baseTable[recipeIndex][i],
                                                        cookAmount
                                                                * baseDivisors[recipeIndex][i]);
                                            }
                                        } else {
                                            for (int i = 0; i < 3; i++) {
                                                ItemBag.remove(
                                                        bonusTable[recipeIndex - 4][i],
                                                        cookAmount * bonusDivisors[i]);
                                            }
                                            ItemBag.consumeGroup(bonusTable[recipeIndex - 4][3], cookAmount * bonusDivisors[3]);
                                        }
                                        cookDialogShown = true;
                                        MainGame.showDialog(160, 119, 0,
                                                new StringBuffer()
                                                        .append("料理成功，得到")
                                                        .append(cookAmount)
                                                        .append("个")
                                                        .append(
                                                                Item.names[1 + recipeIndex])
                                                        .toString(),
                                                1, false, 16);
                                        break;
                                    case -3:
                                    case -2:
                                        cookDialogShown = true;
                                        MainGame.showDialog(160, 119, 0,
                                                "背包已满，请清理背包！", 1, false, 11);
                                        break;
                                    default:
                                        cookDialogShown = true;
                                        MainGame.showDialog(160, 119, 0,
                                                "可携带数量超过最大值！", 1, false, 11);
                                        break;
                                }
                                return;
                            }
                            break;
                    }
                }
                break;

            case 29:
                if (isScriptFinished()) {
                    if (isShopRefresh) {
                        animator.resume();
                        break;
                    }
                    requestScene(1);
                }
                break;

            case 36:
                if (fadeTicks > 12 && (MainGame.identity(GameCanvas.heldKey)
                        != 268435455)) {
                    MainGame.freeAllSprites();
                    MainGame.requestSceneIndex(2);
                }
                break;

            case 37:
                confirmIfZero();
                break;

            case 42:
                if (taskAlertShown || taskHintShown || taskNoticeShown) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else if (taskConfirm) {
                    MainGame.handleMenuChoice(2, true, true);
                } else if (selectionActive) {
                    if (trySelectItem() == 2) {
                        handleTaskPanel();
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            selectionActive = false;
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            handleTaskPanel();
                            break;
                        case -2:
                        case 56:
                        case 98:
                            MainGame.playSaveSlot(9, false);
                            actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                    actionList.length, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            MainGame.playSaveSlot(9, false);
                            actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                    actionList.length, true);
                            break;
                    }
                } else {
                    if (isItemIdRange()) {
                        selectedIndex = MainGame.identity(GameCanvas.heldKey)
                                - 1001;
                        MainGame.playSaveSlot(9, false);
                    }

                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.playSaveSlot(10, false);
                            if (dataCount > 0) {
                                selectionActive = true;
                                actionIndex = 1;
                                resetSelection();
                                appendHistory((byte) 1);
                                switch (tabMode) {
                                    case 0:
                                        appendHistory((byte) 2);
                                        break;
                                    case 1:
                                        if (TechTree.isAvailable((int) taskIds[selectedIndex], true)) {
                                            appendHistory((byte) 18);
                                            actionIndex = actionList.length - 1;
                                        }
                                        break;
                                }
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            MainGame.playSaveSlot(9, false);
                            switch (tabMode) {
                                case 0:
                                    selectedIndex = GameCanvas.wrapDecrement(selectedIndex, TechTree.queueSize, false);
                                    break;
                                case 1:
                                    selectedIndex = GameCanvas.wrapDecrement(selectedIndex, TechTree.bufferSize, false);
                                    break;
                                case 2:
                                    selectedIndex = GameCanvas.wrapDecrement(selectedIndex, TechTree.listSize, false);
                                    break;
                            }
                            if (cursorFrame > selectedIndex) {
                                cursorFrame--;
                            }
                            break;
                        case -2:
                        case 56:
                        case 98:
                            MainGame.playSaveSlot(9, false);
                            switch (tabMode) {
                                case 0:
                                    selectedIndex = GameCanvas.wrapIncrement(selectedIndex,
                                            TechTree.queueSize, false);
                                    break;
                                case 1:
                                    selectedIndex = GameCanvas.wrapIncrement(selectedIndex,
                                            TechTree.bufferSize, false);
                                    break;
                                case 2:
                                    selectedIndex = GameCanvas.wrapIncrement(selectedIndex,
                                            TechTree.listSize, false);
                                    break;
                            }
                            if (selectedIndex - 5 >= cursorFrame) {
                                cursorFrame++;
                            }
                            break;
                        case -3:
                        case 52:
                        case 102:
                            MainGame.playSaveSlot(9, false);
                            selectedIndex = 0;
                            cursorFrame = 0;
                            tabMode = GameCanvas.wrapDecrement(tabMode, 3, true);
                            loadTaskData();
                            break;
                        case -4:
                        case 54:
                        case 104:
                            MainGame.playSaveSlot(9, false);
                            selectedIndex = 0;
                            cursorFrame = 0;
                            tabMode = GameCanvas.wrapIncrement(tabMode, 3, true);
                            loadTaskData();
                            break;
                        case -7:
                            MainGame.playSaveSlot(10, false);
                            requestScene(1);
                            break;
                        case 1101:
                        case 1102:
                        case 1103:
                            if (tabMode != MainGame.identity(GameCanvas.heldKey) - 1101) {
                                MainGame.playSaveSlot(9, false);
                                selectedIndex = 0;
                                cursorFrame = 0;
                                tabMode = MainGame.identity(GameCanvas.heldKey)
                                        - 1101;
                                loadTaskData();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 43:
                handleQuestInput();
                break;

            case 44:
                handleInput();
                break;

            case 34:
                handleDialogKeys();
                break;

            case 45:
                switch (trySelectItem()) {
                    case 2:
                        runMenuAction();
                        MainGame.playSaveSlot(10, false);
                        break;
                }

                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        runMenuAction();
                        MainGame.playSaveSlot(10, false);
                        break;
                    case -1:
                    case 50:
                    case 116:
                        actionIndex = GameCanvas.wrapDecrement(actionIndex,
                                actionList.length, true);
                        MainGame.playSaveSlot(9, false);
                        break;
                    case -2:
                    case 56:
                    case 98:
                        actionIndex = GameCanvas.wrapIncrement(actionIndex,
                                actionList.length, true);
                        MainGame.playSaveSlot(9, false);
                        break;
                    case -7:
                        MainGame.playSaveSlot(10, false);
                        requestScene(1);
                        break;
                }
                break;

            case 46:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        MainGame.placeholder();
                        break;
                }
                break;

            case 47:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        player.health = Balance.getHitPoints(player);
                        MainGame.placeholder();
                        break;
                }
                break;

            case 48:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        MainGame.placeholder();
                        break;
                }
                break;

            case 49:
                MainGame.handleMenuChoice(2, false, true);
                break;

            case 51:
                MainGame.handleMenuChoice(2, false, true);
                break;

            case 52:
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case '5':
                    case 'g':
                        MainGame.placeholder();
                        break;
                }
                break;

            case 60:
                switch (MainGame.identity(GameCanvas.keyCode)) {
                    case -2:
                    case '8':
                    case 'b':
                        if (MainGame.scrollOffset + 12 < MainGame.textLines.length) {
                            MainGame.scrollOffset++;
                        }
                        break;
                    case -1:
                    case '2':
                    case 't':
                        if (MainGame.scrollOffset > 0) {
                            MainGame.scrollOffset--;
                        }
                        break;
                    default:
                        break;
                }

                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        MainGame.playSaveSlot(10, false);
                        requestScene(lastState);
                        break;
                    case -4:
                    case 54:
                    case 104:
                        if (currentScene == 3) {
                            MainGame.scrollOffset = 0;
                            MainGame.helpCategory = GameCanvas.wrapIncrement(MainGame.helpCategory,
                                    MainGame.menuNames.length, true);
                            MainGame.buildHelpText();
                        }
                        break;
                    case -3:
                    case 52:
                    case 102:
                        if (currentScene == 3) {
                            MainGame.scrollOffset = 0;
                            MainGame.helpCategory = GameCanvas.wrapDecrement(MainGame.helpCategory,
                                    MainGame.menuNames.length, true);
                            MainGame.buildHelpText();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
