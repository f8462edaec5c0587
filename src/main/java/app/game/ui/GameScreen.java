package app.game.ui;
import app.scene.TileMap;
import app.support.GameCanvas;
import app.support.TextFile;
import app.game.Actor;
import app.game.Balance;
import app.game.Effect;
import app.game.Item;
import app.game.ItemBag;
import app.game.MapData;
import app.game.MonsterTable;
import app.game.TechTree;
import script.ScriptLoader;

import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	public static byte gameState = 0;
	public static int subState;
	public static int nextState = -1;
	private int cursorRow = -1;
	private int cursorColumn = -1;
	public static MainGame mainGame;
	public TileMap tileMap;
	public static Actor player;
	public static Actor viewA;
	public static Actor[] heros = new Actor[30];
	public static int mapCount;
	private static Image renderBuffer;
	public static Effect[] effects = new Effect[30];
	public static int effectCount;
	public static boolean paused;
	public static int selectedIndex;
	private static boolean listScrolling;
	public static int selectedQuest = -1;
	private static Actor targetActor;
	public static int uiMode;
	public static int uiPage;
	public static int uiItem;
	public boolean visible = true;
	private int frameCounter;
	private boolean animating;
	private byte animDirection;
	private int animStep;
	private int animOffsetX;
	private int animOffsetY;
	private byte dialogType;
	private ScriptLoader scriptLoader;
	private int scriptLine;
	private int scriptDelay;
	private int touchCount = 0;
	private int touchTimer = 0;
	private byte[] scriptData = null;
	private String currentText = null;
	private TextFile textFile;
	private static boolean loadingDone;
	private static boolean saving;
	private static boolean confirmExit;
	public static boolean inBattle;
	private static boolean battleIntro;
	public static boolean inDialog;
	public static boolean inShop;
	public static boolean inQuestList;
	public static boolean inMapView;
	private static boolean mapScrolling;
	private static boolean menuAnimating;
	private static int menuAnimFrame;
	public static boolean inMenu;
	public static boolean inInventory;
	public static boolean inStatus;
	public static int menuIndex;
	private static boolean helpShown;
	public static boolean showHint;
	public static boolean showMessage;
	public static int messageTimer;
	public static boolean gameOver;
	private static int gameOverTimer;
	public static boolean showTip;
	private static String tipText;
	public static boolean tipBlinking;
	private static int[] regionProgress = new int[4];
	private static int regionIndex;
	private static int regionCursor = 0;
	private static byte[][] regionItemIds = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
	private static byte[][] regionItemCounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
	private static byte[][] regionRewardIds = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
	private static byte[] regionRewardCounts = {1, 1, 1, 1};
	public static int[] slotLimits = {6, 6, 6, 6, 6, 6};
	public static byte[] slotCounts = new byte[6];
	private static Image[] slotIcons = null;
	private static int slotCursor = -1;
	private static int slotSelected = -1;
	public static byte tradeMode;
	public static int tradeAmount;
	public static boolean tradeOpen;
	public static boolean tradeConfirm;
	public static boolean buying;
	public static boolean selling;
	public static boolean repairing;
	public static boolean storing;
	public static int storeIndex;
	private static int storePage;
	private static int storePageCount = 1;
	private static int listTop;
	private static int listCount;
	public static boolean listChanged;
	private static int listCursor;
	private int blinkTimer;
	private static int scrollX;
	private static int scrollY;
	private boolean scrollLocked;
	private int scrollSpeed;
	private static int pageIndex;
	private int pageTimer;
	private int pageDelay;
	private static int lineIndex;
	private static int lineStep = 1;
	private static int lineTop;
	private static int lineCount;
	private static int visibleLines;
	private static int lineSpacing = GameCanvas.fontHeight + 5;
	private static int textWidth;
	private static String titleText;
	private static String subtitleText;
	private static int textColor;
	public static int textScroll;
	private static int textScrollMax;
	public static boolean textDone;
	private static int typingIndex;
	private static String typingText = "";
	private static boolean typingDone;
	public static int questCount;
	private static int questCursor;
	public static byte[] taskIds;
	private static final int[][] mapNodePositions = {{152, 125}, {116, 167}, {78, 139}, {25, 155}, {37, 202}, {87, 234}, {142, 216},
			{184, 179}, {200, 135}, {180, 82}, {216, 50}, {152, 66}, {118, 97}, {72, 83}, {45, 44}};
	private static int[][] scaledNodePositions;
	private static final int[][] regionPositions;
	private static int[][] scaledRegionPositions;
	private static int mapOffsetX;
	private static int mapOffsetY;
	private static Image[] toolIcons;
	private static int toolIndex;
	private static int[] skillExp;
	public static byte[] skillLevels;
	public static final String[] toolNames;
	private static String[] skillRankNames;
	private static String[] skillNames;
	private static int[] skillRankExp;
	private static byte[] gatherItems;
	private static byte[] gatherCounts;
	private static int gatherTimer;
	private static int gatherTarget;
	private static int gatherResult;
	private static int gatherFrame;
	public static boolean gathering;
	public static boolean gatherSuccess;
	public static boolean gatherFailed;
	public static boolean toolBroken;
	public static boolean showGatherResult;
	private static int resultTimer;
	private static int resultItem;
	public static boolean showReward;
	private static int rewardMoney;
	private static int rewardExp;
	private static int rewardItem;
	private static int rewardTimer;
	private boolean rewardShown;
	private static String rewardText;
	public static boolean showSystemMenu;
	private boolean soundOn = true;
	private int volume = 4;
	private int settingIndex = 0;
	private int settingCursor;
	private int settingTop;
	private static int questTab;
	private static int questListTop;
	private static int questListCursor;
	private static final String[] questTabNames;
	private static int questTabCount;
	public static int questId;
	private static final int[] confirmButtonPos;
	private static final int[] cancelButtonPos;
	private static final int[] acceptButtonPos;
	private static final int[] closeButtonPos;
	private static boolean confirmPressed;
	private static boolean cancelPressed;
	public static int[] buttonStates;
	private static int pointerX;
	private static int pointerY;
	private static Vector messageQueue;
	public static boolean hasMessages;
	private static int messageX;
	private static int messageY;
	public static boolean npcTalking;
	public static boolean npcWaiting;
	private static int npcIndex;
	private static int npcDistance;
	public static int npcId;
	private static int npcTimer;
	public static boolean autoWalk;
	private int walkTargetX;
	private int walkTargetY;
	private String[] infoLines = new String[0];
	private static String[] colorMarkers;
	private static int[] markerColors;
	private static Image[] markerIcons;
	public static int pendingEvent;
	public static boolean eventRunning;
	private static long startTime;
	private static long lastTime;
	private static long pauseTime;
	private static long playTime;
	private static int[] statBase;
	private static int[] statBonus;

	static {
		int[][] nodePositions = {{194, 105}, {149, 132}, {96, 116}, {35, 126}, {53, 157}, {132, 192}, {183, 175}, {220, 156},
				{247, 120}, {240, 74}, {278, 34}, {200, 47}, {164, 75}, {92, 55}, {57, 25}};
		regionPositions = new int[][]{{85, 20}, {25, 109}, {190, 220}, {130, 269}};
		int[][] cornerPositions = {{10, 63}, {147, 9}, {204, 221}, {286, 87}};
		toolIcons = new Image[3];
		skillExp = new int[]{0, 0, 0};
		skillLevels = new byte[]{0, 0, 0};
		toolNames = new String[]{"\u836f\u9504", "\u65a7\u5934", "\u8019"};
		skillRankNames = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7", "\u7279\u7ea7"};
		skillNames = new String[]{"\u6316\u836f", "\u4f10\u6728", "\u91c7\u6458"};
		skillRankExp = new int[]{0, 2000, 4000, 10000};
		gatherTarget = -1;
		gatherResult = -1;
		String[] menuLabels = {"\u5b58\u50a8\u8bb0\u5f55", "\u8f7d\u5165\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e",
				"\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
		questTabNames = new String[]{"\u53ef\u9886\u4efb\u52a1", "\u5df2\u9886\u4efb\u52a1", "\u5df2\u5b8c\u6210\u4efb\u52a1"};
		confirmButtonPos = new int[]{90, 262};
		cancelButtonPos = new int[]{70, 262};
		acceptButtonPos = new int[]{124, 210};
		closeButtonPos = new int[]{176, 247};
		buttonStates = new int[3];
		messageQueue = null;
		npcIndex = -1;
		npcDistance = 99;
		autoWalk = false;
		colorMarkers = new String[]{"@", "#", "$"};
		markerColors = new int[]{16580608, 379139, 16092426};
		markerIcons = new Image[3];
		pendingEvent = -1;
		statBase = new int[3];
		statBonus = new int[3];
	}

	public GameScreen(MainGame mainGame) {
		new Vector<>();
		GameScreen.mainGame = mainGame;
		this.requestScene(3);
		Calendar.getInstance();
	}

	// Builds the quest detail text (place, client, description, goals, progress, rewards) and wraps it into lines.
	private static void buildQuestText(byte questIndex, boolean storyMode, boolean showProgress, boolean showFund) {
		MainGame.scrollOffset = 0;
		String taskInfo = "\u5730\u70b9|";
		if (storyMode) {
			taskInfo += "#" + MapData.mapNames[TechTree.tierOf[questIndex]] + "#";
			taskInfo += "||\u59d4\u6258\u4eba|$" + MainGame.storyText.getLine((questIndex * 4) + 1);
			taskInfo += "$||\u63cf\u8FF0|" + MainGame.storyText.getLine((questIndex * 4) + 2);
			taskInfo += "||\u4efb\u52a1|" + MainGame.storyText.getLine((questIndex * 4) + 3);
			if (showProgress) {
				taskInfo += "||\u5b8c\u6210\u5EA6";
				for (int i2 = 0; i2 < TechTree.stageRequireTypes[questIndex].length; i2++) {
					switch (TechTree.stageRequireTypes[questIndex][i2]) {
						case 1:
							if (TechTree.levelProgress[questIndex][i2] == 0)
								taskInfo += "|未完成";
							else
								taskInfo += "|已完成";
							break;

						case 2: {
							taskInfo += "|#"
									+ Item.names[TechTree.stageRequireParams[questIndex][i2]]
									+ "#："
									+ ItemBag
											.getCount(TechTree.stageRequireParams[questIndex][i2])
									+ "/"
									+ TechTree.stageRequireValues[questIndex][i2];
							break;
						}

						case 3:
							if (TechTree.stageRequireParams[questIndex][i2] < 0)
								taskInfo += "|@\u654C\u4EBA@："
										+ TechTree.extraProgress[questIndex][i2] + "/"
										+ TechTree.stageRequireValues[questIndex][i2];
							else
								taskInfo += "|@"
										+ MonsterTable.monsterNames[TechTree.stageRequireParams[questIndex][i2]]
										+ "@："
										+ TechTree.extraProgress[questIndex][i2] + "/"
										+ TechTree.stageRequireValues[questIndex][i2];
							break;
					}
				}
			}
			if (showFund)
				taskInfo += "||中介金:" + Balance.getOffset(GameScreen.taskIds[GameScreen.selectedIndex], true);
			taskInfo += "||奖励|金钱：" + Balance.getScale(questIndex, true) + "|经验："
					+ Balance.getWeight(questIndex, true);
		} else {
			taskInfo += "#" + MapData.mapNames[TechTree.tierIds[questIndex]] + "#";
			taskInfo += "||委托人|$" + MainGame.operationText.getLine((questIndex * 4) + 1);
			taskInfo += "$||描述|" + MainGame.operationText.getLine((questIndex * 4) + 2);
			taskInfo += "||任务|" + MainGame.operationText.getLine((questIndex * 4) + 3);
			if (showProgress) {
				taskInfo += "||完成度";
				for (int i2 = 0; i2 < TechTree.altStageRequireTypes[questIndex].length; i2++) {
					switch (TechTree.altStageRequireTypes[questIndex][i2]) {
						case 1:
							if (TechTree.altLevelProgress[questIndex][i2] == 0)
								taskInfo += "|未完成";
							else
								taskInfo += "|已完成";
							break;

						case 2: {
							taskInfo += "|#"
									+ Item.names[TechTree.altStageRequireParams[questIndex][i2]]
									+ "#："
									+ ItemBag
											.getCount(TechTree.altStageRequireParams[questIndex][i2])
									+ "/"
									+ TechTree.altStageRequireValues[questIndex][i2];
							break;
						}

						case 3:
							if (TechTree.altStageRequireParams[questIndex][i2] < 0)
								taskInfo += "|@\u654C\u4EBA@："
										+ TechTree.altExtraProgress[questIndex][i2] + "/"
										+ TechTree.altStageRequireValues[questIndex][i2];
							else
								taskInfo += "|@"
										+ MonsterTable.monsterNames[TechTree.altStageRequireParams[questIndex][i2]]
										+ "@："
										+ TechTree.altExtraProgress[questIndex][i2] + "/"
										+ TechTree.altStageRequireValues[questIndex][i2];
							break;
					}
				}
			}
			taskInfo += "||奖励|金钱：" + Balance.getScale(questIndex, false) + "|经验："
					+ Balance.getWeight(questIndex, false);
		}
		MainGame.textLines = GameScreen.wrapText(taskInfo, '|', 190);
	}
}
