package app.game.ui;

import app.game.ItemBag;
import app.game.Actor;
import app.game.Balance;
import app.game.Item;
import app.game.TechTree;
import app.game.Effect;
import app.game.ItemData;
import app.game.MapData;
import app.scene.TileMap;
import app.support.GameCanvas;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	public static int gameState;
	private int lastState = -1;

	// Map / engine references
	public static MainGame board;
	public TileMap mapView;
	public static Actor player;
	public static Actor bottomPanel;

	// Friendly combatant references
	public static Actor[] panels = new Actor[30];
	public static int heroCount;

	private static Image panelImage;

	public static Effect[] slots = new Effect[30];
	public static int pendingTick;

	public static int selectedIndex;

	private static boolean flagShown;

	// 塗りつぶす色（-1 は無し）
	public static int selectedIndex2 = -1;

	// カメラ位置
	public static int offsetX2, offsetY;
	
	// 売買する個数
	public static int frame2;

	public boolean visible = true;

	private boolean hasAltPanel;
	private byte lastKey;
	private int moveStep;
	private int offsetX;
	private int dragOffset;
	private byte dragDir;

	public static boolean archiveUnlocked;
	public static boolean confirmShown;
	public static boolean debugMode;
	public static boolean blinking;

	private static boolean flagN2;
	private static int counterP;

	public static boolean cutscene;

	public static int focusIndex;
	public static int tick;
	public static boolean hurtFlag;

	public static int[] cooldowns = {6, 6, 6, 6, 6, 6};

	public static boolean hasLostItems;
	public static boolean flagN;
	public static boolean flagO;
	public static boolean flagP;

	public static int stepCounter;

	private static int bonusCount;
	private static int idleCycles = 1;
	private static int helpRegionStart, helpRegionMax;
	private static int cursorX;
	private static int anchorX;

	private boolean blinkFlag;

	private static int baseX;

	private static int dataCount;
	public static byte[] taskIds;
	private static int[][] helpRegionCoords;
	public static byte[] levels;
	private static String[] toolGrades;
	private static String[] toolNames;
	private static byte[] actionList;

	public static boolean isPaintFlag;
	public static boolean flagA;
	// 個数入力ダイアログ表示中
	public static boolean flagM2;
	public static boolean isSkillOpen;
	public static boolean menuLocked;

	private static int actionIndex;
	public static boolean selectionActive;
	private static int tabMode;
	private boolean cameraLocked;

	public static boolean overlayShown;
	public static int overlayTimer;
	public static int[] overlayValues;

	public static boolean closing;

	private static int eventDelay;

	public static boolean flagAj;
	public static boolean flagAk;

	private static int lastTaskId;
	private static int barWidth;

	public static boolean hintShown;
	public static int hintIndex;
	public static boolean hintDone;

	/*
	領域描画処理
	*/
	public final void render(boolean paramBoolean) {
		this.mapView.render(0, 0, false);
		if (selectedIndex2 != -1) {
			GameCanvas.fillScreen(selectedIndex2);
			selectedIndex2 = -1;
		}

		for (int i = 0; i < heroCount; i++) {
			panels[i].playAnimation();
		}
		if (MapData.isUnlocked()) {
			if (pendingTick > 0) {
				for (int i = 0; i < pendingTick; i++) {
					slots[i].drawShadow();
				}
			}
		}
		if (MapData.isUnlocked()) {
			if (pendingTick > 0) {
				for (int i = 0; i < pendingTick; i++) {
					slots[i].render();
				}
			}
		}

		for (int i = 0; i < heroCount; i++) {
			panels[i].onBegin();
		}
		for (int i = 0; i < heroCount; i++) {
			if (panels[i].stage != 2
					&& panels[i].stage != 5)
				panels[i].drawMarker();
		}

		if (MapData.isUnlocked()) {
			if (pendingTick > 0) {
				for (int i = 0; i < pendingTick; i++) {
					slots[i].drawEffect();
				}
			}
		}
		for (int i = 0; i < heroCount; i++) {
			panels[i].onAttack();
		}

		bottomPanel.onDeath();

		this.mapView.render(0, 0, true);

		if ((mapView.triggerCount != 0) && (MapData.isUnlocked()))
			for (int i = 0; i < heroCount; i++) {
				panels[i].drawDamageText();
			}
		player.onPause();
		player.onResume();

		if (!MainGame.skipCleanup && !closing) {
			drawListRow(0, MainGame.getTrack(1));
		
			// プレイヤー情報を描画
			if (!cutscene) {
				preparePanel();
				drawBar(3, lastTaskId);

				GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(18), 1, lastTaskId + 35,
						36);
				int x = 1 + MainGame.fpSprites.getImage(18).getWidth() + 1;
				int y = lastTaskId;
				GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(42), x, y, 70, 0, 240,
						320);
				drawNumber(MainGame.fpSprites.getImage(42), player.facing, x + 14, y,
						7, 1, false);
				drawStatRow(x + 2, y, false, false);
				drawStatRowAlt(x - 1, y + 11, false, false);
				int iconX = 0;
				if ((bottomPanel.active)
						&& (ItemData.itemMaxStacks[bottomPanel.pattern] > 0)) {
					GameCanvas.graphics.drawImage(
							MainGame.iconSprites.getImage(46 + bottomPanel.pattern), 0, 65,
							20);
					int numberX = 0 + MainGame.iconSprites.getImage(46 + bottomPanel.pattern).getWidth();
					drawNumber(MainGame.fpSprites.getImage(56), bottomPanel.lifetime / 8,
							numberX,
							65
									+ (MainGame.iconSprites
											.getImage(46 + bottomPanel.pattern).getHeight() / 2)
									- (MainGame.fpSprites.getImage(56).getHeight() / 2),
							MainGame.fpSprites.getImage(56).getWidth() / 11, 0, false);
					iconX = numberX + 7 * this.digitWidth(bottomPanel.lifetime / 8, true);
				}
				// 状態異常のアイコンと残り時間
				int iconId = 0;
				int remaining = 0;
				for (int status = 1; status <= 3; status++) {
					if (player.hasStatus(status)) {
						switch (status) {
							case 1:
								iconId = 48;
								remaining = player.stunTimerA / 8;
								break;
							case 2:
								iconId = 49;
								remaining = player.blindTimer / 8;
								break;
							case 3:
								iconId = 53;
								remaining = player.confuseTimer / 8;
								break;
							default:
								break;
						}
						GameCanvas.graphics.drawImage(
								MainGame.iconSprites.getImage(iconId), iconX, 65, 20);
						int numberX = iconX + MainGame.iconSprites.getImage(iconId).getWidth();
						drawNumber(MainGame.fpSprites.getImage(56), remaining,
								numberX, 65
										+ (MainGame.iconSprites.getImage(iconId).getHeight() / 2)
										- (MainGame.fpSprites.getImage(56).getHeight() / 2),
								MainGame.fpSprites.getImage(56).getWidth() / 11, 0, false);
						iconX = numberX + 7 * this.digitWidth(remaining, true);
					}
				}
			}
			// 別プレイヤー（味方）画面を描画
			if (!cutscene && MapData.isUnlocked() && this.hasAltPanel) {
				preparePanel();

				drawBar(240 - barWidth, lastTaskId);
				if (MainGame.hdSprites != null) {
					GameCanvas.graphics.drawImage(
							MainGame.hdSprites.getFrame(0 + this.lastKey,
									this.dragDir), 240
									- barWidth + 1,
									lastTaskId, 20);
				}
				int x = 240
						- barWidth + (MainGame.hdSprites == null ? 0
						: MainGame.hdSprites.getImage(0).getWidth()) + 6;
				int y = lastTaskId;
				GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(42), x,
						y, 70, 0, 240, 320);
				drawNumber(MainGame.fpSprites.getImage(42), this.dragOffset, x + 14, y, 7, 1, false);
				drawProgressBar(MainGame.fpSprites.getImage(20), x + 5, y + 4,
						this.moveStep, this.offsetX, 34);
				GameCanvas.drawImageClipped(
						MainGame.fpSprites.getImage(51),
						x,
						lastTaskId + (panelImage == null ? 35 : panelImage.getHeight())
								- (MainGame.fpSprites.getImage(51).getHeight() / 16),
						0,
						(MainGame.fpSprites.getImage(51).getHeight() / 16) * (this.lastKey),
						240, MainGame.fpSprites.getImage(51).getHeight() / 16);
			}
			this.drawSlots(true);
			if (!cutscene) {
				GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(34), 240,
						MainGame.fpSprites.getImage(45).getHeight(), 24);
				GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(48), 0, 320,
						36);
				byte facing = player.facing;
				MainGame.drawProgressBar(player.velocity, facing * facing * 20, 20, 315, 200, (byte) 0);

				if (hurtFlag) {
					MainGame.updateDialog();
				}
				if (autoTrigger()) {
					MainGame.drawProgressBar(tick, 80, 40, 286, 160, (byte) 2);

					drawOutlinedText(
							GameCanvas.graphics,
							"\u5373\u5c06\u56de\u57ce",
							120,
							285,
							33,
							tick % 2 == 0 ? 16577026 : 16777215,
							tick % 2 == 0 ? 6685442 : 1906329,
							(byte) 3);
				}
			}
		}

		if (flagN2) {
			if (counterP < 3) {
				drawTiledPiece(counterP, 0, 0, 240, 320);
				return;
			}
			GameCanvas.fillScreen(0);
		}
	}

	public static void setDragOffset(int param) {
		if (!flagShown) {
			flagShown = true;
			baseX = param;
		}
	}
	
	public final void lockInput() {
		blinkFlag = true;
	}
	
	public final void unlockInput() {
		blinkFlag = false;
	}
	
	// プレイヤーを中心にカメラ位置を調整する
	public final void scrollToPlayer() {
		if ((MainGame.skipCleanup) || (closing)) {
			return;
		}
		if (cameraLocked) {
			return;
		}

		offsetX2 = player.posX - 120;
		offsetY = (player.posY - 160)
				- (player.topBound << 1) - (flagShown ? baseX : 0);

		if (offsetX2 > mapView.width - 240) {
			offsetX2 = mapView.width - 240;
		}
		if (offsetY > mapView.height - 320) {
			offsetY = flagShown ? mapView.height - 320 : mapView.height
					- 320 - baseX;
		}
		if (offsetX2 < 0) {
			offsetX2 = 0;
		}
		if (offsetY < 0) {
			offsetY = flagShown ? -baseX : 0;
		}
		flagShown = false;

		// 前回位置との差分だけマップをスクロール
		mapView.renderer.scrollX(offsetX2 - cursorX);
		mapView.renderer.scrollY(offsetY - anchorX);

		cursorX = offsetX2;
		anchorX = offsetY;
	}

	private static void showStageMessage() {
		selectionActive = false;
		switch (actionIndex) {
		case 0: {
			selectionActive = false;
			return;
		}
		case 1: {
			if (isPaintFlag == false)
				isPaintFlag = true;
			MainGame.showDialog(160, 119, 30, null, 0, false, 11);
			return;
		}
		case 2: {
			flagA = true;
			MainGame.showDialog(160, 100, 0, ItemData.descriptions[selectedIndex], 1, false, 11);
			break;
		}
		}
	}
	
	private static void showStageDetail() {
		selectionActive = false;
		switch (actionIndex) {
		case 0: {
			selectionActive = false;
			return;
		}
		case 1: {
			flagA = true;
			MainGame.showDialog(160, 90, 30, 
					toolGrades[levels[selectedIndex] - 1] + toolNames[selectedIndex]
					+ "\u5de5\u5177\uff0c\u5355\u6b21\u91c7\u96c6\u91cf" 
					+ (1 + levels[selectedIndex] - 1) + "-" 
					+ (3 + levels[selectedIndex] - 1) + "\u4e2a", 
					1, false, 11);
			break;
		}
		}
	}
	
	private void trySelectSlot() {
		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else {
			if (levels[selectedIndex] > 0) {
				selectionActive = true;
				actionIndex = 1;				
				clearSelection();
				
				appendHistory((byte)3);
			}
		}
		MainGame.playSaveSlot(10, false);
	}
	
	private static int findHitIndex() {
		for (int i = 0; i < helpRegionCoords.length; i++) {
			if (contains(helpRegionStart, helpRegionMax, helpRegionCoords[i][0] - 15, helpRegionCoords[i][1] - 20, 30,
					40)) {
				return i;
			}
		}
		return -1;
	}
	
	private static void advanceIdle() {
		if (++bonusCount > 0) {
			bonusCount = 0;
			idleCycles++;
		}
	}
	
	private void onTouchMap(){
		MainGame.playSaveSlot(10, false);
		if(findHitIndex()>= 0 && findHitIndex() < MainGame.getTrack(7)){
			board.enterMap(0 + findHitIndex(), 500, 275, (byte) 3, true);
		}
	}
	
	// 列表を更新
	public static void loadTaskData() {
		switch (tabMode) {
		case 0:
			TechTree.resetList((byte) 3);
			dataCount = TechTree.queueSize;
			taskIds = TechTree.queue;
			break;
		case 1:
			TechTree.resetList((byte) 2);
			dataCount = TechTree.bufferSize;
			taskIds = TechTree.buffer;
			break;
		case 2:
			TechTree.resetList((byte) 1);
			dataCount = TechTree.listSize;
			taskIds = TechTree.listBuffer;
			break;
		}
	}
	
	private void handleTaskPanel() {
		selectionActive = false;
		switch (actionIndex) {
		case 0:
			selectionActive = false;
			return;
		
		case 1:
			requestScene(16);
			return;
		case 2:
			switch (tabMode) {
			case 0:
				switch (TechTree.evaluateSlot(
						taskIds[selectedIndex], true, false)) {
				case 0: {
					flagP = true;
					MainGame.dialogChoice = 1;
					MainGame.showDialog(
							160,
							119,
							0,
							"\u9700\u82b1\u8d39#" + Balance
							.getOffset(taskIds[selectedIndex], true) +
							"#\u91d1\u5e01\uff0c\u662f\u5426\u63a5\u53d7#" +
							MainGame.storyText
							.getText(4 * taskIds[selectedIndex]) + "#\uff1f",
							2, false, 11);
					break;
				}
				case 1: {
					MainGame.showDialog(160, 100, 0, "\u4e2d\u4ecb\u91d1\u4e0d\u8db3\uff01",
							1, false, 11);
					flagO = true;
					break;
				}
				case 2: {
					MainGame.showDialog(160, 100, 0,
							"\u4efb\u52a1\u5df2\u6ee1\uff01", 1, false, 11);
					flagO = true;
					break;
				}
				case 3: {
					MainGame.showDialog(160, 100, 0,
							"\u4efb\u52a1\u5df2\u9886\uff01", 1, false, 11);
					flagO = true;
					break;
				}
				}
				return;
			case 1: {
				String outputList = "\u5931\u53bb";
				for (int i = 0; i < TechTree.stageRequireTypes[taskIds[selectedIndex]].length; i++) {
					if (TechTree.stageRequireTypes[taskIds[selectedIndex]][i] == 2) {
						outputList += ""
								+ TechTree.stageRequireValues[taskIds[selectedIndex]][i]
								+ "\u4e2a#"
								+ Item.names[TechTree.stageRequireParams[taskIds[selectedIndex]][i]] + "#\uff0c";
						hasLostItems = true;
					}
				}
				if (hasLostItems) {
					MainGame.showDialog(160, 119, 0, outputList.substring(
							0, outputList.length() - 2), 1, false, 11);
				} else {
					MainGame.showDialog(
							160,
							119,
							0,
							"\u5b8c\u6210#" +
							MainGame.storyText
							.getText(4 * taskIds[selectedIndex]) + "#|\u83b7\u5f97\u7ecf\u9a8c\uff1a#"
							+ Balance
									.getWeight(taskIds[selectedIndex],
											true)
							+ "#|\u83b7\u5f97\u91d1\u5e01\uff1a#"
							+ Balance
									.getScale(taskIds[selectedIndex],
											true) + "#",
							1, false, 0x10);
					flagN = true;
				}
				break;
			}
			}
		}
	}
	
	// buyItem
	private static void spendItem(byte itemId, int count) {
		int totalCost = Item.buyPrices[itemId] * count;
		player.mass -= totalCost;
		ItemBag.add(itemId, count);
	}
	
	// handleShop
	private static void handleShopPanel() {
		selectionActive = false;
		switch (actionList[actionIndex]) {
		case 0:
			selectionActive = false;
			return;
		
		case 3: {
			flagA = true;
			switch (tabMode) {
			case 0:
				MainGame.showDialog(160,
						119,
						0,
						Item.descriptions[1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)],
						1, false, 11);
				return;
			case 1:
				MainGame.showDialog(160, 119, 0,
						Item.descriptions[ItemBag.itemIds[selectedIndex]], 1, false, 11);
				break;
			}
			return;
		}
		case 4: {
			frame2 = 1;
			flagM2 = true;
			MainGame.showDialog(165, 119, 50, null, 0, false, 11);
			return;
		}
		case 5: {
			frame2 = ItemBag.getCount(ItemBag.itemIds[selectedIndex]);
			flagM2 = true;
			MainGame.showDialog(165, 119, 50, null, 0, false, 11);
			break;
		}

		}
	}
	
	private void handleSlotSelect() {
		if (selectedIndex < 0) {
			selectedIndex = 0;
			return;
		}
		switch (tabMode) {
		case 0:
			if (selectedIndex < 4
					|| (7 <= selectedIndex && selectedIndex < 11)) {
				if (isUnlockBitSet(selectedIndex < 4 ? selectedIndex
						: selectedIndex - 7 + 4)) {
					selectionActive = true;
					actionIndex = 1;
					clearSelection();
					
					if (hasText((byte) (1 + (selectedIndex < 4 ? selectedIndex
					: selectedIndex - 7 + 4)))) {
						appendHistory((byte)3);
					}
					
					appendHistory((byte)4);
				}
			}
			break;
		case 1:
			if (ItemBag.itemIds[selectedIndex] >= 0) {
				selectionActive = true;
				actionIndex = 0;
				clearSelection();
				
				if (hasText(ItemBag.itemIds[selectedIndex])) {
					appendHistory((byte)3);
					actionIndex = 1;
				}
				
				if (Item.sellPrices[ItemBag.itemIds[selectedIndex]] > 0) {
					appendHistory((byte)5);
				}
				
			}

			break;
		}
		
	}
	
	private void handleInput() {
		if (isSkillOpen) {
			switch (MainGame.identity(GameCanvas.heldKey)) {
				case -6 :
				case -5 :
				case 53 :
				case 103 :
					MainGame.closeDialog();
					break;
			}
			return;
		}
		if (flagM2) {
			switch (MainGame.identity(GameCanvas.heldKey)) {
			case -7: {
				flagM2 = false;
				isSkillOpen = true;
				MainGame.closeDialog();
				break;
			}
			case -5:
			case -6:
			case 53:
            case 103:
				flagM2 = false;
				isSkillOpen = true;
				if (frame2 == 0) {
					MainGame.closeDialog();
				} else {
					switch (tabMode) {
					case 0:
						if (frame2
								* Item.buyPrices[1
										+ (selectedIndex < 4 ? selectedIndex
												: selectedIndex - 7 + 4)] > player.mass) {
							MainGame.showDialog(165, 119, 50, "\u91d1\u5e01\u4e0d\u8db3\uff01",
									1, false, 11);
							break;
						}
						switch (ItemBag
								.canAdd(
										(byte) (1 + (selectedIndex < 4 ? selectedIndex
												: selectedIndex - 7 + 4)),
										frame2)) {
						case -1:
							spendItem((byte) (1 + (selectedIndex < 4 ? selectedIndex
									: selectedIndex - 7 + 4)), frame2);
							MainGame.showDialog(165, 119, 50, "\u8d2d\u4e70\u6210\u529f\uff01",
									1, false, 16);
							break;
						case -3:
							MainGame.showDialog(165, 119, 50,
									"\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u80cc\u5305\uff01", 1, false, 11);
							break;
						default:
							MainGame.showDialog(165, 119, 50,
									"\u8be5\u7269\u54c1\u4e0d\u80fd\u518d\u62ff\u4e86\uff01", 1, false, 11);
							break;
						}
						break;
					case 1: {
						// 売却：金額を加え、持ち物から減らす
						flagM2 = false;
						isSkillOpen = true;
						byte itemId = ItemBag.itemIds[selectedIndex];
						int count = frame2;
						player.mass += Item.sellPrices[itemId] * count;
						ItemBag.remove(itemId, count);
						MainGame.showDialog(165, 119, 50, "\u6210\u529f\u5356\u51fa\uff01", 1,
								false, 16);
						break;
					}
					}
				}
				break;
			}
			switch (MainGame.identity(GameCanvas.keyCode)) {
			//→
			case -4:
			case 54:
			case 104:
				eventDelay += 1;
				if (eventDelay > 5) {
					frame2 += 3;
				} else if (eventDelay % 2 == 0) {
					frame2 += 1;
				}
				switch (tabMode) {
				case 0:
					if (frame2 > 99) {
						frame2 = 99;
					}
					break;
				case 1:
					if (frame2 > ItemBag.getCount(ItemBag.itemIds[selectedIndex])) {
						frame2 = ItemBag.getCount(ItemBag.itemIds[selectedIndex]);
					}
				}
				return;
			//←
			case -3:
			case 52:
			case 102:
				eventDelay += 1;
				if (eventDelay > 5) {
					frame2 -= 3;
				} else if (eventDelay % 2 == 0) {
					frame2 -= 1;
				}
				if (frame2 < 0) {
					frame2 = 0;
				}
				break;
			case 268435455: {
				eventDelay = 0;
				break;
			}
			}
			return;
		}
		if (flagA) {
			switch (MainGame.identity(GameCanvas.heldKey)) {
			case -6:
			case -5:
			case 53:
			case 103:
			case -7: {
				MainGame.closeDialog();
				break;
			}
			}
			return;
		}
		if (selectionActive) {
			if (trySelectItem() == 2) {               
				handleShopPanel();
			}
			switch (MainGame.identity(GameCanvas.heldKey)) {
			case -7: {
				selectionActive = false;
				MainGame.playSaveSlot(10, false);
				break;
			}
			case -5:
			case -6:
			case 53:
			case 103: {
				handleShopPanel();
				break;
			}
			//↓
			case -2:
			case 56:
			case 98: {
				actionIndex = GameCanvas.wrapIncrement(actionIndex, actionList.length, true);
				MainGame.playSaveSlot(10, false);
				break;
			}
			//↑
			case -1: 
			case 50:
			case 116: {
				actionIndex = GameCanvas.wrapDecrement(actionIndex, actionList.length, true);
				MainGame.playSaveSlot(10, false);
				break;
			}
				
			}
			return;
		}
		if (isItemIdRange()) { 
			if (MainGame.identity(GameCanvas.heldKey) - 1001 != selectedIndex) {
				selectedIndex = MainGame.identity(GameCanvas.heldKey) - 1001;
			} else {
				handleSlotSelect();
			}
		} 
		if((MainGame.identity(GameCanvas.heldKey) - 1101 <= 1) && (MainGame.identity(GameCanvas.heldKey) - 1101 >= 0) ){
			if (MainGame.identity(GameCanvas.heldKey) - 1101 != tabMode) {
				tabMode = MainGame.identity(GameCanvas.heldKey) - 1101;
				selectedIndex = 0;
			}
		}
		
		switch (MainGame.identity(GameCanvas.heldKey)) {
			case -7: {
				if(selectedIndex >= 0){
					selectedIndex = -1;
				} else {
					requestScene(1);
				}
				break;
			}
			case -5:
			case -6:
			case 53:
			case 103: {
				handleSlotSelect();
				break;
			}
			//→
			case -4: 
			case 54:
			case 104: {
				if (selectedIndex < 0) {
					tabMode = GameCanvas.wrapIncrement(tabMode, 2, true);
				} else if (selectedIndex % 7 == 6) {
					selectedIndex -= 6;
				} else {
					selectedIndex += 1;
				}
				break;
			}
			//←
			case -3: 
			case 52:
			case 102: {
				if (selectedIndex < 0) {
					tabMode = GameCanvas.wrapDecrement(tabMode, 2, true);
				} else if (selectedIndex % 7 == 0) {
					selectedIndex += 6;
				} else {
					selectedIndex -= 1;
				} 
				break;
			}
			//↓
			case -2: 
			case 56:
			case 98: {
				if (selectedIndex < 0) {
					selectedIndex = 0;
				} else {
					selectedIndex += 7;
					if (7 * 5 <= selectedIndex) {
						selectedIndex = selectedIndex % 7;
					}
				}
				MainGame.playSaveSlot(9, true);
				break;
			}
			//↑	
			case -1: 
			case 50:
			case 116: {
				if (selectedIndex >= 0) {
					selectedIndex -= 7;
				}
				MainGame.playSaveSlot(9, true);
				break;
			}
		}
		
	}

}
