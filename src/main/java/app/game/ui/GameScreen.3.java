package app.game.ui;

import app.image.ImageTools;
import app.scene.TileMap;
import app.support.GameCanvas;
import app.game.Actor;
import app.game.Effect;
import app.game.Item;
import app.game.MapData;
import app.game.TechTree;
import script.ScriptInterpreter;
import script.ScriptLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    public static byte fillValue = 0;
    public static int currentScene;
    public static MainGame board;
    public TileMap mapView;
    public static Actor player;
    public static Actor bottomPanel;
    public static Actor[] panels = new Actor[30];
    public static int heroCount;
    public static Effect[] slots = new Effect[30];
    public static int effectCount;
    public static boolean backgroundSet;

    public static int selectedIndex;
    private static boolean flagShown;

    public static int selectedIndex2 = -1;
    public static int offsetX2;
    public static int offsetY;
    public static int frame2;

    private int animTick;

    private boolean hasAltPanel;

    private byte lastKey;

    private ScriptLoader animator;

    public static boolean active2;
    public static boolean confirmed2;
    public static boolean debugMode;
    public static boolean blinking;
    private static boolean flagN2;
    private static boolean flagO2;
    private static int counterP;
    public static boolean cutscene;
    public static boolean busy;
    public static boolean active3;
    public static boolean active;
    public static int blinkTimer;
    public static boolean exitFlag;
    private static int counterR;
    public static boolean hurtFlag;
    public static int[] cooldowns = {6, 6, 6, 6, 6, 6};
    public static byte currentLevel;

    public static boolean flagN = false;
    public static boolean flagO = false;
    public static boolean flagP = false;
    public static boolean flagQ = false;

    public static int rowTotal;
    private static int columnCount;
    private static int columnWidth;
    public static boolean isBlinking;
    private static int blinkTimer2;

    private boolean blinkFlag;
    private int blinkCount;

    public static int pageCount;
    private static int countdown;
    public static boolean transitionIn;

    private static int[][] nodePositions;
    private static int[][] effectPositions;
    private static int pulseFrame;
    private static int animFrame;
    private static Image[] highlightImages;
    private static int lastSelection;
    private static int[] ammo;
    public static byte[] levels;
    private static byte[] dropTable;
    private static byte[] actionList;
    private static int itemIndex;
    private static int itemSelected;
    private static int itemFocus;
    private static int itemTotal;
    public static boolean selectionActive;
    private static int bgmIndex;
    private static int actionIndex;
    public static boolean choiceActive;
    private static int actionIndex2;
    private static int actionTotal;
    private static int panelHeight;
    private static int tabMode;

    private boolean isGameOver;
    private int maxRetries = 4;
    private int dirX = 0;
    private int stepDx;
    private int delayTicks;

    private static int blinkTick;
    public static boolean flagAi;
    public static boolean flagAj;
    public static boolean flagAk;
    private static int frameCounter;
    public static boolean isShopRefresh;
    private int listOffset;

    public final void update() {
        Actor.animTick++;
        int i;
        switch (currentScene) {

            case 1: {
                GameScreen self = this;
                if (panels != null) {
                    for (i = 0; i < heroCount; i++) {
                        panels[i].advanceAttack();
                    }
                    for (i = 0; i < heroCount; i++) {
                        panels[i].onStep();
                    }
                }
                if (panels != null) {
                    for (i = 0; i < heroCount; i++) {
                        panels[i].advanceDamageStep();
                    }
                }
                player.onScreenEnter();
                GameScreen selfA = self;
                GameScreen selfB = self;
                if (self.hasAltPanel) {
                    selfB.animTick++;
                    if (selfB.animTick > 25) {
                        selfB.animTick = 0;
                        selfB.hasAltPanel = false;
                    }
                }
                for (i = 0; i < cooldowns.length; i++) {
                    if (cooldowns[i] < 6) {
                        cooldowns[i] = (int) (cooldowns[i] + 1);
                    }
                }
                if (player.health > 0 && backgroundSet && !MapData.isUnlocked() && MainGame.scene == 6) {
                    backgroundSet = false;
                    hurtFlag = true;
                    MainGame.showDialog(160, 100, 0, "经验损失10%", 1, false, 11);
                    player.onRestart();
                }
                frameCounter++;
                if (player.state != 2) {
                    player.experience++;
                }
                player.onFinish();
                if (player.lastState != -1) {
                    player.applyStatus(player.lastState);
                }
                player.onTimeout();
                if (player.state == 1 || player.state == 0) {
                    player.onPlatformChange(false);
                }
                if (ScriptInterpreter.registers[0] <= 0 && player.health <= 0 && player.state != 3 && player.state != 5) {
                    player.setState((byte) 3);
                    MainGame.playSaveSlot(7, false);
                    MainGame.forceMusic = true;
                }
                mapView.onHide();
                if (MapData.isUnlocked() && effectCount > 0) {
                    for (i = 0; i < effectCount; i++) {
                        slots[i].advanceState();
                    }
                    if (Effect.paused) {
                        Effect.frameOffset--;
                        if (Effect.frameOffset < 0) {
                            Effect.frameOffset = 0;
                            Effect.paused = !Effect.paused;
                        }
                    } else {
                        Effect.frameOffset++;
                        if (Effect.frameOffset > 2) {
                            Effect.frameOffset = 2;
                            Effect.paused = !Effect.paused;
                        }
                    }
                }
                if (checkAutoTrigger()) {
                    if (!isShopRefresh) {
                        blinkTimer++;
                    }
                    if (blinkTimer > 80) {
                        blinkTimer = 0;
                        active = false;
                        exitFlag = true;
                    }
                }
                if (exitFlag) {
                    counterR++;
                    if (counterR % 3 == 0) {
                        selectedIndex2 = 16777215;
                    }
                    if (counterR > 6) {
                        exitFlag = false;
                        counterR = 0;
                        board.enterMap(0, 500, 275, (byte) 2, true);
                    }
                }
                GameScreen selfC = this;
                if (blinkFlag) {
                    if (selfC.blinkCount % 2 == 1) {
                        flagShown = true;
                    }
                    selfC.blinkCount++;
                }
                GameScreen selfD = this;
                GameScreen selfE;
                if (flagN2) {
                    if (flagO2) {
                        counterP++;
                        if (counterP > 4) {
                            flagO2 = !flagO2;
                            switch (selfD.listOffset) {
                                case 73:
                                    initPanels();
                                    break;
                                case 76:
                                    player.setState((byte) 0);
                                    player.onSignal((byte) 3);
                                    player.setPosition(270, 232);
                                    bottomPanel.setState((byte) 0);
                                    bottomPanel.onReset();
                                    bottomPanel.setPosition(player.posX + (player.heading == 2 ? 20 : -20), player.posY);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        counterP--;
                        if (counterP <= 0) {
                            flagN2 = false;
                            if (isShopRefresh) {
                                selfE = selfD;
                                selfD.animator.enable();
                            }
                        }
                    }
                }
                bumpCounter();
                return;
            }

            case 17:
                if (isBlinking) {
                    blinkTimer2++;
                    if (blinkTimer2 > 7) {
                        isBlinking = false;
                        setFlag((byte) findHitIndex());
                    }
                }
                return;

            case 47:
                if (transitionIn) {
                    if (countdown / 4 <= 2) {
                        countdown++;
                        return;
                    }
                    return;
                } else {
                    countdown--;
                    if (countdown <= 0) {
                        requestScene(1);
                        if (isShopRefresh) {
                            GameScreen self = this;
                            animator.enable();
                            return;
                        }
                        return;
                    }
                    return;
                }

            case 29:
            case 34:
                bumpCounter();
                return;

        }
    }

    public final void release() {
        isGameOver = false;
    }


    public final void move(int horizontal, int vertical) {
        isGameOver = true;
        dirX = vertical;
        switch (horizontal) {
            case 0:
                stepDx = 0;
                delayTicks = -maxRetries;
                break;
            case 1:
                stepDx = 0;
                delayTicks = maxRetries;
                break;
            case 2:
                stepDx = -maxRetries;
                delayTicks = 0;
                break;
            case 3:
                stepDx = maxRetries;
                delayTicks = 0;
                break;
        }
        GameScreen self = this;
        animator.disable();
    }

    // Repeats an image along a clipped strip; axis 0 and 1 run horizontally, 2 and 3 vertically
    private static void drawTiled(Image img, int startX, int startY, int totalLen, byte axis) {
        int i;
        switch (axis) {
            case 0:
                GameCanvas.graphics.setClip(startX, startY, totalLen, img.getHeight());
                for (i = 0; i < totalLen / img.getWidth() + 1; i++) {
                    GameCanvas.graphics.drawImage(img, startX + i * img.getWidth(), startY, 20);
                }
                break;
            case 1:
                GameCanvas.graphics.setClip(startX, startY, totalLen, img.getHeight());
                for (i = 0; i < totalLen / img.getWidth() + 1; i++) {
                    GameCanvas.drawSpriteRotated180(img, startX + i * img.getWidth(), startY, 20);
                }
                break;
            case 2:
                GameCanvas.graphics.setClip(startX, startY, img.getHeight(), totalLen);
                for (i = 0; i < totalLen / img.getWidth() + 1; i++) {
                    GameCanvas.drawImage(img, startX, startY + i * img.getWidth(), 6);
                }
                break;
            case 3:
                GameCanvas.graphics.setClip(startX, startY, img.getHeight(), totalLen);
                for (i = 0; i < totalLen / img.getWidth() + 1; i++) {
                    GameCanvas.drawImage(img, startX, startY + i * img.getWidth(), 5);
                }
                break;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    public static void drawSelector(int cx, int cy, int anchor) {
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(57), cx, cy, 36);
    }

    public static void drawMarker(int cx, int cy, int anchor) {
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(3), cx, cy, 40);
    }

    public static void drawPanel(int x, int y, int w, int h, int bgColor, boolean showExtra) {
        int i;
        if (bgColor < 0) {
            GameCanvas.graphics.setColor(528441);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        } else {
            drawTiledPiece(bgColor, x + 2, y + 2, w - 4, h - 4);
        }
        drawTiled(MainGame.fpSprites.getImage(63), x + 5, y, w - 10, (byte) 0);
        drawTiled(MainGame.fpSprites.getImage(63), x, y + 5, h - 10, (byte) 2);
        drawTiled(MainGame.fpSprites.getImage(63), x + w - MainGame.fpSprites.getImage(63).getHeight(), y + 5, h - 10, (byte) 3);
        // Bottom edge: the middle part of the corner image repeated across the width
        Image cornerImage = MainGame.fpSprites.getImage(13);
        int bottomY = y + h - MainGame.fpSprites.getImage(13).getHeight();
        int bottomW = w - 20;
        int bottomX = x + 5;
        int step = cornerImage.getWidth() - 8;
        GameCanvas.graphics.setClip(bottomX, bottomY, bottomW, cornerImage.getHeight());
        for (i = 0; i < bottomW / step + 1; i++) {
            GameCanvas.drawImageClipped(cornerImage, bottomX + i * step, bottomY, 8, 0, 100, 100);
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(14), x, y, 20);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(14), x + w, y, 24);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(13), x, y + h, 36);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(13), x + w, y + h, 40);
        if (showExtra) {
            drawSelector(x + 4, y + h - 3, 36);
            drawMarker(x + w - 4, y + h - 3, 40);
        }
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(16), x + w / 2, y + h - 1, 33);
    }

    public static void drawOptionList(int index, int y) {
        int blinkState = (++blinkTick / 2) % 3 == 0 ? 1 : 0;
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(85), 120, y, 24);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(85), 120, y, 20);
        int selCol;
        int startCol;
        int color;
        int startRow;
        if (index >= 10 && index <= 15) {
            selCol = currentScene - 10;
            for (startRow = 0; startRow < 6; startRow++) {
                color = startRow == selCol ?
                        (blinkState != 0 ? 0 : -1) : 127;
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getShaded(startRow + 68, (byte) color), 58 + startRow * 23, y + 5, 20);
            }
        } else if (index >= 2 && index <= 9) {
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(index + 86), 120, y + 5, 17);
        } else {
            if (index == 16) {
                for (startCol = 0; startCol < 2; startCol++) {
                    color = (startCol == tabMode) ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(startCol + 26, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
            } else if (index == 17) {
                for (startCol = 0; startCol < 3; startCol++) {
                    color = tabMode == startCol ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(57, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(35, (byte) (tabMode == 0 ? (blinkState != 0 ? 0 : -1) : 127)), 58 + MainGame.iconSprites.getImage(57).getWidth() + 3, y + 5, 24);
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(36, (byte) (tabMode == 1 ? (blinkState != 0 ? 0 : -1) : 127)), 58 + MainGame.iconSprites.getImage(57).getWidth() + 23 + 3, y + 5, 24);
            } else if (index == 18) {
                for (startCol = 0; startCol < 2; startCol++) {
                    color = (startCol == tabMode) ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(startCol + 28, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
            } else if (index == 19) {
                for (selCol = 0; selCol < 5; selCol++) {
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getShaded(selCol + 30, (byte) (selCol == tabMode ? (blinkState != 0 ? 0 : -1) : 127)), 58 + selCol * 23 + (selCol == 0 ? 2 : selCol == 1 ? -1 : selCol == 3 ? 1 : 0), y + 5 + (selCol == 4 ? 1 : 0), 20);
                }
            }
        }
    }

    private void drawMenu() {
        int itemY;
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(15, 70);
        for (itemY = 0; itemY < 5; itemY++) {
            MainGame.fpSprites.getImage(26);
            int spriteW = MainGame.fpSprites.lastImage.getWidth();
            int spriteH = MainGame.fpSprites.lastImage.getHeight() / 2;
            int drawX = (240 - spriteW) / 2;
            if (selectedIndex == itemY) {
                GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, drawX, 112 + TextMetrics.lineHeight * itemY, 0, 0, spriteW, spriteH);
            } else {
                GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, drawX, 112 + TextMetrics.lineHeight * itemY, 0, spriteH, spriteW, spriteH);
            }
            MainGame.fpSprites.getShaded(74, (byte) (itemY == selectedIndex ? 0 : -1));
            GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, (240 - MainGame.fpSprites.lastImage.getHeight()) / 2, 115 + TextMetrics.lineHeight * itemY, 0, (MainGame.fpSprites.lastImage.getHeight() / 5) * itemY, MainGame.fpSprites.lastImage.getWidth(), MainGame.fpSprites.lastImage.getHeight() / 5);
        }
        if (flagAj || flagAk) {
            MainGame.updateDialog();
        }
    }

    private static void resetRowY() {
        bgmIndex = (actionTotal + 5 + 7) - 6;
    }

    private static void drawRow(int i) {
        int selected = actionIndex == i ? 1 : 0;
        int xPos = actionIndex2 + 16;
        GameCanvas.drawImageClipped(MainGame.fpSprites.getShaded(58, (byte) (selected != 0 ? 20 : -1)), xPos, bgmIndex, 0, 12 * actionList[i], 240, 12);
        bgmIndex += 14;
    }

    private static boolean canAfford(int cost) {
        return ((player.facing - 1) / 2) >= cost;
    }

    private static void drawRowCursor() {
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(27), actionIndex2 + 30, actionTotal + 5 + 7 + 14 * actionIndex, 3);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(25), actionIndex2 + 2, actionTotal + 5 + 7 + 14 * actionIndex, 6);
    }

    private static void placePanel(int type, int j, int count) {
        panelHeight = 5 + (count * 14) + 5;
        int arrowW = MainGame.fpSprites.getImage(32).getWidth();
        actionIndex2 = (54 + (j * 22)) + (arrowW / 2);
        if (actionIndex2 + 60 >= 201) {
            actionIndex2 = (54 + (j * 22)) - (arrowW / 2) - 60 - 5;
        }
        if (actionIndex2 + 60 >= 235) {
            actionIndex2 = 175;
        }
        actionTotal = (125 + (type * 21)) - (panelHeight / 2);
        if (actionTotal <= 116) {
            actionTotal = 116;
        } else if (actionTotal + panelHeight >= 220) {
            actionTotal = 220 - panelHeight;
        }
        drawRoundButton(1, actionIndex2, actionTotal, 60, panelHeight, 5, 5820641);
    }

    private static void placePanelAt(int panelX, int panelY, int count) {
        panelHeight = 5 + (count * 14) + 5;
        actionIndex2 = panelX;
        if (actionIndex2 + 60 >= 201) {
            actionIndex2 = 141;
        }
        if (actionIndex2 + 60 >= 235) {
            actionIndex2 = 175;
        }
        actionTotal = panelY;
        if (actionTotal <= 106) {
            actionTotal = 106;
        } else if (actionTotal + panelHeight >= 220) {
            actionTotal = 220 - panelHeight;
        }
        drawRoundButton(1, actionIndex2, actionTotal, 60, panelHeight, 5, 5820641);
    }

    private static void drawSpinner(int cx, int cy) {
        MainGame.fpSprites.getImage(33);
        if (itemSelected < 0 || itemFocus < 0) {
            itemSelected = MainGame.fpSprites.lastImage.getWidth() / 3;
            itemFocus = MainGame.fpSprites.lastImage.getHeight();
        }
        GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, cx - (itemSelected / 2), cy - (itemFocus / 2), itemIndex * itemSelected, 0, itemSelected, itemFocus);
        // Frame sequence 0,1,2,2,1,0
        itemTotal++;
        itemTotal %= 6;
        switch (itemTotal) {
            case 0:
                itemIndex = 0;
                return;
            case 1:
                itemIndex = 1;
                return;
            case 2:
                itemIndex = 2;
                return;
            case 3:
                itemIndex = 2;
                return;
            case 4:
                itemIndex = 1;
                return;
            case 5:
                itemIndex = 0;
                return;
            default:
                return;
        }
    }

    private static void resetActionList() {
        actionList = new byte[1];
        actionList[0] = (byte) 0;
    }

    private static void appendHistory(byte value) {
        dropTable = new byte[actionList.length + 1];
        for (int i = 0; i < actionList.length; i++) {
            dropTable[i] = actionList[i];
        }
        dropTable[dropTable.length - 1] = value;
        actionList = dropTable;
    }

    private static boolean checkSaveFlag() {
        return TechTree.getStatus(5, true) == 1;
    }

    private static boolean hasText(byte i) {
        if (Item.texts[i] == null) {
            return false;
        }
        return Item.texts[i].length() > 0;
    }

    private static void drawBanner(int x, int y, boolean cond) {
        MainGame.fpSprites.getShaded(23, cond ? (byte) 0 : (byte) 127);
        for (int i = 0; i < 3; i++) {
            GameCanvas.drawImageClipped(MainGame.fpSprites.lastImage, x + ((MainGame.fpSprites.lastImage.getWidth() / 3) * i), y, 0, 0, MainGame.fpSprites.lastImage.getWidth() / 3, MainGame.fpSprites.lastImage.getHeight());
        }
    }

    private static void setLevel(byte levelIndex, byte level) {
        levels[levelIndex] = level;
        resetAmmo(levelIndex);
    }

    public static byte getLevel(byte levelIndex) {
        return levels[levelIndex];
    }

    public static int getAmmo(byte levelIndex) {
        return ammo[levelIndex];
    }

    private static int levelProgress(byte levelIndex) {
        return (levelCap(levels[levelIndex]) - ammo[levelIndex]) * 50;
    }

    private static int levelCap(byte level) {
        switch (level) {
            case 1:
                return 8;
            case 2:
                return 24;
            case 3:
                return 40;
            case 4:
                return 80;
            default:
                return 0;
        }
    }

    public static void decrementAmmo(byte levelIndex) {
        if (ammo[levelIndex] > 0) {
            ammo[levelIndex]--;
        }
    }

    public static void resetAmmo(byte levelIndex) {
        switch (levels[levelIndex]) {
            case 1:
                ammo[levelIndex] = 8;
                return;
            case 2:
                ammo[levelIndex] = 24;
                return;
            case 3:
                ammo[levelIndex] = 40;
                return;
            case 4:
                ammo[levelIndex] = 80;
                return;
            default:
                return;
        }
    }

    private void drawList() {
        int visibleLines = 12;
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(0, 35, 240, 285, -1, true);
        drawOptionList(7, 8);
        int totalLines = MainGame.textLines.length;
        int entries = totalLines - visibleLines < 0 ? 0 : (totalLines - visibleLines) + 1;
        drawScrollbar(MainGame.scrollOffset, 227, 45, 245, entries, false);
        for (int i = MainGame.scrollOffset; i < MainGame.scrollOffset + visibleLines && i < MainGame.textLines.length; i++) {
            drawRichText(MainGame.textLines[i], 25, 45 + 19 * (i - MainGame.scrollOffset), 13358335, 20, (byte) 2);
        }
    }

    private static void loadPosition(int index) {
        columnCount = nodePositions[index][0];
        columnWidth = nodePositions[index][1];
    }


    private void paintMap(Graphics graphics) {
        int i;
        if (findHitIndex() > -1 && findHitIndex() < MainGame.getTrack(7) && lastSelection != findHitIndex()) {
            lastSelection = findHitIndex();
            if (findHitIndex() >= 0) {
                for (i = 0; i < highlightImages.length; i++) {
                    highlightImages[i] = ImageTools.setImageAlpha(MainGame.otherSprites.getShaded(0 + findHitIndex(), (byte) 0), 100 * (3 - i) / 3);
                }
            }
        }
        graphics.drawImage(MainGame.otherSprites.getImage(15), 120, 160, 3);
        for (i = 0; i < MainGame.getTrack(7); i++) {
            graphics.drawImage(MainGame.otherSprites.getImage(i + 0), nodePositions[i][0], nodePositions[i][1], 3);
            if (findHitIndex() == i) {
                // Pulse the selected node through the faded copies
                switch (pulseFrame %= 8) {
                    case 0:
                        graphics.drawImage(highlightImages[0], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 1:
                    case 6:
                        graphics.drawImage(highlightImages[1], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 2:
                    case 5:
                        graphics.drawImage(highlightImages[2], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 7:
                        graphics.drawImage(highlightImages[0], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                }
            }
        }
        for (i = 0; i < effectPositions.length; i++) {
            GameCanvas.drawImageClipped(MainGame.otherSprites.getImage(20), effectPositions[i][0], effectPositions[i][1], ((animFrame / 4) + i) % 4 * (MainGame.otherSprites.getImage(20).getWidth() / 4), 0, MainGame.otherSprites.getImage(20).getWidth() / 4, MainGame.otherSprites.getImage(20).getHeight());
        }
        if (isBlinking) {
            graphics.drawImage(MainGame.otherSprites.getImage(16 + (blinkTimer2 / 2)), nodePositions[findHitIndex()][0], nodePositions[findHitIndex()][1], 3);
        }
        graphics.drawImage(MainGame.fpSprites.getImage(29), columnCount - 0, columnWidth - 10 + ((GameCanvas.keyCode != 268435455) ? 0 : animFrame % 5), 33);
        if (findHitIndex() > -1 && findHitIndex() < MainGame.getTrack(7)) {
            drawListRow(3, findHitIndex());
        }
        drawSelector(0, 320, 36);
        drawMarker(240, 320, 40);
        animFrame++;
        pulseFrame++;
    }
}
