package app.game.ui;

import app.game.Actor;
import app.game.Balance;
import app.game.Effect;
import app.game.Input;
import app.game.Item;
import app.game.ItemBag;
import app.game.ItemData;
import app.game.Levels;
import app.game.PlayerSprite;
import app.scene.TileMap;
import app.support.GameCanvas;
import script.ScriptLoader;

public final class GameScreen {
	public boolean visible = true;

	public static MainGame board;

	public TileMap mapView;
	public static Actor player;
	public static Actor bottomPanel;

	private ScriptLoader scriptLoader;

	public static Actor[] panels = new Actor[30];
	public static int heroCount;
	public static int effectCount = 0;
	public static int selectedIndex2 = -1;
	public static boolean listVisible;
	public static int offsetX2;
	public static int offsetY;
	public static int selectedIndex;
	private static boolean fishingUnlocked;
	private static boolean flagK;
	private static boolean flagL;
	public static boolean archiveUnlocked;
	private static boolean entrustUnlocked;
	public static boolean flagT;
	public static boolean confirmed2;
	public static boolean debugMode;
	public static boolean blinking;

	private static boolean flagN2;
	private static boolean flagO2;
	private static int counterP;
	public static boolean cutscene;
	public static boolean busy;
	public static boolean active3 = false;
	public static int focusIndex;
	private static boolean flagQ2;
	public static boolean isSaving;
	public static boolean active;
	public static int blinkTimer;
	public static boolean exitFlag;
	public static boolean hurtFlag;
	public static Effect[] slots = new Effect[30];
	public static int nextLevel;
	public static boolean dropConfirm;
	public static byte currentLevel;
	public static int saveSlot;
	private static String messageText;
	private static byte[][] baseTable = new byte[][] { { 17, 18, 19 }, { 20, 21, 22 }, { 23, 24, 25 },
			{ 26, 27, 28 } };
	private static byte[][] baseDivisors = new byte[][] { { 1, 1, 1 }, { 1, 1, 1}, { 1, 1, 1 }, { 1, 1, 1 } };
	private static byte[][] bonusTable = new byte[][] { { 29, 30, 31, 8 }, { 29, 30, 32, 9 }, { 29, 30, 33, 10 }, { 29, 30, 34, 11 } };
	private static byte[] bonusDivisors = { 1, 1, 1, 1};
	public static int[] cooldowns = {6,6,6,6,6,6};
	public static byte[] charges = new byte[6];
	public static String[] labels;
	public static byte[] levels;
	public static boolean isHighlighted;
	public static int hoverIndex;
	public static boolean confirmed;
	private static long startTime;
	private static long endTime;
	private static long elapsed;
	private static long lastFrameMs;
	private static int lastTick;
	private static int[] colorStops = new int[4];

	private static int[] savedParts;

	// bit mask of unlocked recipes
	private static int gold = 0;
	private static int[] elapsedParts;
	public static boolean isShopRefresh;
	
	public static int indexOfType(byte typeId) {
		for (int i = 0; i < heroCount; i++) {
			if (panels[i].stage == 3 && panels[i].typeId == typeId) {
				return i;
			}
		}
		return -1;
	}
	private static void drawListRow(int y, int count) {
		
		MainGame.tileImage(MainGame.shadowImage, 0, y, 240, MainGame.fpSprites.getImage(45).getHeight());
		GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(45), 0, y, 20);
		
		GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(45), 240, y, 24);
		if (count >= 0) {
			
			GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(44), (240 - MainGame.fpSprites.getImage(44).getWidth()) / 2, y, 1, 13 * count, 240, 13);
			
		}
		
	}
	
	private static void drawRoundButton(int map, int x, int y, int pixelX, int height, int rectY, int color) {
		drawTiledPiece(1, x, y, 240 / 4, height);
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawRoundRect(x, y, 240/4 - 1, height, 5, 5);
	}
	
	
	private static void setUnlocked(int index) {
		gold = gold | (1 << index);
	}
	public static boolean isUnlockBitSet(int index) {
		if (index < 8 && index >= 0) {
			if ((gold >> index & 1) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public static boolean isSkillReached(byte skill) {
		switch (skill) {
		case 9:
		case 13:
			return false;
		case 10:
		case 14:
			return isFlagSet((byte) 3);
		case 11:
		case 15:
			return isFlagSet((byte) 6);
		case 12:
		case 16:
			return isFlagSet((byte) 9);
		default:
			return false;
		}
	}
	public static boolean isRankReached(byte rank) {
		switch (rank) {
		case 1:
			return false;
		case 2:
			return isFlagSet((byte) 3);
		case 3:
			return isFlagSet((byte) 6);
		case 4:
			return isFlagSet((byte) 9);
		default:
			return false;
		}
		
	}
	public static void resetFlags() {
		MainGame.setTrack(6, 0);
		MainGame.setTrack(7, 0);
		setFlag((byte) 0);
	}
	private static void setFlag(byte flag) {
		MainGame.setTrack(6, MainGame.getSetting(6) | (1 << flag));
		MainGame.setTrack(7, MainGame.getSetting(7) + 1);
	}
	public static boolean isFlagSet(byte flag) {
		if ((MainGame.getSetting(6) >> flag & 1) > 0) {
			return true;
		}
		return false;
	}

	private static int minValue(int[] values) {
		if (values == null || values.length <= 1) {
			return -1;
		}
		int min = values[0];
		for (int i = 1; i < values.length; i++) {
			if (values[i] < min) {
				min = values[i];
			}
		}
		return min;
	}

	public static int computeRankScore(int index) {
		if (index < 4) {
			colorStops[3] = 999;
			colorStops[0] = ItemBag.getCount(baseTable[index][0]) / baseDivisors[index][0];
			colorStops[1] = ItemBag.getCount(baseTable[index][1]) / baseDivisors[index][1];
			colorStops[2] = ItemBag.getCount(baseTable[index][2]) / baseDivisors[index][2];
		} else {
			index = index - 4;
			colorStops[0] = ItemBag.getCount(bonusTable[index][0]) / bonusDivisors[0];
			colorStops[1] = ItemBag.getCount(bonusTable[index][1]) / bonusDivisors[1];
			colorStops[2] = ItemBag.getCount(bonusTable[index][2]) / bonusDivisors[2];
			colorStops[3] = ItemBag.getGroupTotal(bonusTable[index][3]) / bonusDivisors[3];
		}
		return lastTick = minValue(colorStops);
	}

	// Keeps only a pending kind-1 effect, moved to the first slot, and clears the rest.
	public static void compactEvents() {
		boolean kept = false;
		for (int i = 0; i < slots.length && slots[i] != null; i++) {
			if (slots[i].kind == 1 && slots[i].state == 0) {
				kept = true;
				if (i == 0) {
					continue;
				}
				slots[0] = slots[i];
			}
			slots[i] = null;
		}
		effectCount = (kept ? 1 : 0);
	}

	public static void addEvent(int posX, int posY, byte kind, int count, byte state) {
		slots[effectCount] = new Effect(posX, posY, kind, count, state);
		effectCount++;
	}

	public static void removeEvent(int serial) {
		int i = -1;
		for (int j = 0; j < effectCount; j++) {
			if (slots[j].serial == serial) {
				i = j;
				break;
			}
		}
		if (i < 0) {
			return;
		}
		if (slots[i] == null) {
			return;
		}
		if (effectCount <= i) {
			return;
		}
		for (int j = i; j < effectCount - 1; j++) {
			slots[j] = slots[j + 1];
		}
		slots[effectCount - 1] = null;
		effectCount--;
	}

	public static void appendMessage(byte kind, int index, int value) {
		MainGame.loadIntroText();
		switch (kind) {
		case 2:
			messageText = messageText + ("获得金币：#" + value + "#|");
			break;
		case 1:
			switch (index) {
			case -2:
			case -3:
				messageText = messageText + ("背包已满，请清理背包！");
				break;
			default:
				messageText = messageText + ("#" + Item.names[index] + "#数量已达上限！");
			}
			break;
		case 3:
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|" + "#"
							+ Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ Input.requiredAmount((byte) 2, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|"
							+ "#" + Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ Input.requiredAmount((byte) 2, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], false) + "|");
				}
			}
			break;
		case 4:
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|" + "@"
							+ (Input.monsterIndex((byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) >= 0
									? Levels.names[index]
									: "怪物")
							+ "@：" + Input.killedAmount((byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) + "/"
							+ Input.requiredAmount((byte) 3, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|" + "@"
							+ (Input.monsterIndex((byte) index, Input.questIds[findTierIndex(kind, (byte) index)], false) >= 0
									? Levels.names[index]
									: "怪物")
							+ "@：" + Input.killedAmount((byte) index, Input.questIds[findTierIndex(kind, (byte) index)], false) + "/"
							+ Input.requiredAmount((byte) 3, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) + "|");
				}
			}
			break;
		case 5:
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|" + "#"
							+ Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ Input.requiredAmount((byte) 2, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getText(1 * 4 * Input.questIds[findTierIndex(kind, (byte) index)]) + "#”|"
							+ "#" + Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ Input.requiredAmount((byte) 2, (byte) index, Input.questIds[findTierIndex(kind, (byte) index)], false) + "|");
				}
			} else {
				messageText = messageText + ("采集#" + Item.names[index] + "#X" + value);
			}
			break;
		case 6:
			messageText = messageText + ("采集失败！");
		}
	}

	private static byte findTierIndex(byte kind, byte id) {
		switch (kind) {
		case 3:
		case 5:
			for (int i = 0; i < Input.questIds.length; i++) {
				if (Input.needsItem(id, Input.questIds[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		case 4:
			for (int i = 0; i < Input.questIds.length; i++) {
				if (Input.needsMonster(id, Input.questIds[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		}
		return -1;
	}

	public static void showLevelUp() {
		if (isShopRefresh) {
			return;
		}
		messageText = "等级提升！";
		int i2 = 0;
		int i3 = 0;
		for (int i = 10; i >= 0; i--) {
			if (canAfford(i)) {
				i2 = i;
				break;
			}
		}
		for (int i = 10; i >= 0; i--) {
			if (((player.facing - 2) / 2) >= i) {
				i3 = i;
				break;
			}
		}
		if (i2 > i3) {
			messageText = messageText + ("|百宝袋#" + ItemData.itemNames[i2] + "#已解锁");
		}
		hurtFlag = true;
		MainGame.showDialog(70, 119, 0, messageText, 0, true, 16);
	}

	public static void flushMessage() {
		messageText.length();
		hurtFlag = true;
		if (messageText.substring(messageText.length() - 1).equals("|")) {
			messageText = messageText.substring(0, messageText.length() - 1);
		}
		MainGame.showDialog(70, 119, 0, messageText, isHighlighted ? 1 : 0, !isHighlighted, -1);
		isHighlighted = false;
	}

	public static void clearMessage() {
		messageText = "";
	}

	public final void loseItem(byte type) {
		ItemBag.remove(type, 1);
		MainGame.showDialog(160, 119, 0, "失去#" + Item.names[type] + "#", 1, false, 11);
		requestScene(34);
		scriptLoader.disable();
	}

	public final void gainItem(byte type) {
		ItemBag.add(type, 1);
		MainGame.showDialog(160, 119, 0, "得到：|#" + Item.names[type] + "#", 1, false, 11);
		requestScene(34);
		scriptLoader.disable();
	}


	public final void acceptPlantTask(byte id) {
		Input.accept(id, false);
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0,
				"接受#" + MainGame.operationText.getText(((1 * 4) * id)) + "#任务", 1,
				false, 11);
		requestScene(34);
		scriptLoader.disable();
	}

	public final void acceptFishTask(byte id) {
		Input.accept(id, true);
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "接受#" + MainGame.storyText.getText(1 * 4 * id)
				+ "#任务", 1, false, 11);
		requestScene(34);
		scriptLoader.disable();
	}

	public static void removeBagItems(byte type) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && panels[i].stage == 3 && panels[i].typeId == type) {
					panels[i].releaseResources();
					panels[i] = null;
					heroCount--;
				}
			}
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] == null) {
					for (int i2 = i + 1; i2 < panels.length; i2++) {
						if (i != i2 && panels[i2] != null) {
							panels[i] = panels[i2];
							panels[i2] = null;
							break;
						}
					}
				}
			}
		}
	}

	public final void finishQuest() {
		confirmed = true;
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "完成#" + MainGame.operationText.getText(((1 * 4) * Input.questIds[0]))
				+ "#|获得经验：#" + Balance.getWeight(Input.questIds[0], false) + "#" + "|获得金币：#"
				+ Balance.getScale(Input.questIds[0], false) + "#", 1, false, 16);
		requestScene(34);
		scriptLoader.disable();
	}

	public final void finishLevel(byte level) {
		hoverIndex = level;
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "完成#"
				+ MainGame.storyText.getText(1 * 4 * level)
				+ "#|获得经验：#" + Balance.getWeight(level, true) + "#" + "|获得金币：#"
				+ Balance.getScale(level, true) + "#", 1, false, 16);
		requestScene(34);
		scriptLoader.disable();
	}

	public static void setSlotValue(byte type, byte value) {
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].onBlock((byte) value);
		}
	}

	public static void setSlotKey(byte type, int value) {
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].onKey(value);
		}
	}

	public static void setSlotState(byte type, byte value) {
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].setState(value);
		}
	}

	public final void gainItemCount(byte type, int count) {
		ItemBag.add(type, count);
		MainGame.showDialog(160, 119, 0, "得到：|#" + Item.names[type] + "#X" + count, 1, false, 11);
		requestScene(34);
		scriptLoader.disable();

	}
	
	public static void setItemFlag(byte type, boolean flag) {
		if (indexOfType(type) >= 0) {
			panels[indexOfType(type)].animating = flag;
		}
	}
	public static void setPlayerFlag(boolean flag) {
		player.animating = flag;
	}
	public static void setToolFlag(boolean flag) {
		bottomPanel.animating = flag;
	}

	public static void markRefresh() {
		isSaving = true;
	}

	public static void resetGameState() {
		focusIndex = 0;
		active3 = false;
		busy = false;
		cutscene = true;
		MainGame.skipCleanup = false;
		board.enterMap(1, 141, 240, (byte) 3, true);
		for (int i = 0; i < 4; i++) {
			MainGame.mapExits[i] = false;
		}
		MainGame.logoImage = null;
	}

	public final void enableSaveFlag() {
		TileMap.scriptRunning = true;
		scriptLoader.disable();
	}

	public final void addToolItem(byte type) {
		bottomPanel.setState(type);
		scriptLoader.disable();
	}

	public static void openDialog() {
		busy = true;
	}
	
	public static void openMenu() {
		active3 = true;
	}

	public static void resetProgress() {
		setSlotGem(0, (byte) 2, 0);
		flagQ2 = true;
		for (int i = 0; i < cooldowns.length; i++) {
			cooldowns[i] = 0;
		}
		bottomPanel.onSpawn((byte) 0);
	}

	public final void resetLists() {
		flagO2 = true;
		flagN2 = true;
		counterP = 0;
		setPieceImage(2, 0, 90);
		setPieceImage(1, 0, 70);
		setPieceImage(0, 0, 40);
		scriptLoader.disable();
	}
	
	
	public static void upgradeTypeTwo(byte type) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isExcluded(panels[i]) && panels[i].stage == 2) {
					panels[i].onBlock(type);
				}
			}
		}
	}
	public static void activateTypeTwo(byte type) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isExcluded(panels[i]) && panels[i].stage == 2) {
					panels[i].setState(type);
				}
			}
		}
	}
	public static void applyTypeTwoValue(int value) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isExcluded(panels[i]) && panels[i].stage == 2) {
					panels[i].onKey(value);
				}
			}
		}
	}

	public final void unlockFeature(byte kind) {
		switch (kind) {
		case 0:
			fishingUnlocked = true;
			MainGame.showDialog(160, 119, 0, "#采摘#功能开放", 1,
					false, 16);
			break;
		case 1:
			flagK = true;
			MainGame.showDialog(160, 119, 0, "#伐木#功能开放", 1,
					false, 16);
			break;
		case 2:
			flagL = true;
			MainGame.showDialog(160, 119, 0, "#挖掘药草#功能开放", 1,
					false, 16);
			break;
		case 3:
			archiveUnlocked = true;
			MainGame.showDialog(160, 119, 0, "#存档#功能开放", 1, false, 16);
			break;
		case 4:
			entrustUnlocked = true;
			MainGame.showDialog(160, 119, 0, "#委托所#功能开放", 1,
					false, 16);
			break;
		case 5:
			flagT = true;
			MainGame.showDialog(160, 119, 0, "#旅行商人#的服务开放", 1,
					false, 16);
			break;
		case 6:
			confirmed2 = true;
			MainGame.showDialog(160, 119, 0, "料理师傅的#料理#功能开放", 1,
					false, 16);
			break;
		case 7:
			debugMode = true;
			MainGame.showDialog(160, 119, 0, "#商铺买卖#功能开放", 1,
					false, 16);
			break;
		}
		requestScene(34);
		scriptLoader.disable();
	}

	public final void giveRewardItem(byte type) {

		setLevel(type, (byte) 1);
		MainGame.showDialog(160, 119, 0, "获赠#" + "铁铜银金".substring(levels[type] - 1, levels[type]) + labels[type] + "#", 1, false, 11);
		requestScene(34);
		scriptLoader.disable();
	}

	public static void ensureTool() {
		if (indexOfType((byte) 7) < 0) {
			MainGame.spawnPickup((byte) 7, (byte) 2, 454, 260);
		}
	}

	public final void unlockRecipe(int index) {
		setUnlocked(index);
		MainGame.showDialog(160, 119, 0, "#" + Item.names[index + 1] + "#料理已解锁", 1,
				false, 16);
		requestScene(34);
		scriptLoader.disable();
	}

	public static void startTimer() {
		startTime = System.currentTimeMillis();
	}

	public static void stopTimer() {
		endTime = System.currentTimeMillis();
	}

	public static void computeElapsed() {
		elapsed = endTime - startTime;
		elapsedParts[0] = (int) (elapsed / 1000 / 60 / 60);
		elapsedParts[1] = (int) (elapsed / 1000 / 60 % 60);
		elapsedParts[2] = (int) (elapsed / 1000 % 60);
	}

	public static void adjustStartTime() {
		startTime -= lastFrameMs;
	}

	public static void loadSavedTime() {
		savedParts[0] = GameCanvas.readPackedInt(37748, saveSlot);
		savedParts[1] = GameCanvas.readPackedInt(37940, saveSlot);
		savedParts[2] = GameCanvas.readPackedInt(38132, saveSlot);
		lastFrameMs = (savedParts[0] * 60 * 60 + savedParts[1] * 60 + savedParts[2]) * 1000;
	}

	public static void addTimeOffset(long delta) {
		startTime += delta;
	}
}
