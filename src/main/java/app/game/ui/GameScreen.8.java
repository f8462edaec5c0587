package app.game.ui;

import engine.ui.input.KeyInput;
import app.game.Actor;
import app.game.ItemBag;
import app.game.ItemData;
import game.Quest;

public final class GameScreen {
    public static int screenState;
    private int lastSelection = -1;
    private int lastScroll = -1;
    public static Actor player;
    public static Actor[] actors = new Actor[30];
    public static int selectedLevel;
    public static int status;
    private byte mode;
    public static boolean uiLocked;
    public static boolean uiHidden;
    public static boolean inputBlocked;
    public static boolean needsRedraw;
    public static boolean finished;
    public static byte currentNpc;
    public static int timer;
    private static int[] toolDurability;
    public static byte[] toolLevels;
    private static String[] levelNames;
    private static String[] toolNames;
    private static int[] upgradePrices;
    private static byte[] menuOptions;
    public static boolean infoShown;
    public static boolean purchaseShown;
    public static boolean confirmShown;
    private static int menuIndex;
    public static boolean menuOpen;
    private static int shopTab;
    public static int scrollOffset;
    public static boolean scrolling;
    public static int scrollTarget;
    public static boolean animating;

    // Tabs 0 and 1 sell recipes (items from 9 and from 13), tabs 2 to 4 upgrade tools.
    public static void confirmPurchase() {
        purchaseShown = true;
        switch (shopTab) {
            case 0:
            case 1:
                if (selectedLevel > 0) {
                    if (ItemData.prices[(shopTab == 0 ? 9 : 13) + selectedLevel] > player.gold) {
                        MainGame.showDialog(160, 80, 0, "\u91d1\u5e01\u4e0d\u8db3\uff01", 1, false, 11);
                        return;
                    }
                    if (isRecipeOwned(selectedLevel + (shopTab << 2) - 1)) {
                        if (isPurchasable((byte) ((shopTab == 0 ? 9 : 13) + selectedLevel))) {
                            switch (ItemBag.add((byte) ((shopTab == 0 ? 9 : 13) + selectedLevel), 1)) {
                                case -3:
                                    MainGame.showDialog(160, 80, 0,
                                            "\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u80cc\u5305\uff01", 1,
                                            false, 11);
                                    return;
                                case -1:
                                    recordPurchase((byte) ((shopTab == 0 ? 9 : 13) + selectedLevel), 1);
                                    MainGame.showDialog(160, 80, 0,
                                            "\u8d2d\u4e70\u6210\u529f\uff01\u8bf7\u5230$\u6599\u7406\u5e08\u5085$\u5904\uff0c\u89e3\u9501\u8be5\u6599\u7406\uff01",
                                            1, false, 16);
                                    return;
                                default:
                                    MainGame.showDialog(160, 80, 0, "\u8be5\u7269\u54c1\u4e0d\u80fd\u518d\u62ff\u4e86\uff01", 1,
                                            false, 11);
                                    return;
                            }
                        }
                        break;
                    }
                    MainGame.showDialog(160, 80, 0, "\u8bf7\u52ff\u8d8a\u7ea7\u5347\u7ea7\u3002", 1, false, 11);
                    return;
                }
                MainGame.showDialog(160, 80, 0, "\u6682\u65f6\u4e0d\u80fd\u8d2d\u4e70\uff01", 1, false, 11);
                return;
            case 2:
            case 3:
            case 4:
                if (selectedLevel > 0) {
                    if (toolLevels[shopTab - 2] == selectedLevel) {
                        if (upgradePrices[selectedLevel] > player.gold) {
                            MainGame.showDialog(160, 80, 0, "\u91d1\u5e01\u4e0d\u8db3\uff01", 1, false, 11);
                            return;
                        }
                        setToolLevel((byte) (shopTab - 2), (byte) (selectedLevel + 1));
                        player.gold -= upgradePrices[selectedLevel];
                        MainGame.showDialog(160, 80, 0, "\u5347\u7ea7\u6210\u529f\uff01", 1, false, 16);
                        return;
                    }
                    MainGame.showDialog(160, 80, 0, "\u8bf7\u52ff\u8d8a\u7ea7\u5347\u7ea7\u3002", 1, false, 11);
                    return;
                }
                MainGame.showDialog(160, 80, 0, "\u6682\u65f6\u4e0d\u80fd\u8d2d\u4e70\uff01", 1, false, 11);
                break;
            default:
                break;
        }
    }

    private static void selectMenuOption() {
        menuOpen = false;
        switch (menuOptions[menuIndex]) {
            case 0:
                menuOpen = false;
                return;
            case 3:
                infoShown = true;
                switch (shopTab) {
                    case 0:
                        MainGame.showDialog(160, 80, 0, ItemData.descriptions[9 + selectedLevel], 1, false, 11);
                        return;
                    case 1:
                        MainGame.showDialog(160, 80, 0, ItemData.descriptions[13 + selectedLevel], 1, false, 11);
                        return;
                    case 2:
                    case 3:
                    case 4:
                        {
                            // durability of the tool at the selected level
                            int durability = 0;
                            switch (selectedLevel) {
                                case 0:
                                    durability = 8;
                                    break;
                                case 1:
                                    durability = 24;
                                    break;
                                case 2:
                                    durability = 40;
                                    break;
                                case 3:
                                    durability = 80;
                                    break;
                                default:
                                    break;
                            }
                            MainGame.showDialog(160, 80, 0,
                                    new StringBuffer().append("\u5347\u7ea7\u4e3a").append(levelNames[selectedLevel]).append(toolNames[shopTab - 2])
                                    .append("\u5de5\u5177\uff0c\u5355\u6b21\u91c7\u96c6\u91cf").append(1 + selectedLevel)
                                    .append("-").append(3 + selectedLevel).append("\u4e2a\uff0c\u8010\u4e45\u5ea6\uff1a")
                                    .append(durability).toString(), 1, false, 11);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 4:
            case 19:
                confirmShown = true;
                MainGame.dialogType = 1;
                MainGame.showDialog(160, 80, 0,
                        new StringBuffer().append("\u9700\u82b1\u8d39")
                        .append(shopTab <= 1 ? ItemData.prices[(shopTab == 0 ? 9 : 13) + selectedLevel] : upgradePrices[selectedLevel]).append("\u91d1\u5e01").toString(),
                        2, false, 11);
                break;
            default:
                break;
        }
    }

    private void openItemMenu() {
        menuOpen = true;
        menuIndex = 1;
        clearMenuOptions();
        switch (shopTab) {
            case 0:
                if (isRecipeOwned(selectedLevel)) {
                    if (canShowInfo((byte) (9 + selectedLevel))) {
                        addMenuOption((byte) 3);
                        return;
                    }
                    break;
                }
                if (isPurchasable((byte) (9 + selectedLevel))) {
                    addMenuOption((byte) 4);
                    if (canShowInfo((byte) (9 + selectedLevel))) {
                        addMenuOption((byte) 3);
                        return;
                    }
                    break;
                }
                menuOpen = false;
                menuIndex = 0;
                return;
            case 1:
                if (isRecipeOwned(4 + selectedLevel)) {
                    if (canShowInfo((byte) (13 + selectedLevel))) {
                        addMenuOption((byte) 3);
                        return;
                    }
                    break;
                }
                if (isPurchasable((byte) (13 + selectedLevel))) {
                    addMenuOption((byte) 4);
                    if (canShowInfo((byte) (13 + selectedLevel))) {
                        addMenuOption((byte) 3);
                        return;
                    }
                    break;
                }
                menuOpen = false;
                menuIndex = 0;
                return;
            case 2:
                if (toolLevels[0] >= selectedLevel + 1) {
                    addMenuOption((byte) 3);
                    return;
                }
                if (isToolAvailable((byte) (selectedLevel + 1))) {
                    addMenuOption((byte) 19);
                    addMenuOption((byte) 3);
                    return;
                }
                menuOpen = false;
                menuIndex = 0;
                return;
            case 3:
                if (toolLevels[1] >= selectedLevel + 1) {
                    addMenuOption((byte) 3);
                    return;
                }
                if (isToolAvailable((byte) (selectedLevel + 1))) {
                    addMenuOption((byte) 19);
                    addMenuOption((byte) 3);
                    return;
                }
                menuOpen = false;
                menuIndex = 0;
                return;
            case 4:
                if (toolLevels[2] >= selectedLevel + 1) {
                    addMenuOption((byte) 3);
                    return;
                }
                if (isToolAvailable((byte) (selectedLevel + 1))) {
                    addMenuOption((byte) 19);
                    addMenuOption((byte) 3);
                    return;
                }
                menuOpen = false;
                menuIndex = 0;
                break;
            default:
                break;
        }
    }

    private void updateShop() {
        if (confirmShown) {
            MainGame.updateConfirmDialog(2, false, true);
            return;
        }
        if (!infoShown && !purchaseShown) {
            if (menuOpen) {
                if (touchMenuItem() == 2) {
                    selectMenuOption();
                }
                switch (MainGame.readKey(KeyInput.state)) {
                    case -7:
                        menuOpen = false;
                        MainGame.playSound(10, false);
                        return;
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        selectMenuOption();
                        return;
                    case -2:
                    case 56:
                    case 98:
                        menuIndex = KeyInput.next(menuIndex, menuOptions.length, true);
                        MainGame.playSound(9, false);
                        break;
                    case -1:
                    case 50:
                    case 116:
                        menuIndex = KeyInput.previous(menuIndex, menuOptions.length, true);
                        MainGame.playSound(9, false);
                        return;
                    default:
                        break;
                }
                return;
            }
            if (isListTouched()) {
                if (selectedLevel != MainGame.readKey(KeyInput.state) - 1001) {
                    selectedLevel = MainGame.readKey(KeyInput.state) - 1001;
                    MainGame.playSound(9, true);
                } else {
                    openItemMenu();
                }
            }
            // touch codes 1101..1106 select a shop tab
            if (MainGame.readKey(KeyInput.state) >= 1101 && MainGame.readKey(KeyInput.state) <= 1106 && shopTab != MainGame.readKey(KeyInput.state) - 1101) {
                shopTab = MainGame.readKey(KeyInput.state) - 1101;
                selectedLevel = 0;
            }
            switch (MainGame.readKey(KeyInput.state)) {
                case -7:
                    changeState(1);
                    return;
                case -6:
                case -5:
                case 53:
                case 103:
                    openItemMenu();
                    break;
                case -4:
                case 54:
                case 104:
                    selectedLevel = 0;
                    shopTab = KeyInput.next(shopTab, 5, true);
                    return;
                case -3:
                case 52:
                case 102:
                    selectedLevel = 0;
                    shopTab = KeyInput.previous(shopTab, 5, true);
                    return;
                case -2:
                case 56:
                case 98:
                    selectedLevel = KeyInput.next(selectedLevel, 4, true);
                    return;
                case -1:
                case 50:
                case 116:
                    selectedLevel = KeyInput.previous(selectedLevel, 4, true);
                    return;
                default:
                    break;
            }
            return;
        }
        switch (MainGame.readKey(KeyInput.state)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                {
                    MainGame.closeDialog();
                    break;
                }
            default:
                break;
        }
    }

    private void selectNpcOption() {
        menu: switch (menuOptions[menuIndex]) {
            case 0:
                changeState(1);
                return;
            case 4:
                switch (currentNpc) {
                    case 5:
                        changeState(43);
                        break menu;
                    case 16:
                        shopTab = 0;
                        changeState(44);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                shopTab = 1;
                changeState(44);
                return;
            case 6:
                if (hasRecipeItem()) {
                    changeState(48);
                    return;
                }
                changeState(18);
                return;
            case 13:
                actors[actorIndexOf(currentNpc)].interact();
                return;
            case 14:
                {
                    GameScreen screen = this;
                    switch (currentNpc) {
                        case 0:
                            {
                                int quest = 0;
                                while (true) {
                                    if (quest > 4) {
                                        break menu;
                                    }
                                    if (Quest.getState(quest, true) == 3) {
                                        screen.startScript(77 + (quest << 1), true);
                                        return;
                                    }
                                    quest++;
                                }
                            }
                        case 1:
                            screen.startScript(84, true);
                            break;
                        case 2:
                            screen.startScript(78, true);
                            break;
                        case 3:
                            screen.startScript(62, true);
                            break;
                        case 5:
                            screen.startScript(88, true);
                            break;
                        case 6:
                            screen.startScript(80, true);
                            break;
                        case 9:
                            screen.startScript(89, true);
                            break;
                        case 15:
                            screen.startScript(86, true);
                            break;
                        case 16:
                            screen.startScript(90, true);
                            break;
                        case 19:
                            if (Quest.progress[0] == 0) {
                                screen.startScript(4, true);
                                break;
                            }
                            screen.startScript(82, true);
                            break;
                        default:
                            switch (Quest.getState((int) Quest.questFor(currentNpc), false)) {
                                case 2:
                                    if (Quest.isReady((int) Quest.questFor(currentNpc), false)) {
                                        screen.startScript(Quest.readyDialog(Quest.questFor(currentNpc)), true);
                                        break;
                                    }
                                    screen.startScript(Quest.progressDialog(Quest.questFor(currentNpc)), true);
                                    return;
                                case 3:
                                    screen.startScript(Quest.doneDialog(Quest.questFor(currentNpc)), true);
                                    break;
                                default:
                                    return;
                            }
                            break;
                    }
                    break;
                }
            case 15:
                changeState(51);
                return;
            case 16:
                changeState(42);
                break;
            case 17:
                // tool repair: each of these NPCs repairs one tool
                switch (currentNpc) {
                    case 2:
                        if (toolDurability[2] >= maxDurability(toolLevels[2])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (toolLevels[2] > 0) {
                            if (player.gold >= repairCost((byte) 2)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 2))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                changeState(49);
                                return;
                            }
                            MainGame.showDialog(160, 119, 0,
                                    new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 2))
                                    .append("#\u4e2a\u91d1\u5e01\uff0c\u4fee\u7406\u8d39\u4e0d\u8db3\uff01").toString(),
                                    1, false, 11);
                            break;
                        }
                        MainGame.showDialog(160, 119, 0, "\u6682\u65e0\u5de5\u5177\uff0c\u4e0d\u53ef\u4fee\u7406\uff01", 1, false, 11);
                        break;
                    case 6:
                        if (toolDurability[1] >= maxDurability(toolLevels[1])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (toolLevels[1] > 0) {
                            if (player.gold >= repairCost((byte) 1)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 1))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                changeState(49);
                                return;
                            }
                            MainGame.showDialog(160, 119, 0,
                                    new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 1))
                                    .append("#\u4e2a\u91d1\u5e01\uff0c\u4fee\u7406\u8d39\u4e0d\u8db3\uff01").toString(),
                                    1, false, 11);
                            break;
                        }
                        MainGame.showDialog(160, 119, 0, "\u6682\u65e0\u5de5\u5177\uff0c\u4e0d\u53ef\u4fee\u7406\uff01", 1, false, 11);
                        break;
                    case 19:
                        if (toolDurability[0] >= maxDurability(toolLevels[0])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (toolLevels[0] > 0) {
                            if (player.gold >= repairCost((byte) 0)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 0))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                changeState(49);
                                return;
                            }
                            MainGame.showDialog(160, 119, 0,
                                    new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 0))
                                    .append("#\u4e2a\u91d1\u5e01\uff0c\u4fee\u7406\u8d39\u4e0d\u8db3\uff01").toString(),
                                    1, false, 11);
                            break;
                        }
                        MainGame.showDialog(160, 119, 0, "\u6682\u65e0\u5de5\u5177\uff0c\u4e0d\u53ef\u4fee\u7406\uff01", 1, false, 11);
                        break;
                    default:
                        break;
                }
                changeState(46);
                return;
            default:
                break;
        }
    }

    // -1: no menu item touched, 1: cursor moved to the touched item, 2: touched item was already selected
    private static int touchMenuItem() {
        if (isListTouched()) {
            if (menuIndex != MainGame.readKey(KeyInput.state) - 1001) {
                menuIndex = MainGame.readKey(KeyInput.state) - 1001;
                MainGame.playSound(9, false);
                return 1;
            }
            return 2;
        }
        return -1;
    }

    public static boolean hasRecipeItem() {
        for (byte item = 9; item <= 16; item++) {
            if (ItemBag.contains(item)) {
                return true;
            }
        }
        return false;
    }

    private void touchTabs() {
        if (MainGame.readKey(KeyInput.state) >= 1101 && MainGame.readKey(KeyInput.state) <= 1106 && screenState != 10 + (MainGame.readKey(KeyInput.state) - 1101)) {
            changeState(10 + (MainGame.readKey(KeyInput.state) - 1101));
            MainGame.playSound(9, true);
        }
    }
}
