package app.game.ui;

import app.support.GameCanvas;
import app.game.Actor;
import app.game.Item;
import app.game.ItemBag;
import model.QuestBook;

import javax.microedition.lcdui.Graphics;

// Drawing routines for the crafting, quest, inventory and shop screens.
public final class GameScreen {
    public static byte fillValue = 0;
    public static int screenState;
    public static Actor actor;
    public static int cur_opt;
    public static int scrollPos;
    // Number of items picked for crafting or buying.
    public static int quantity;
    public static boolean unlocked;
    public static boolean newgame;
    // Materials and amounts needed for the first four craftable items.
    private static byte[][] ingredients = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] ingredientCounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    // Materials for the last four craftable items; the fourth entry is a piece of equipment.
    private static byte[][] advIngredients = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] advIngredientCounts = {1, 1, 1, 1};
    public static boolean questDialog;
    public static boolean questConfirm;
    public static boolean questNotice;
    public static boolean questResult;
    public static boolean craftDialog;
    public static int craftItem;
    public static boolean overlayShown;
    private static int textScrollOffset;
    private static String scrollingText = "";
    private static boolean textScrollReverse;
    public static int firstRow;
    private static int questCount;
    public static byte[] questIds;
    public static byte[] gearLevels;
    public static final String[] gearNames;
    private static int[] gearPrices;
    private static byte[] popupItems;
    public static boolean buyDialog;
    // While set, prices are multiplied by the picked quantity.
    public static boolean keyrepeat;
    public static boolean confirm;
    public static boolean upgradeDialog;
    public static boolean popupShown;
    private static int cur_tab;
    private static int pulseTick;
    private static final String[] tabTitles;
    private static int textWidth;

    public static void drawPulse(int x, int y, int width) {
        MainGame.fpSprites.getImage(2);
        int halfWidth = MainGame.fpSprites.lastImage.getWidth() / 2;
        int height = MainGame.fpSprites.lastImage.getHeight();
        GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, x - width / 2 - pulseTick / 2 % 3, y - height / 2, 0, 0,
                halfWidth, height);
        GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, x + width / 2 - halfWidth + pulseTick / 2 % 3,
                y - height / 2, halfWidth, 0, halfWidth, height);
        pulseTick++;
    }

    private void drawCraftList() {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(16, 70);
        drawScrollbar(cur_opt < 0 ? 0 : cur_opt, 194, 108, 112, 4, false);
        for (int row = 0; row < 4; row++) {
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 54, 125 + row * 21, 3);
            if (isUnlockBitSet(row + (cur_tab == 0 ? 0 : 4))) {
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(row + 38 + (cur_tab == 0 ? 0 : 4)), 54,
                        125 + row * 21, 3);
            } else {
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 54, 125 + row * 21, 3);
            }
            if (isUnlockBitSet(row + (cur_tab == 0 ? 0 : 4))) {
                drawScrollingText(Item.names[row + 1 + (cur_tab == 0 ? 0 : 4)], 79, 134 + row * 21, 36,
                        cur_opt == row ? 16777215 : 9673129, 100, cur_opt == row);
            } else {
                drawBanner(79, 134 - MainGame.fpSprites.getImage(23).getHeight() + row * 21, cur_opt == row);
            }
        }
        drawSpinner(54, 125 + 21 * cur_opt);
    }

    private static void drawSlotIcon(int x, int y, byte type) {
        int height = MainGame.fpSprites.getImage(98).getHeight();
        switch (Item.categoryOf(type)) {
            case 6:
                GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(8),
                        x - MainGame.fpSprites.getImage(8).getWidth() / 2, y, 0, height * (type - 17), 240, height);
                break;
            case 7:
                GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(17),
                        x - MainGame.fpSprites.getImage(17).getWidth() / 2, y, 0, height * (type - 29), 240, height);
                break;
            default:
                break;
        }
    }

    private static void drawSlotBadge(int x, int y, byte type) {
        switch (Item.categoryOf(type)) {
            case 6:
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(type + 3 - 17), x, 201, 3);
                break;
            case 7:
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(type + 15 - 29), x, 201, 3);
                break;
            default:
                break;
        }
    }

    // Draws "left/right" centred on x using the digit strip whose eleventh cell is the slash.
    private void drawStepper(int x, int y, int left, int right) {
        MainGame.fpSprites.getImage(53);
        int cellWidth = MainGame.fpSprites.lastImage.getWidth() / 11;
        int startX = x - cellWidth / 2 - (cellWidth % 2 == 1 ? 1 : 0) - (cellWidth + 1) * digitWidth(left, true);
        drawNumber(MainGame.fpSprites.lastImage, left, startX, y, cellWidth, 1, false);
        int slashX = startX + (cellWidth + 1) * digitWidth(left, true);
        GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, slashX, y, cellWidth * 10, 0, cellWidth, 320);
        drawNumber(MainGame.fpSprites.lastImage, right, slashX + (cellWidth + 1), y, cellWidth, 1, false);
    }

    private void drawCraftDetail(Graphics graphics) {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        graphics.drawImage(MainGame.iconSprites.getImage(38 + craftItem), 55, 112, 3);
        drawText(Item.names[1 + craftItem], 55 + MainGame.iconSprites.getImage(38 + craftItem).getWidth() / 2 + 1, 103,
                20, 12445945);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 75, 140, 3);
        drawPulse(75, 140, MainGame.fpSprites.getImage(32).getWidth() + MainGame.fpSprites.getImage(2).getWidth() + 2);
        drawNumber(MainGame.fpSprites.getImage(56), quantity, 68, 137, 7, 0, true);
        int boxHeight = 63;
        int boxY = 160;
        int boxX = 42;
        GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(11), boxX, boxY, 0, 0, 240,
                MainGame.fpSprites.getImage(11).getHeight() - 10);
        GameCanvas.graphics.setClip(boxX, boxY, 240, 53);
        int middleTiles = (boxHeight - (MainGame.fpSprites.getImage(11).getHeight() - 10) - 10) / 10 + 1;
        for (int tile = 0; tile < middleTiles; tile++) {
            GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(11), boxX,
                    boxY + (MainGame.fpSprites.getImage(11).getHeight() - 10) + tile * 10, 0,
                    MainGame.fpSprites.getImage(11).getHeight() - 20, 240, 10);
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(11), 42, 213, 0,
                MainGame.fpSprites.getImage(11).getHeight() - 10, 240, 10);
        graphics.drawImage(MainGame.fpSprites.getImage(98), 52, 162, 20);
        int labelHeight = MainGame.fpSprites.getImage(98).getHeight();
        if (craftItem < 4) {
            for (int slot = 0; slot < 3; slot++) {
                graphics.drawImage(MainGame.fpSprites.getImage(32), 65 + slot * 40, 201, 3);
                drawSlotBadge(65 + slot * 40, 201, ingredients[craftItem][slot]);
                drawSlotIcon(65 + slot * 40, 200 - MainGame.fpSprites.getImage(32).getHeight() / 2 - labelHeight,
                        ingredients[craftItem][slot]);
                drawStepper(65 + slot * 40, 201 + MainGame.fpSprites.getImage(32).getHeight() / 2 + 1,
                        quantity * ingredientCounts[craftItem][slot], ItemBag.countOf(ingredients[craftItem][slot]));
            }
        } else {
            for (int slot = 0; slot < 4; slot++) {
                graphics.drawImage(MainGame.fpSprites.getImage(32), 65 + slot * 40, 201, 3);
                if (slot < 3) {
                    drawSlotBadge(65 + slot * 40, 201, advIngredients[craftItem - 4][slot]);
                    drawSlotIcon(65 + slot * 40, 200 - MainGame.fpSprites.getImage(32).getHeight() / 2 - labelHeight,
                            advIngredients[craftItem - 4][slot]);
                    drawStepper(65 + slot * 40, 201 + MainGame.fpSprites.getImage(32).getHeight() / 2 + 1,
                            quantity * advIngredientCounts[slot], ItemBag.countOf(advIngredients[craftItem - 4][slot]));
                } else {
                    byte gear = advIngredients[craftItem - 4][3];
                    int gearX = 185;
                    switch (gear) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(gear + 21 - 8), gearX, 201, 3);
                            break;
                        default:
                            break;
                    }
                    int labelY = 200 - MainGame.fpSprites.getImage(32).getHeight() / 2 - labelHeight;
                    byte gearLabel = advIngredients[craftItem - 4][3];
                    int gearLabelHeight = MainGame.fpSprites.getImage(98).getHeight();
                    switch (gearLabel) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(52),
                                    gearX - MainGame.fpSprites.getImage(52).getWidth() / 2, labelY, 0,
                                    gearLabelHeight * (gearLabel - 8), 240, gearLabelHeight);
                            break;
                        default:
                            break;
                    }
                    drawStepper(185, 201 + MainGame.fpSprites.getImage(32).getHeight() / 2 + 1,
                            quantity * advIngredientCounts[3], ItemBag.equipCountOf(advIngredients[craftItem - 4][3]));
                }
            }
        }
        if (craftDialog) {
            MainGame.updateDialog();
        }
    }

    private static void drawRowHighlight(int top) {
        GameCanvas.graphics.setClip(67, 104 + 22 * (cur_opt - top), MainGame.fpSprites.getImage(28).getWidth() << 1, 20);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(28), 67, 114 + 22 * (cur_opt - top), 6);
        GameCanvas.drawImageMirrored(MainGame.fpSprites.getImage(28), 67 + MainGame.fpSprites.lastImage.getWidth(),
                114 + 22 * (cur_opt - top), 6);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    private void drawQuestList() {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(17, 70);
        drawScrollbar(cur_opt < 0 ? 0 : cur_opt, 194, 108, 112,
                cur_tab == 0 ? QuestBook.activeCount : cur_tab == 1 ? QuestBook.availableCount : QuestBook.finishedCount,
                false);
        if (questCount <= 0) {
            drawText("\u6682\u65e0\u4efb\u52a1", 120, 160, 17, 16777215);
        } else {
            drawRowHighlight(firstRow);
            for (int row = firstRow; row < firstRow + 5 && row < questCount; row++) {
                int status = cur_tab == 0 ? 3 : cur_tab == 2 ? 1 : QuestBook.isAvailable(questIds[row], true) ? 1 : 2;
                drawStatusIcon((byte) status, 42, 114 + 22 * (row - firstRow), false, cur_tab == 1 && status == 1);
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(80), 55, 114 + 22 * (row - firstRow), 3);
                drawScrollingText(MainGame.texts.getString(4 * questIds[row]), 67 + (cur_opt == row ? 10 : 0),
                        105 + 22 * (row - firstRow), 20, cur_opt == row ? 16777215 : 5105387, 100, cur_opt == row);
            }
        }
        drawTiledPiece(2, 34, 260, 172, 20);
        drawText(tabTitles[cur_tab], 120, 261, 17, 16312067);
        if (popupShown) {
            placePanelAt(307, 114 + 22 * (cur_opt - firstRow) - 9, popupItems.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < popupItems.length; item++) {
                drawRow(item);
            }
        }
        if (questNotice || questResult || questConfirm || questDialog) {
            MainGame.updateDialog();
        }
    }

    private void drawInventory(Graphics graphics) {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(18, 70);
        drawMoney(actor.mass, 79, 101);
        if (cur_opt >= 0) {
            switch (cur_tab) {
                case 0: {
                    if (cur_opt >= 4 && (cur_opt >= 11 || cur_opt < 7)
                            || !isUnlockBitSet(cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)) {
                        break;
                    }
                    int price = Item.prices[1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)] * (keyrepeat ? quantity : 1);
                    drawMoney(price, 196 - (digitWidth(price, true) - 2 < 0 ? 0 : digitWidth(price, true) - 2) * 7, 101);
                    break;
                }
                case 1:
                    if (cur_opt < ItemBag.count && Item.values[ItemBag.broken[cur_opt]] > 0) {
                        int price = Item.values[ItemBag.broken[cur_opt]] * (keyrepeat ? quantity : 1);
                        drawMoney(price, 196 - (digitWidth(price, true) - 2 < 0 ? 0 : digitWidth(price, true) - 2) * 7,
                                101);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                graphics.drawImage(MainGame.fpSprites.getImage(32), 54 + col * 22, 125 + row * 21, 3);
                switch (cur_tab) {
                    case 0:
                        if (row * 7 + col >= 4 && (row != 1 || col >= 4)
                                || !isUnlockBitSet(row * 7 + col < 4 ? row * 7 + col : col + 4)) {
                            break;
                        }
                        if (row * 7 + col < 4) {
                            graphics.drawImage(MainGame.iconSprites.getImage(38 + (row * 7 + col < 4 ? row * 7 + col : col + 4)),
                                    54 + col * 22, 125, 3);
                            break;
                        }
                        graphics.drawImage(MainGame.iconSprites.getImage(38 + (row * 7 + col < 4 ? row * 7 + col : col + 4)),
                                54 + col * 22, 146, 3);
                        break;
                    case 1:
                        if (row * 7 + col < ItemBag.count) {
                            graphics.drawImage(MainGame.iconSprites.getImage(getItemFrame(ItemBag.broken[row * 7 + col])),
                                    54 + col * 22, 125 + row * 21, 3);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (cur_opt >= 0) {
            drawSpinner(54 + 22 * (cur_opt % 7), 125 + 21 * (cur_opt / 7));
            switch (cur_tab) {
                case 0:
                    if (cur_opt >= 4 && (cur_opt >= 11 || cur_opt < 7)
                            || !isUnlockBitSet(cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)) {
                        break;
                    }
                    drawTiledPiece(2, 34, 260, 172, 20);
                    drawText(Item.names[1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)], 120, 261, 17, 16312067);
                    break;
                case 1:
                    if (ItemBag.broken[cur_opt] >= 0) {
                        drawTiledPiece(2, 34, 260, 172, 20);
                        drawText(Item.names[ItemBag.broken[cur_opt]], 120, 263, 17, 16312067);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                switch (cur_tab) {
                    case 1:
                        if (row * 7 + col < ItemBag.count && Item.stackable[ItemBag.broken[row * 7 + col]]) {
                            drawNumber(MainGame.fpSprites.getImage(54), ItemBag.count_[row * 7 + col],
                                    54 + MainGame.fpSprites.getImage(32).getWidth() / 2
                                    - digitWidth(ItemBag.count_[row * 7 + col], true)
                                    * (MainGame.fpSprites.getImage(54).getWidth() / 10) + col * 22,
                                    125 + MainGame.fpSprites.getImage(32).getHeight() / 2
                                    - MainGame.fpSprites.getImage(54).getHeight() + row * 21,
                                    MainGame.fpSprites.getImage(54).getWidth() / 10, 0, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (popupShown) {
            placePanel(cur_opt / 7, cur_opt % 7, popupItems.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < popupItems.length; item++) {
                drawRow(item);
            }
        }
        if (buyDialog || confirm) {
            MainGame.updateDialog();
        }
        if (keyrepeat && MainGame.updateDialog()) {
            String name = Item.names[cur_tab == 0 ? 1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4) : ItemBag.broken[cur_opt]];
            int iconX = (240 - GameCanvas.font.stringWidth(name)) / 2 - 10;
            int iconY = MainGame.dialogY - MainGame.dialogHeight + 20;
            GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(cur_tab == 0
                    ? getItemFrame((byte) (1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)))
                    : getItemFrame(ItemBag.broken[cur_opt])), iconX, iconY, 6);
            drawText(Item.names[cur_tab == 0 ? 1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4) : ItemBag.broken[cur_opt]],
                    iconX + MainGame.iconSprites.getImage(cur_tab == 0
                    ? getItemFrame((byte) (1 + (cur_opt < 4 ? cur_opt : cur_opt - 7 + 4)))
                    : getItemFrame(ItemBag.broken[cur_opt])).getWidth() + 1, iconY - 9, 20, 12445945);
            int counterY = MainGame.dialogY - 10;
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 120, counterY, 3);
            drawPulse(120, counterY,
                    MainGame.fpSprites.getImage(32).getWidth() + MainGame.fpSprites.getImage(2).getWidth() + 2);
            drawNumber(MainGame.fpSprites.getImage(56), quantity, 113, counterY - 3, 7, 0, true);
            drawSelector(MainGame.dialogX + 4, MainGame.dialogY + MainGame.dialogHeight - 3, 36);
            drawMarker(240 - MainGame.dialogX - 4, MainGame.dialogY + MainGame.dialogHeight - 3, 40);
        }
    }

    // Text wider than maxWidth is clipped and, when animate is set, scrolled back and forth.
    private static void drawScrollingText(String text, int x, int y, int anchor, int color, int maxWidth, boolean animate) {
        if ((anchor & 4) != 4 && (anchor & 1) != 1 && (anchor & 8) != 8) {
            return;
        }
        if (text == null) {
            return;
        }
        if (text.length() < 1) {
            return;
        }
        if ((textWidth = GameCanvas.font.stringWidth(text)) > maxWidth) {
            if (!text.equals(scrollingText) && animate) {
                scrollingText = text;
                textScrollOffset = 0;
                textScrollReverse = false;
            }
            int clipOffset = 0;
            int drawOffset = 0;
            if ((anchor & 8) == 8) {
                drawOffset = (clipOffset = -maxWidth) + textWidth;
            } else if ((anchor & 1) == 1) {
                drawOffset = (clipOffset = -maxWidth / 2) + textWidth / 2;
            }
            GameCanvas.graphics.setClip(x + clipOffset, (anchor & 0x10) == 16 ? y : y - 18 - 2, maxWidth, 22);
            drawText(text, x - (animate ? textScrollOffset << 1 : 0) + drawOffset, y, anchor, color);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            if (animate) {
                if (textScrollReverse) {
                    if (--textScrollOffset < 0) {
                        textScrollReverse = !textScrollReverse;
                        return;
                    }
                } else if (++textScrollOffset << 1 > textWidth - maxWidth) {
                    textScrollReverse = !textScrollReverse;
                }
            }
            return;
        }
        drawText(text, x, y, anchor, color);
    }

    private static void drawEmptySlot(int row) {
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 54, 135 + row * 21, 3);
        drawBanner(74, 144 - MainGame.fpSprites.getImage(23).getHeight() + row * 21, cur_opt == row);
    }

    private void drawShop(Graphics graphics) {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(19, 70);
        drawScrollbar(cur_opt, 194, 118, 102, 4, false);
        drawMoney(actor.mass, 79, 101);
        int price = 0;
        switch (cur_tab) {
            case 0:
            case 1:
                if (!isUnlockBitSet(cur_opt + (cur_tab << 2)) && !isSkillReached((byte) (9 + (cur_tab << 2) + cur_opt))) {
                    break;
                }
                price = Item.prices[9 + (cur_tab << 2) + cur_opt];
                break;
            case 2:
            case 3:
            case 4:
                if (!isRankReached((byte) (cur_opt + 1)) && gearLevels[cur_tab - 2] < cur_opt + 1) {
                    break;
                }
                price = gearPrices[cur_opt];
                break;
            default:
                break;
        }
        if (price > 0) {
            drawMoney(price, 196 - (digitWidth(price, true) - 2 < 0 ? 0 : digitWidth(price, true) - 2) * 7, 101);
        }
        for (int row = 0; row < 4; row++) {
            graphics.drawImage(MainGame.fpSprites.getImage(32), 54, 135 + row * 21, 3);
        }
        for (int row = 0; row < 4; row++) {
            switch (cur_tab) {
                case 0:
                case 1:
                    if (!isUnlockBitSet(row + (cur_tab << 2)) && !isSkillReached((byte) (9 + (cur_tab << 2) + row))) {
                        drawEmptySlot(row);
                        break;
                    }
                    graphics.drawImage(MainGame.iconSprites.getImage(getItemFrame((byte) (9 + (cur_tab << 2) + row))), 54,
                            135 + row * 21, 3);
                    drawScrollingText(Item.names[9 + (cur_tab << 2) + row]
                            + (isUnlockBitSet(row + (cur_tab << 2)) ? "\uff08\u552e\u7f44\uff09" : ""), 74,
                            144 + row * 21, 36, cur_opt == row ? 16777215 : 9673129, 105, cur_opt == row);
                    break;
                case 2:
                case 3:
                case 4: {
                    if (!isRankReached((byte) (row + 1)) && gearLevels[cur_tab - 2] < row + 1) {
                        drawEmptySlot(row);
                        break;
                    }
                    byte upgradeFrame = -1;
                    if (row > 0) {
                        upgradeFrame = (byte) (21 + 3 * (cur_tab - 2) + row - 1);
                    }
                    graphics.drawImage(MainGame.iconSprites.getGearImage(0 + (cur_tab - 2), upgradeFrame), 54,
                            135 + row * 21, 3);
                    drawScrollingText("\u94c1\u94dc\u94f6\u91d1".substring(row, row + 1) + gearNames[cur_tab - 2]
                            + (gearLevels[cur_tab - 2] >= row + 1
                            ? row == 0 ? "\uff08\u5df2\u6709\uff09" : "\uff08\u5df2\u5347\u7ea7\uff09" : ""), 74,
                            144 + row * 21, 36, cur_opt == row ? 16777215 : 9673129, 105, cur_opt == row);
                    break;
                }
                default:
                    break;
            }
        }
        drawSpinner(54, 135 + 21 * cur_opt);
        if (popupShown) {
            placePanel((byte) cur_opt, 0, popupItems.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < popupItems.length; item++) {
                drawRow(item);
            }
        }
        if (buyDialog || confirm || upgradeDialog) {
            MainGame.updateDialog();
        }
    }

    private void drawPopupMenu() {
        render(true);
        placePanelAt(90, 160, popupItems.length);
        drawRowCursor();
        resetRowY();
        for (int item = 0; item < popupItems.length; item++) {
            drawRow(item);
        }
    }

    private void drawDialogScreen() {
        render(true);
        MainGame.updateDialog();
    }
}
