package app.game.ui;

import app.sprite.SpriteSheet;
import app.support.GameCanvas;
import app.support.TextFile;
import app.game.Actor;
import game.Input;
import app.game.Item;
import app.game.ItemBag;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private static final int[] playerPos;
	private static final int[] partnerPos;
	private static final int[] leftPropPos;
	private static final int[] rightPropPos;

	public static final String[] labels;

	public static int[] iconIds;
	public static Actor[] panels = new Actor[30];
	public static Actor player, bottomPanel;

	public static byte[] levels;
	private static byte[] actionList;

	private static boolean fishingUnlocked, storyFlag, eventFlag, entrustUnlocked;
	public static boolean archiveUnlocked;
	private static boolean bonusFlag;
	private static int gold = 0;
	private static int hintIndex, hintTotal, cursorX, anchorX;
	private static int[] elapsedParts;
	private static long startTime;
	public static int heroCount, offsetY, offsetX2, selectedIndex;
	private static int index;
	public static byte fillValue = 0;
	public static byte[] charges = new byte[6];
	public static int frame, saveSlot;

	public static boolean progressFlag, confirmed, debugMode, dropConfirm, busy, menuFlag, panelFlag, sceneFlag, dialogFlag, uiFlag, closing, selectionActive;

	private static String bodyText, descText;
	private static String[] charTable;
	private static int[] colors;
	private static int currentColor, fontSize, charWidth, animFrame4;
	private static int[] ammo;
	private static Vector lineBuffer;
	private int dragY, baseY;

	public static void loadIcons(int param) {
		iconIds[0] = GameCanvas.readPackedInt(37748, param);
		iconIds[1] = GameCanvas.readPackedInt(37940, param);
		iconIds[2] = GameCanvas.readPackedInt(38132, param);
	}

	public static void saveState() {
		GameCanvas.writePackedInt(1, 1, 0);
		GameCanvas.writePackedInt(1, 38321, saveSlot);
		GameCanvas.writePackedInt(fillValue, 34865, saveSlot);
		for (int i = 0; i < charges.length; i++) {
			index = i + saveSlot * charges.length;
			GameCanvas.writePackedInt(charges[i], 34913, index);
		}
		GameCanvas.writePackedInt(fishingUnlocked ? 1 : 0, 35201, saveSlot);
		GameCanvas.writePackedInt(storyFlag ? 1 : 0, 35249, saveSlot);
		GameCanvas.writePackedInt(eventFlag ? 1 : 0, 35297, saveSlot);
		GameCanvas.writePackedInt(archiveUnlocked ? 1 : 0, 35345, saveSlot);
		GameCanvas.writePackedInt(entrustUnlocked ? 1 : 0, 35393, saveSlot);
		GameCanvas.writePackedInt(progressFlag ? 1 : 0, 35441, saveSlot);
		GameCanvas.writePackedInt(confirmed ? 1 : 0, 35489, saveSlot);
		GameCanvas.writePackedInt(debugMode ? 1 : 0, 35537, saveSlot);
		GameCanvas.writePackedInt(bonusFlag ? 1 : 0, 35585, saveSlot);
		GameCanvas.writePackedInt(gold, 35636, saveSlot);
		for (int i = 0; i < ammo.length; i++) {
			index = i + saveSlot * ammo.length;
			GameCanvas.writePackedInt(ammo[i], 35828, index);
			GameCanvas.writePackedInt(levels[i], 36401, index);
		}
		GameCanvas.writePackedInt(MainGame.getSetting(6), 36548, saveSlot);
		GameCanvas.writePackedInt(MainGame.getSetting(7), 36740, saveSlot);
		ItemBag.save();
		Input.save();
		player.save();
		GameCanvas.writePackedInt(elapsedParts[0], 37748, saveSlot);
		GameCanvas.writePackedInt(elapsedParts[1], 37940, saveSlot);
		GameCanvas.writePackedInt(elapsedParts[2], 38132, saveSlot);
		GameCanvas.saveRecord();
		adjustStartTime();
		startTime = System.currentTimeMillis();
		loadSavedTime();
	}

	public static void loadState() {
		fillValue = (byte) GameCanvas.readPackedInt(34865, saveSlot);
		for (int i = 0; i < charges.length; i++) {
			index = i + saveSlot * charges.length;
			charges[i] = (byte) GameCanvas.readPackedInt(34913, index);
		}
		fishingUnlocked = GameCanvas.readPackedInt(35201, saveSlot) > 0;
		storyFlag = GameCanvas.readPackedInt(35249, saveSlot) > 0;
		eventFlag = GameCanvas.readPackedInt(35297, saveSlot) > 0;
		archiveUnlocked = GameCanvas.readPackedInt(35345, saveSlot) > 0;
		entrustUnlocked = GameCanvas.readPackedInt(35393, saveSlot) > 0;
		progressFlag = GameCanvas.readPackedInt(35441, saveSlot) > 0;
		confirmed = GameCanvas.readPackedInt(35489, saveSlot) > 0;
		debugMode = GameCanvas.readPackedInt(35537, saveSlot) > 0;
		bonusFlag = GameCanvas.readPackedInt(35585, saveSlot) > 0;
		gold = GameCanvas.readPackedInt(35636, saveSlot);
		for (int i = 0; i < ammo.length; i++) {
			index = i + saveSlot * ammo.length;
			ammo[i] = GameCanvas.readPackedInt(35828, index);
			levels[i] = (byte) GameCanvas.readPackedInt(36401, index);
		}
		MainGame.setSoundLevel(6, GameCanvas.readPackedInt(36548, saveSlot));
		MainGame.setSoundLevel(7, GameCanvas.readPackedInt(36740, saveSlot));
		ItemBag.load();
		Input.load();
		player.load();
		if (archiveUnlocked && Input.getStatus(3, true) != 1) {
			archiveUnlocked = false;
		}
		adjustStartTime();
	}

	public boolean visible = true;

	private void resetLayout() {
		MainGame.skipCleanup = true;
		MainGame.loadAllSprites();
		offsetY = 0;
		offsetX2 = 0;
		cursorX = 0;
		anchorX = 0;
		player.setState((byte) 0);
		player.onSignal((byte) 3);
		player.setPosition(playerPos[0], playerPos[1]);
		bottomPanel.setState((byte) 0);
		bottomPanel.setHeading(player.heading);
		bottomPanel.setPosition(partnerPos[0], partnerPos[1]);
		bottomPanel.onMessage(2);
		MainGame.spawnPickup((byte) 28, (byte) 3, leftPropPos[0], leftPropPos[1]);
		MainGame.spawnPickup((byte) 25, (byte) 2, rightPropPos[0], rightPropPos[1]);
		showSubMenu(74, false);
	}

	private void loadPageText(int index) {
		charWidth = index;
		try {
			descText = new TextFile(MainGame.textSprites.openStream(6)).getLine(index << 1);
			MainGame.textSprites.closeStream();
			bodyText = new TextFile(MainGame.textSprites.openStream(6)).getLine((index << 1) + 1);
			MainGame.textSprites.closeStream();
		} catch (Exception ex) {
		}
		MainGame.skipCleanup = true;
		hintIndex = 0;
		String text = bodyText;
		int lineHeight = 6;
		int lineWidth = 190;
		String text1 = text;
		byte lineLengths[];
		int i = (lineLengths = TextFile.wrapText(text1, lineWidth, lineHeight))[0];
		hintTotal = i;
	}

	private void drawTaskList() {
		MainGame.drawMainMenu();
		render(true);
		drawTiledPiece(0, 0, 0, 240, 320);
		drawPanel(34, 96, 172, 154, -1, true);
		drawOptionList(14, 70);
		drawScrollbar(selectedIndex < 0 ? 0 : selectedIndex, 194, 108, 112, Input.taskCount, false);
		if (Input.countTasks() <= 0) {
			drawText("\u6682\u65E0\u4EFB\u52A1", 120, 160, 17, 16777215);
			return;
		}
		if (selectedIndex >= 0) {
			highlightRow(0);
		}
		// a negative first id means the first slot is empty and is skipped
		for (int i = Input.taskIds[0] < 0 ? 1 : 0; i < Input.taskCount + (Input.taskIds[0] < 0 ? 1 : 0); i++) {
			drawStatusIcon(i == 0 ? Input.isTaskDone((int) Input.taskIds[i], false) ? (byte) 1 : (byte) 2 : Input.isTaskDone((int) Input.taskIds[i], true) ? (byte) 1 : (byte) 2, 42,
					114 + 22 * (i - (Input.taskIds[0] < 0 ? 1 : 0)), false, false);
			GameCanvas.graphics.drawImage(MainGame.fpSprites.getFrame(79 + (i > 0 ? 1 : 0)), 55, 114 + 22 * (i - (Input.taskIds[0] < 0 ? 1 : 0)), 3);
			if (i == 0) {
				drawScrollingText(MainGame.operationText.getLine(4 * Input.taskIds[i]), 67 + (selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0) ? 10 : 0),
						105 + 22 * (i - (Input.taskIds[0] < 0 ? 1 : 0)), 20,
						selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100,
								selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0));
			} else {
				drawScrollingText(MainGame.storyText.getLine(4 * Input.taskIds[i]), 67 + (selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0) ? 10 : 0),
						105 + 22 * (i - (Input.taskIds[0] < 0 ? 1 : 0)), 20,
						selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100,
								selectedIndex == i - (Input.taskIds[0] < 0 ? 1 : 0));
			}
		}
		if (selectionActive) {
			placePanelAt(307, 114 + 22 * selectedIndex - 9, actionList.length);
			drawRowCursor();
			resetRowY();
			for (int i = 0; i < actionList.length; i++) {
				drawRow(i);
			}
		}
	}

	private static int getItemFrame(byte id) {
		switch (Item.getCategory(id)) {
		case 1:
		case 2:
		case 3:
			return id + 37;
		case 4:
		case 5:
			return 25;
		case 6:
			return id + 3 - 17;
		case 7:
			return id + 15 - 29;
		case 8:
		case 9:
		case 10:
		case 11:
			return 21 + (id - 35) / 4;
		case 12:
		case 13:
			return 57;
		default:
			return 57;
		}
	}

	// draws the value right-aligned at x with its icon in front
	private void drawAmount(int value, int x, int y) {
		drawNumber(MainGame.fpSprites.getImage(42, (byte) 30), value, x - digitWidth(value, true) * 7, 107, 7, 0, false);
		GameCanvas.graphics.drawImage(MainGame.fpSprites.getFrame(49), x - 1 - MainGame.fpSprites.getFrame(49).getWidth() - digitWidth(value, true) * 7, 101, 20);
	}

	public static void drawBar(int x, int y, int width, int height, int arc, int borderColor, int fillColor) {
		GameCanvas.graphics.setColor(fillColor);
		GameCanvas.graphics.fillRoundRect(x, y, 4, height, 0, 0);
		GameCanvas.graphics.setColor(borderColor);
		GameCanvas.graphics.drawRoundRect(x, y, 4, height, 0, 0);
	}

	private static void initPanels() {
		offsetY = 0;
		offsetX2 = 0;
		cursorX = 0;
		anchorX = 0;
		player.setState((byte) 0);
		player.onSignal((byte) 3);
		player.setPosition(playerPos[0], playerPos[1]);
		bottomPanel.setState((byte) 0);
		bottomPanel.setHeading(player.heading);
		bottomPanel.setPosition(partnerPos[0], partnerPos[1]);
		bottomPanel.onMessage(2);
		panels[indexOfType((byte) 26)].setHeading((byte) 2);
		panels[indexOfType((byte) 27)].setHeading((byte) 3);
		panels[indexOfType((byte) 25)].setHeading((byte) 2);
		panels[indexOfType((byte) 26)].setPosition(leftPropPos[0] + 15, rightPropPos[1]);
		panels[indexOfType((byte) 27)].setPosition(leftPropPos[0] - 15, rightPropPos[1]);
		panels[indexOfType((byte) 25)].setPosition(rightPropPos[0], rightPropPos[1]);
		try {
			MainGame.titleSprites = new SpriteSheet("ttl", 28, 28);
			MainGame.titleSprites.closeStream();
		} catch (Exception ex) {
		}
		MainGame.logoImage = MainGame.titleSprites.getFrame(23);
		MainGame.releaseTitleImages();
		closing = true;
	}

	private static void drawWrapped(String text, int drawX, int startY, int lineWidth, int pad, int lineHeight, int color) {
		GameCanvas.graphics.setColor(color);
		byte[] lineLengths = TextFile.wrapText(text, 190, 6);
		int offset = 0;
		int drawY = startY;
		for (int i = 1; i <= lineLengths[0]; i++) {
			GameCanvas.graphics.drawSubstring(text, offset, lineLengths[i], 25, drawY, 20);
			drawY += lineHeight;
			offset += lineLengths[i];
		}
	}

	public static void drawScrollbar(int current, int x, int y, int height, int total, boolean visibleThumb) {
		frame = ++frame % 6;
		MainGame.fpSprites.getFrame(97);
		GameCanvas.graphics.setColor(6016990);
		GameCanvas.graphics.drawLine(x, y + 5, x, y + height - 5);
		int max = total == 0 ? 1 : total;
		GameCanvas.graphics.drawImage(MainGame.fpSprites.image, x, y + 5 + (height - 10) * current / ((max <= 1 ? 2 : max) - 1), 3);
	}

	public static void drawStatusIcon(byte status, int drawX, int drawY, boolean centerAnchor, boolean withShadow) {
		if (status == 0) {
			return;
		}
		MainGame.fpSprites.getImage(centerAnchor ? 24 : 23, (byte) (withShadow && animFrame4 < 4 ? 0 : -1));
		GameCanvas.drawImageClipped(MainGame.fpSprites.image, drawX - MainGame.fpSprites.image.getWidth() / 3 / 2, drawY - MainGame.fpSprites.image.getHeight(),
				MainGame.fpSprites.image.getWidth() / 3 * (status - 1), 0, MainGame.fpSprites.image.getWidth() / 3, MainGame.fpSprites.image.getHeight());
		animFrame4 = ++animFrame4 % 8;
	}

	// marker characters from charTable toggle the drawing color and are not drawn
	public static void drawRichText(String text, int x, int y, int fontTheme, int fontColor, byte align) {
		currentColor = fontTheme;
		for (int i = 0; i < text.length(); i++) {
			boolean found = false;
			String ch = text.substring(i, i + 1);
			int savedColor = fontTheme;
			String tempChar = ch;
			int j = 0;
			boolean skipThis;
			while (true) {
				if (j >= charTable.length) {
					skipThis = false;
					break;
				}
				if (tempChar.equals(charTable[j])) {
					if (((MainGame.scene != 3 && MainGame.scene != 16) || (!charTable[j].equals("#") && !charTable[j].equals("@")))) {
						if (currentColor == colors[j]) {
							currentColor = savedColor;
						} else {
							currentColor = colors[j];
						}
						skipThis = true;
						break;
					} else {
						skipThis = false;
						break;
					}
				}
				j++;
			}
			if (!skipThis) {
				if (i == text.length() - 1) {
					drawOutlinedText(GameCanvas.graphics, text.substring(i, i + 1), x, y, 20, currentColor, 4011857, align);
				} else {
					for (int end = i + 1; end < text.length(); end++) {
						int k = 0;
						while (k < charTable.length) {
							if (text.substring(end, end + 1).equals(charTable[k]) || end == text.length() - 1) {
								found = true;
								break;
							}
							k++;
						}
						if (found) {
							drawOutlinedText(GameCanvas.graphics, text.substring(i, end), x, y, 20, currentColor, 4011857, align);
							String str = text.substring(i, end);
							x += GameCanvas.font.stringWidth(str);
							i = end - 1;
							break;
						}
					}
				}
			}
		}
	}

	public final int digitWidth(int number, boolean use) {
		if (number < 0) {
			number = 0;
		}
		baseY = 0;
		dragY = Math.abs(number);
		while (dragY > 0) {
			dragY /= 10;
			baseY++;
		}
		if (baseY == 0) {
			return 1;
		}
		return baseY;
	}

	public static int textWidth(String str) {
		return GameCanvas.font.stringWidth(str);
	}

	// lines break at '|' and '\n' or when the width is exceeded; the delimiter argument is not used
	public static String[] wrapText(String source, char delimiter, int width) {
		int fromIndex = 0;
		int toIndex = 0;
		int currentWidth = 0;
		int totalLength = source.length();
		if (lineBuffer == null) {
			lineBuffer = new Vector();
		}
		lineBuffer.removeAllElements();
		while (true) {
			if (fromIndex >= totalLength) {
				lineBuffer.addElement(source.substring(toIndex, fromIndex));
				String result[] = new String[lineBuffer.size()];
				for (int n = 0; n < result.length; n++) {
					result[n] = (String) lineBuffer.elementAt(n);
				}
				// a color marker left open at a line end is closed there and reopened on the next line
				for (int m = 0; m < result.length; m++) {
					if (countKnownChars(result[m]) % 2 == 1
							&& ((MainGame.scene != 3 && MainGame.scene != 16) || (!charTable[lastKnownCharIndex(result[m])].equals("#")
									&& !charTable[lastKnownCharIndex(result[m])].equals("@")))) {
						result[m] += charTable[lastKnownCharIndex(result[m])];
						if (m < result.length - 1) {
							result[m + 1] = charTable[lastKnownCharIndex(result[m])] + result[m + 1];
						}
					}
				}
				lineBuffer.removeAllElements();
				lineBuffer = null;
				System.gc();
				return result;
			}
			char currentChar = source.charAt(fromIndex);
			boolean isSpecial = false;
			for (int j = 0; j < charTable.length; j++) {
				if (String.valueOf(currentChar).equals(charTable[j])) {
					isSpecial = true;
					break;
				}
			}
			if (!isSpecial) {
				currentWidth += GameCanvas.font.charWidth(currentChar);
			}
			if (currentChar == '|' || currentChar == '\n') {
				lineBuffer.addElement(source.substring(toIndex, fromIndex));
				currentWidth = 0;
				toIndex = ++fromIndex;
			} else if (currentWidth <= width) {
				fromIndex++;
			} else {
				lineBuffer.addElement(source.substring(toIndex, fromIndex));
				currentWidth = GameCanvas.font.charWidth(currentChar);
				toIndex = fromIndex++;
			}
		}
	}

	public static boolean contains(int pointX, int pointY, int targetX, int targetY, int width, int height) {
		if (pointX >= targetX && pointX <= targetX + width && pointY >= targetY && pointY <= targetY + height) {
			return true;
		}
		return false;
	}

	public static void drawText(String text, int x, int y, int anchor, int bgColor) {
		GameCanvas.graphics.setColor(bgColor);
		GameCanvas.graphics.drawString(text, x, y, anchor);
	}

	public static void drawNumber(Image numberSheet, int value, int x, int y, int digitWidth, int spacing, boolean padZero) {
		if (value < 0) {
			value = 0;
		}
		String numStr = new StringBuffer().append(padZero && value < 10 ? "0" : "").append(value).toString();
		for (int i = 0; i < numStr.length(); i++) {
			GameCanvas.drawImageClipped(numberSheet, x, y,
					Integer.parseInt(new StringBuffer().append(numStr.charAt(i)).append("").toString()) * digitWidth, 0, digitWidth, numberSheet.getHeight());
			x += digitWidth + spacing;
		}
	}

	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int mainColor, int outlineColor, byte thickness) {
		g.setColor(outlineColor);
		if (thickness == 3) {
			g.drawString(text, x - 1, y, anchor);
			g.drawString(text, x, y - 1, anchor);
		}
		if (thickness == 3 || thickness == 1) {
			g.drawString(text, x + 1, y, anchor);
			g.drawString(text, x, y + 1, anchor);
		}
		g.setColor(mainColor);
		g.drawString(text, x, y, anchor);
	}

}
