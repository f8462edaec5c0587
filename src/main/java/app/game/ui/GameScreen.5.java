package app.game.ui;

import app.support.GameCanvas;
import app.game.Actor;
import app.game.Balance;
import app.game.Effect;
import app.game.Item;
import app.game.ItemBag;
import app.game.ItemData;
import app.game.MapData;
import script.ScriptLoader;

import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    private ScriptLoader animator;
    public static byte fillValue = 0;
    public static int currentScene;
    public static int selectedIndex;
    public static int selectedIndex2 = -1;
    public boolean visible = true;
    public static int[] cooldowns = new int[]{6, 6, 6, 6, 6, 6};
    public static MainGame board;
    public static Actor player;
    public static Actor bottomPanel;
    public static Actor[] panels = new Actor[30];
    public static Effect[] slots = new Effect[30];
    public static int offsetY;
    public static int offsetX;
    public static byte[] charges = new byte[6];
    public static byte activeCharge;
    public static boolean backgroundSet;
    public static boolean busy;
    public static boolean ready;
    public static boolean mapLocked;
    public static boolean dirty;
    public static boolean waiting;
    public static boolean messageShown;
    public static boolean menuOpen;
    public static boolean helpShown;
    public static boolean inputLocked;
    public static boolean repaintPending;
    private int comboCount;
    private static int dropRate = 1;
    private static int fontSize;
    private static int hintIndex;
    private static int hintTotal;
    private static int lineHeight = GameCanvas.fontHeight + 5;
    private static int charWidth;
    private static String bodyText;
    private static String descText;
    private static int fadeTicks;
    public static int saveSlot;
    private static int countdown;
    public static boolean active2;
    public static int frame2;
    public static int cursorFrame;
    public static byte[] taskIds;
    private static int[] ammo;
    public static byte[] levels;
    public static final String[] labels;
    private int listHeight;
    private static byte[] actionList;
    public static boolean confirmPending;
    public static boolean dialogActive;
    public static boolean selectionActive;
    private static int animFrame3;
    private static boolean fastScroll;
    private static boolean fadeStarted;
    public static boolean closing;

    public final void paint(Graphics graphics) {
        switch (GameScreen.currentScene) {
            case 1: {
               this.render(true);
               return;
            }
            case 2: {
               animFrame3 = ++animFrame3 % 4;
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, 1, true);
               this.drawOptionList(9, 70);

               if (MapData.isUnlocked() && !MainGame.skipCleanup && !mapLocked && !closing) {
                  graphics.setColor(558847);

                  int node;
                  for(node = 0; node < MainGame.mapSize - 1; ++node) {
                     if (MainGame.canMoveTo(node, node + 1)) {
                        graphics.drawLine(76 + MainGame.mapPath[node] % 4 * 26 + 5, 116 + MainGame.mapPath[node] / 4 * 26 + 5, 76 + MainGame.mapPath[node + 1] % 4 * 26 + 5, 116 + MainGame.mapPath[node + 1] / 4 * 26 + 5);
                     }
                  }

                  for(node = 0; node < MainGame.mapPath.length - 1; ++node) {
                     if (MainGame.areAdjacent(MainGame.mapPath[node], MainGame.mapPath[MainGame.mapPath.length - 1]) && MainGame.canMoveTo(node, MainGame.mapPath.length - 1)) {
                        graphics.drawLine(76 + MainGame.mapPath[node] % 4 * 26 + 5, 116 + MainGame.mapPath[node] / 4 * 26 + 5, 76 + MainGame.mapPath[MainGame.mapPath.length - 1] % 4 * 26 + 5, 116 + MainGame.mapPath[MainGame.mapPath.length - 1] / 4 * 26 + 5);
                     }
                  }

                  for(node = 0; node < MainGame.mapSize + 1; ++node) {
                     if (node == MainGame.mapSize + 1 - 2) {
                        graphics.drawImage(MainGame.fpSprites.getFrame(43, (byte)(MainGame.mapCursor == node && animFrame3 < 2 ? 0 : -1)), 76 + MainGame.mapPath[node] % 4 * 26 + 5, 116 + MainGame.mapPath[node] / 4 * 26 + 5, 3);
                     } else {
                        switch(MainGame.mapState[node]) {
                           case 1:
                           case 2:
                              graphics.drawImage(MainGame.fpSprites.getFrame(46 + (MainGame.mapCursor == node ? 1 : 0), (byte)(MainGame.mapCursor == node && animFrame3 < 2 ? 0 : -1)), 76 + MainGame.mapPath[node] % 4 * 26, 116 + MainGame.mapPath[node] / 4 * 26, 20);
                              break;
                           default:
                              break;
                        }
                     }
                  }

                  return;
               }

               graphics.drawImage(MainGame.fpSprites.getFrame(47, (byte)(animFrame3 < 2 ? 0 : -1)), 120, 160, 3);
               break;
            }
            case 10: {
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, -1, true);
               this.drawOptionList(10, 70);
               GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(19), 70, 122, 3);
               GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(18), 70, 122, 3);
               GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(41), 70 - MainGame.fpSprites.getImage(19).getWidth() / 2, 122 + MainGame.fpSprites.getImage(19).getHeight() / 2 + 4, 20);
               GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(41), 70 + MainGame.fpSprites.getImage(19).getWidth() / 2, 122 + MainGame.fpSprites.getImage(19).getHeight() / 2 + 4, 24);
               int typeX = 70 - (12 + this.digitWidth((int) GameScreen.player.type, true) * 7) / 2;
               int typeY = 122 + MainGame.fpSprites.getImage(19).getHeight() / 2 + 2;
               GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(42), typeX, typeY, 70, 0, 240, 320);
               this.drawNumber(MainGame.fpSprites.getImage(42), GameScreen.player.type, typeX + 12, typeY, 7, 0, false);
               // loads the label sheet that is cut into three rows below
               MainGame.fpSprites.getImage(22);
               int rowHeight = MainGame.fpSprites.sheet.getHeight() / 3;

               for(int row = 0; row < 3; ++row) {
                  GameCanvas.drawImageClipped(MainGame.fpSprites.sheet, 105, 107 + row * 14, 0, rowHeight * row, 240, rowHeight);
               }

               this.drawHpBar(140, 102, true, true);
               this.drawMpBar(140, 116, true, true);
               int current = GameScreen.player.facing;
               byte type = GameScreen.player.type;
               int needed = type * type * 20;
               this.drawNumber(MainGame.fpSprites.getImage(56), current, 135, 135, 7, -1, false);
               int numberX = 135 + this.digitWidth(current, true) * 6;
               GameCanvas.drawImageClipped(MainGame.fpSprites.getFrame(56, (byte)68), numberX, 135, 70, 0, 7, 7);
               numberX += 7;
               this.drawNumber(MainGame.fpSprites.getFrame(56, (byte)68), needed, numberX, 135, 7, -1, false);
               GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(60), 120, 152, 17);
               if (Balance.getDamage(GameScreen.player) == Balance.getArmor(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getDamage(GameScreen.player), 83, 172, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getDamage(GameScreen.player), 83, 172, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 83 + this.digitWidth(Balance.getArmor(GameScreen.player), true) * 7 + 1, 169, 5);
               }

               if (Balance.getSpeed(GameScreen.player) == Balance.getSight(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getSpeed(GameScreen.player), 83, 191, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getSpeed(GameScreen.player), 83, 191, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 83 + this.digitWidth(Balance.getSight(GameScreen.player), true) * 7 + 1, 188, 5);
               }

               if (Balance.getSellValue(GameScreen.player) == Balance.getPrice(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getSellValue(GameScreen.player), 163, 172, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getSellValue(GameScreen.player), 163, 172, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 163 + this.digitWidth(Balance.getSellValue(GameScreen.player), true) * 7 + 9, 169, 5);
               }

               if (Balance.getCritChance(GameScreen.player) == Balance.getMana(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getCritChance(GameScreen.player), 163, 191, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getCritChance(GameScreen.player), 163, 191, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 163 + this.digitWidth(Balance.getCritChance(GameScreen.player), true) * 7 + 9, 188, 5);
               }

               this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getDelay(GameScreen.player), 163, 210, 7, 0, false);
               return;
            }
            case 11: {
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, -1, true);
               this.drawOptionList(10, 70);
               this.drawGold(GameScreen.player.gold, 196, 101);

               for(int row = 0; row < 5; ++row) {
                  for(int col = 0; col < 7; ++col) {
                     GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 54 + col * 22, 125 + row * 21, 3);
                     if (row * 7 + col < ItemBag.count) {
                        GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(iconIndexFor(ItemBag.itemIds[row * 7 + col])), 54 + col * 22, 125 + row * 21, 3);
                     }
                  }
               }

               if (selectedIndex >= 0) {
                  this.drawSpinner(54 + 22 * (selectedIndex % 7), 125 + 21 * (selectedIndex / 7));
                  if (ItemBag.itemIds[selectedIndex] >= 0) {
                     this.drawTiledPiece(2, 34, 260, 172, 20);
                     this.drawText(Item.names[ItemBag.itemIds[selectedIndex]], 120, 261, 17, 16312067);
                  }
               }

               for(int row = 0; row < 5; ++row) {
                  for(int col = 0; col < 7; ++col) {
                     if (row * 7 + col < ItemBag.count && Item.stackable[ItemBag.itemIds[row * 7 + col]]) {
                        this.drawNumber(MainGame.fpSprites.getImage(54), ItemBag.amounts[row * 7 + col], 54 + MainGame.fpSprites.getImage(32).getWidth() / 2 - this.digitWidth(ItemBag.amounts[row * 7 + col], true) * (MainGame.fpSprites.getImage(54).getWidth() / 10) + col * 22, 125 + MainGame.fpSprites.getImage(32).getHeight() / 2 - MainGame.fpSprites.getImage(54).getHeight() + row * 21, MainGame.fpSprites.getImage(54).getWidth() / 10, 0, false);
                     }
                  }
               }

               for(int row = 0; row < 5; ++row) {
                  for(int col = 0; col < 7; ++col) {
                     if (row * 7 + col < ItemBag.count) {
                        if (Item.stackable[ItemBag.itemIds[row * 7 + col]]) {
                           this.drawNumber(MainGame.fpSprites.getImage(54), ItemBag.amounts[row * 7 + col], 54 + MainGame.fpSprites.getImage(32).getWidth() / 2 - this.digitWidth(ItemBag.amounts[row * 7 + col], true) * (MainGame.fpSprites.getImage(54).getWidth() / 10) + col * 22, 125 + MainGame.fpSprites.getImage(32).getHeight() / 2 - MainGame.fpSprites.getImage(54).getHeight() + row * 21, MainGame.fpSprites.getImage(54).getWidth() / 10, 0, false);
                        }

                        for(int charge = 0; charge < charges.length; ++charge) {
                           if (charges[charge] >> 4 == 1 && (charges[charge] & 15) == ItemBag.itemIds[row * 7 + col]) {
                              GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(0), 54 - MainGame.fpSprites.getImage(32).getWidth() / 2 + col * 22, 125 - MainGame.fpSprites.getImage(32).getHeight() / 2 + row * 21, charge * 7, 0, 7, 7);
                           }
                        }
                     }
                  }
               }

               if (selectionActive) {
                  this.placePanel(selectedIndex / 7, selectedIndex % 7, actionList.length);
                  this.drawRowCursor();
                  this.resetRowY();

                  for(int action = 0; action < actionList.length; ++action) {
                     this.drawRow(action);
                  }
               }

               if (dialogActive) {
                  MainGame.updateDialog();
               }

               if (confirmPending && MainGame.updateDialog()) {
                  this.drawSlots(false);
                  MainGame.drawCursorMark();
               }

               if (messageShown) {
                  MainGame.updateDialog();
               }

               return;
            }
            case 12: {
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, -1, true);
               this.drawOptionList(12, 70);
               this.drawScrollbar(selectedIndex < 0 ? 0 : selectedIndex, 194, 108, 112, 11, false);

               int top;
               for(top = 0; top < 5; ++top) {
                  GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 54, 125 + top * 21, 3);
               }

               top = this.comboCount < 0 ? 0 : this.comboCount;

               int row;
               for(row = 0; row < 5; ++row) {
                  if (canAfford(top + row)) {
                     GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(top + row + 46), 54, 125 + 21 * row, 3);
                  } else {
                     GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 54, 125 + 21 * row, 3);
                  }

                  if (canAfford(top + row)) {
                     this.drawScrollingText(ItemData.itemNames[top + row], 79, 134 + 21 * row, 36, selectedIndex == top + row ? 16777215 : 9673129, 100, selectedIndex == top + row);
                  } else {
                     this.drawBanner(79, 134 - MainGame.fpSprites.getImage(23).getHeight() + 21 * row, selectedIndex == top + row);
                  }
               }

               if (selectedIndex >= 0) {
                  this.drawSpinner(54, 125 + 21 * (selectedIndex - this.comboCount));
               }

               for(row = 0; row < 5; ++row) {
                  for(int charge = 0; charge < charges.length; ++charge) {
                     if (charges[charge] >> 4 == 2) {
                        if ((charges[charge] & 15) == top + row) {
                           GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(0), 54 - MainGame.fpSprites.getImage(32).getWidth() / 2, 125 - MainGame.fpSprites.getImage(32).getHeight() / 2 + 21 * row, charge * 7, 0, 7, 7);
                        }
                     }
                  }
               }

               if (selectionActive) {
                  this.placePanel((byte)(selectedIndex - this.comboCount), 0, actionList.length);
                  this.drawRowCursor();
                  this.resetRowY();

                  for(int action = 0; action < actionList.length; ++action) {
                     this.drawRow(action);
                  }
               }

               if (dialogActive) {
                  MainGame.updateDialog();
               }

               if (confirmPending && MainGame.updateDialog()) {
                  this.drawSlots(false);
                  MainGame.drawCursorMark();
               }

               return;
            }
            case 13: {
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, -1, true);
               this.drawOptionList(13, 70);

               int slot;
               for(slot = 0; slot < 3; ++slot) {
                  GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(11), 42, 100 + slot * 42, 20);
                  GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(12), 43, 100 + slot * 42, MainGame.fpSprites.sheet.getWidth() / 3 * slot, 0, MainGame.fpSprites.sheet.getWidth() / 3, 320);
                  GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(10), 62, 102 + slot * 42, 0, MainGame.fpSprites.sheet.getHeight() / 3 * slot, MainGame.fpSprites.sheet.getWidth(), MainGame.fpSprites.sheet.getHeight() / 3);
                  GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 75, 127 + slot * 42, 3);
                  if (levels[slot] > 0) {
                     byte frame = -1;
                     if (levels[slot] > 1) {
                        frame = (byte)(21 + slot * 3 + levels[slot] - 2);
                     }

                     GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(slot + 0, frame), 75, 127 + slot * 42, 3);
                     this.drawText(new StringBuffer().append("\u94c1\u94dc\u94f6\u91d1".substring(levels[slot] - 1, levels[slot])).append(labels[slot]).toString(), 90, 136 + slot * 42, 36, selectedIndex == slot ? 16777215 : 9673129);
                     int current = ammo[slot];
                     int max = levels[slot] == 1 ? 8 : (levels[slot] == 2 ? 24 : (levels[slot] == 3 ? 40 : 80));
                     int rowY = 102 + slot * 42;
                     int numberX = 196 - (this.digitWidth(current, true) + this.digitWidth(max, true) + 1) * 7 - MainGame.fpSprites.getImage(15).getWidth();
                     GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(15), numberX - 1, rowY - 1, 20);
                     numberX += MainGame.fpSprites.getImage(15).getWidth();
                     this.drawNumber(MainGame.fpSprites.getImage(56), current, numberX, rowY, 7, 0, false);
                     numberX += this.digitWidth(current, true) * 7;
                     GameCanvas.drawImageClipped(MainGame.fpSprites.getFrame(56, (byte)68), numberX, rowY, 70, 0, 7, 7);
                     numberX += 7;
                     this.drawNumber(MainGame.fpSprites.getFrame(56, (byte)68), max, numberX, rowY, 7, 0, false);
                  } else {
                     GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 75, 127 + slot * 42, 3);
                     this.drawBanner(90, 136 - MainGame.fpSprites.getImage(23).getHeight() + slot * 42, selectedIndex == slot);
                  }
               }

               if (selectedIndex >= 0) {
                  this.drawSpinner(75, 127 + 42 * selectedIndex);
               }

               if (selectionActive) {
                  this.placePanelAt(85, 117 + 42 * selectedIndex, actionList.length);
                  this.drawRowCursor();
                  this.resetRowY();

                  for(slot = 0; slot < actionList.length; ++slot) {
                     this.drawRow(slot);
                  }
               }

               if (dialogActive) {
                  MainGame.updateDialog();
               }

               return;
            }
            case 14: {
               this.drawMainGrid();
               return;
            }
            case 15: {
               this.drawMenu();
               return;
            }
            case 16: {
               this.drawList();
               return;
            }
            case 17: {
               this.paintMap(graphics);
               return;
            }
            case 18: {
               this.drawMainGrid2();
               return;
            }
            case 19: {
               this.drawDetail(graphics);
               return;
            }
            case 29: {
               this.render(true);
               this.drawScrollBackground(false);
               if (MainGame.hfSprites != null) {
                  switch (this.listHeight / 10) {
                     case 0:
                        GameCanvas.drawImageClipped(MainGame.hfSprites.getImage(2), 1, 320 - MainGame.fpSprites.getImage(75).getHeight() - MainGame.hfSprites.getImage(2).getHeight(), 37 * (this.listHeight % 10), 0, 37, 320);
                        break;
                     case 1:
                        if (this.listHeight % 10 == 9) {
                           GameCanvas.graphics.drawImage(MainGame.hfSprites.getImage(0), 1, 320 - MainGame.fpSprites.getImage(75).getHeight(), 36);
                           GameCanvas.graphics.drawImage(MainGame.hfSprites.getImage(6), 1 + MainGame.hfSprites.getImage(0).getWidth(), 320 - MainGame.fpSprites.getImage(75).getHeight() + 5 - MainGame.hfSprites.getImage(0).getHeight(), 3);
                        } else {
                           GameCanvas.drawImageClipped(MainGame.hfSprites.getImage(1), 1, 320 - MainGame.fpSprites.getImage(75).getHeight() - MainGame.hfSprites.getImage(1).getHeight(), 40 * (this.listHeight % 10), 0, 40, 320);
                        }
                        break;
                     case 2:
                        GameCanvas.drawImageClipped(MainGame.hfSprites.getImage(3), 1, 320 - MainGame.fpSprites.getImage(75).getHeight() - MainGame.hfSprites.getImage(3).getHeight(), 44 * (this.listHeight % 10), 0, 44, 320);
                        break;
                     case 3:
                        GameCanvas.drawImageClipped(MainGame.hfSprites.getImage(4), 1, 320 - MainGame.fpSprites.getImage(75).getHeight() - MainGame.hfSprites.getImage(4).getHeight(), 41 * (this.listHeight % 10), 0, 41, 320);
                        break;
                     case 4:
                        GameCanvas.drawImageClipped(MainGame.hfSprites.getImage(5), 1, 320 - MainGame.fpSprites.getImage(75).getHeight() - MainGame.hfSprites.getImage(5).getHeight(), 56 * (this.listHeight % 10), 0, 56, 320);
                        break;
                     default:
                        break;
                  }
               }

               this.resetRowY2();
               return;
            }
            case 30: {
               GameCanvas.fillScreen(0);
               this.drawText(descText, 120, 11, 17, 14781321);
               graphics.drawImage(MainGame.titleSprites.getImage(25 + charWidth), 120, 40, 17);
               GameCanvas.graphics.setClip(0, 155, 240, 135);
               if (bodyText.length() * GameCanvas.fontHeight < 190) {
                  this.drawText(bodyText, 120, (320 - GameCanvas.fontHeight) / 2, 17, 12247788);
               } else {
                  this.drawWrapped(bodyText, 25, 290 - 5 * hintIndex, 190, 6, lineHeight, 12247788);
               }

               GameCanvas.graphics.setClip(0, 0, 240, 320);
               if (fadeStarted) {
                  if (!active2) {
                     this.render(true);
                  }

                  switch(countdown / 4) {
                     case 0:
                     case 1:
                     case 2:
                        this.drawTiledPiece(countdown / 4, 0, 0, 240, 320);
                        break;
                     default:
                        GameCanvas.fillScreen(0);
                        break;
                  }
               }

               // any held key doubles the scroll speed
               switch(MainGame.identity(GameCanvas.keyCode)) {
                  case 268435455:
                     fastScroll = false;
                     break;
                  default:
                     fastScroll = true;
                     break;
               }

               if (charWidth != 2 || hintIndex <= 24) {
                  ++fontSize;
                  if (fontSize > (fastScroll ? 0 : 1)) {
                     fontSize = 0;
                     hintIndex += dropRate * (fastScroll ? 2 : 1);
                  }
               } else if (!fadeStarted) {
                  fadeStarted = true;
               }

               if (fadeStarted) {
                  if (active2) {
                     if (countdown / 4 <= 2) {
                        ++countdown;
                     } else {
                        active2 = !active2;
                        this.resetLayout();
                     }
                  } else {
                     --countdown;
                     if (countdown <= 0) {
                        this.requestScene(6);
                     }
                  }
               }

               if (hintIndex > (135 + lineHeight * hintTotal) / 5) {
                  if (charWidth == 2) {
                     this.resetLayout();
                  } else {
                     this.loadPageText(charWidth + 1);
                  }
               }

               return;
            }
            case 34: {
               this.render(true);
               MainGame.updateDialog();
               return;
            }
            case 36: {
               this.render(true);
               switch(fadeTicks / 4) {
                  case 0:
                  case 1:
                  case 2:
                     this.drawTiledPiece(fadeTicks / 4, 0, 0, 240, 320);
                     break;
                  default:
                     GameCanvas.fillScreen(0);
                     this.drawText("\u5267\u7ec8", 120, 160, 17, 16777215);
                     break;
               }

               ++fadeTicks;
               break;
            }
            case 42: {
               this.drawTaskList2Alt();
               return;
            }
            case 43: {
               this.drawUpgradeList(graphics);
               return;
            }
            case 44: {
               this.drawItemGrid(graphics);
               return;
            }
            case 45: {
               this.drawSelectionOverlay();
               return;
            }
            case 46: {
               this.refreshScreen();
               return;
            }
            case 47: {
               this.render(true);
               switch(countdown / 4) {
                  case 0:
                  case 1:
                  case 2:
                     this.drawTiledPiece(countdown / 4, 0, 0, 240, 320);
                     return;
                  default:
                     GameCanvas.fillScreen(0);
                     MainGame.updateDialog();
                     return;
               }
            }
            case 48: {
               this.render(true);
               MainGame.updateDialog();
               return;
            }
            case 49: {
               this.refreshScreen();
               return;
            }
            case 51: {
               this.render(true);
               MainGame.updateDialog();
               return;
            }
            case 52: {
               this.render(true);
               MainGame.updateDialog();
               return;
            }
            case 60: {
               this.drawPanel(0, 35, 240, 285, -1, true);
               this.drawOptionList(currentScene == 16 ? 4 : 3, 8);
               this.drawScrollbar(MainGame.scrollOffset, 227, 45, 245, MainGame.textLines.length - 12 < 0 ? 0 : MainGame.textLines.length - 12 + 1, false);
               this.drawPulse(120, 54, 180);
               this.drawOutlinedText(graphics, MainGame.menuNames[MainGame.helpCategory], 120, 45, 17, 16777215, 0, (byte)3);
               graphics.setClip(0, 83, 240, 320);

               // lines starting with a two-digit number get the matching icon in front
               for(int line = MainGame.scrollOffset; line < 12 + MainGame.scrollOffset && line < MainGame.textLines.length; ++line) {
                  if (MainGame.textLines[line].length() > 2 && MainGame.helpCategory != 2 && (MainGame.textLines[line].substring(0, 1).equals("0") || MainGame.textLines[line].substring(0, 1).equals("1"))) {
                     switch(MainGame.helpCategory) {
                        case 3:
                           graphics.drawImage(MainGame.iconSprites.getImage(46 + Integer.parseInt(MainGame.textLines[line].substring(0, 2))), 25, 45 + 19 * (line - MainGame.scrollOffset), 20);
                           break;
                        case 5:
                           graphics.drawImage(MainGame.iconSprites.getImage(3 + Integer.parseInt(MainGame.textLines[line].substring(0, 2))), 25, 45 + 19 * (line - MainGame.scrollOffset), 20);
                           break;
                        case 6:
                           graphics.drawImage(MainGame.iconSprites.getImage(21 + Integer.parseInt(MainGame.textLines[line].substring(0, 2))), 25, 45 + 19 * (line - MainGame.scrollOffset), 20);
                           break;
                        case 7:
                           graphics.drawImage(MainGame.iconSprites.getImage(15 + Integer.parseInt(MainGame.textLines[line].substring(0, 2))), 25, 45 + 19 * (line - MainGame.scrollOffset), 20);
                           break;
                        default:
                           break;
                     }

                     int width = MainGame.iconSprites.sheet.getWidth();
                     drawRichText(MainGame.textLines[line].substring(2), width + 25 + 1, 45 + 19 * (line - MainGame.scrollOffset), 13358335, 20, (byte)2);
                  } else {
                     drawRichText(MainGame.textLines[line], 25, 45 + 19 * (line - MainGame.scrollOffset), 13358335, 20, (byte)2);
                  }
               }

               graphics.setClip(0, 0, 240, 320);
               return;
            }
            default:
               break;
        }
    }
}
