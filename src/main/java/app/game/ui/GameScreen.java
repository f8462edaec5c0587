/*
 * Runs the in-game screens as one scene state machine, with each scene identified by a number in
 * currentScene. requestScene only records a pending number; enterScene later applies it, first
 * cleaning up the scene being left and then setting up the one being entered. Every frame, update
 * and updateScene advance the scene's logic, paint draws it and handleScene turns key and touch
 * codes into actions. Almost all state is static and shared: the actor list panels, the effect
 * list slots, the quick-slot charges, the tool levels and durability, the recipe bit mask, and the
 * menu cursor fields tabMode, selectedIndex and actionList. Script callbacks such as gainItem and
 * unlockFeature show a dialog, switch to scene 34 and pause the ScriptLoader until that dialog is
 * dismissed, and saveState and loadState keep progress in per-slot packed integers.
 */
package app.game.ui;
import app.scene.TileMap;
import app.support.GameCanvas;
import app.support.TextFile;
import app.game.Actor;
import app.game.Balance;
import app.game.Effect;
import app.game.Item;
import app.game.ItemBag;
import app.game.Camera;
import app.game.MonsterTable;
import app.game.TechTree;
import script.ScriptLoader;

import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.game.ItemData;
import app.game.Monster;
import app.game.PlayerSprite;
import app.game.Troop;
import app.image.ImageTools;
import app.sprite.SpriteSheet;
import script.ScriptInterpreter;
import javax.microedition.lcdui.Graphics;

/**
 * {@code GameScreen} 管理游戏的各个界面及其输入处理。
 */
public final class GameScreen {
    /**
     * Persisted as a byte under key 34865 for the current saveSlot by saveState, and read back by
     * loadState.
     */
    public static byte fillValue = 0;
    /** 当前激活的场景或界面标识符。 */
    public static int currentScene;
    /**
     * Reset to -1 by exitScene; the system menu sets it to 2 just before asking MainGame for
     * screen 14 or 15.
     */
    public static int pendingQuest = -1;
    /**
     * Scene that was active before the latest transition. enterScene uses it to pick the cleanup
     * branch, and scenes 16 and 60 return to it when closed.
     */
    private int lastState = -1;
    /**
     * Scene waiting to be entered; -1 means no transition is pending. enterScene consumes it and
     * sets it back to -1.
     */
    private int pendingScene = -1;
	// Map / engine references
    public static MainGame board;
    /**
     * Created when scene 3 is entered. render draws it twice: once below the actors and once above
     * them.
     */
    public TileMap mapView;
	/**
	 * Created as a PlayerSprite at (144, 144) when scene 3 is entered, and stored as the first
	 * entry of panels.
	 */
	public static Actor player;
    /**
     * Companion actor, created as a Monster at (48, 96) when scene 3 is entered and stored as the
     * second entry of panels; render calls onDeath on it after the actors have drawn.
     */
    public static Actor bottomPanel;
	// Friendly combatant references
    public static Actor[] panels = new Actor[30];
    /**
     * Number of live entries at the front of panels. The loops in update and render stop at this
     * count, and removeGroup and removeNpc decrement it before compacting the array.
     */
    public static int heroCount;
    /**
     * Translucent copy of sprite 50, built once on entering scene 1. drawBar draws it instead of
     * tiling the shadow image when it is at least barWidth wide.
     */
    private static Image bgImage;
    /**
     * Active effects. Only the first effectCount entries are used: addEvent appends at
     * effectCount, and removeEvent shifts the later entries down so there are no gaps.
     */
    public static Effect[] slots = new Effect[30];
	/**
	 * Number of used entries in slots; update and render only walk effects while Camera.isReady()
	 * is true and this count is above zero.
	 */
	public static int effectCount;
    /**
     * When set while the player is alive, Camera.isReady() is false and MainGame.scene is 6,
     * update clears it, shows a penalty dialog and restarts the player.
     */
    public static boolean backgroundSet;
	/**
	 * Cursor in the current list or grid. Many scenes use -1 to mean that no row has focus and the
	 * cursor is on the tabs instead.
	 */
	public static int selectedIndex;
    /**
     * When set, the next scrollToPlayer lifts the camera by baseX; scrollToPlayer clears it again
     * every time it runs.
     */
    private static boolean flagShown;
	// 塗りつぶす色（-1 は無し）
    public static int selectedIndex2 = -1;
    /**
     * Temporary holder used while swapping two entries in the depth sort in updateScene.
     */
    private static Actor pendingHero;
	// カメラ位置
    public static int offsetX2;
    /**
     * scrollToPlayer and the pan code clamp this offset, and cursorX and anchorX record what has
     * already been applied to the map renderer.
     */
    public static int offsetY;
    // Number of items picked for crafting or buying.
	// 売買する個数
    public static int frame2;
	/**
	 * snapshotStats copies an actor's stats only while this is true and then clears it, so only
	 * the first actor reported after a reset fills the side panel; exitScene sets it back to true.
	 */
	public boolean snapshotPending = true;
    /**
     * Frames the side panel has been visible; update hides the panel once this passes 25.
     */
    private int animTick;
    /**
     * Shows the second HUD panel (the snapshot of another actor) in render until animTick runs
     * out.
     */
    private boolean hasAltPanel;
    /**
     * Snapshot of the reported actor's typeId. It picks the hdSprites portrait frame and the 1/16
     * row of the label strip in sprite 51.
     */
    private byte lastKey;
    /**
     * Snapshot of the reported actor's health, used as the filled amount of the side-panel gauge.
     */
    private int moveStep;
    /**
     * Snapshot of Balance.getHitPoints for the reported actor, used as the gauge maximum.
     */
    private int offsetX;
    /**
     * Snapshot of the reported actor's facing value, drawn as a number in the side panel.
     */
    private int dragOffset;
    /**
     * Snapshot of the reported actor's frameIndex, passed as the variant when the portrait frame
     * is drawn.
     */
    private byte dragDir;
    /**
     * Script runner, created lazily by openSubMenu. startScript, move, the dialog helpers and the
     * fade code call it directly, so it must exist before any of them run.
     */
    private ScriptLoader animator;
    /**
     * Index of the text line currently shown by the paged dialog (scene 29); advanceTextPage moves
     * it forward.
     */
    private int listWidth;
    /**
     * Two-digit prefix of the current dialog line. In scene 29 the tens digit selects the portrait
     * sheet and the units digit selects the cell within it.
     */
    private int listHeight;
    /**
     * Index of the first wrapped line on the current dialog page; each confirm press moves it on
     * by 2.
     */
    private int paintCount = 0;
    /**
     * Character offset of the first shown wrapped line inside currentText.
     */
    private int frameCount = 0;
    /**
     * Result of TextFile.wrapText for the current line: element 0 holds the number of lines and
     * elements 1 onward hold each line's length in characters.
     */
    private byte[] buffer = null;
	/**
	 * Current dialog line with its two-character prefix removed.
	 */
	private String currentText = null;
	/**
	 * Text source for the paged dialog, loaded by showHint or showMessage; it is dropped when the
	 * dialog scenes 29 and 34 are left for any other scene.
	 */
	private TextFile textFile;
    /**
     * Set by unlockFeature(0) and persisted per slot. At NPC level 2 it lets the NPC action menu
     * include action 17.
     */
    private static boolean fishingUnlocked;
    /**
     * Set by unlockFeature(1) and persisted per slot. At NPC level 6 it lets action 17 appear.
     */
    private static boolean flagK;
    /**
     * Set by unlockFeature(2) and persisted per slot. At NPC level 19 it lets action 17 appear.
     */
    private static boolean flagL;
    /**
     * Set by unlockFeature(3) and persisted per slot. It lets action 15 appear for NPCs using the
     * default rule, and loadState clears it unless TechTree status 3 is 1.
     */
    public static boolean archiveUnlocked;
    /**
     * Set by unlockFeature(4) and persisted per slot. It lets action 16 appear for default NPCs
     * and for level 15.
     */
    private static boolean entrustUnlocked;
    /**
     * Set by unlockFeature(5) and persisted per slot. At NPC level 5 it lets action 4 appear.
     */
    public static boolean flagT;
    /**
     * Set by unlockFeature(6) and persisted per slot. It lets action 6 appear for NPCs using the
     * default rule.
     */
    public static boolean confirmed2;
    /**
     * Set by unlockFeature(7) and persisted per slot. At NPC level 16 it lets actions 4 and 5
     * appear.
     */
    public static boolean debugMode;
    /**
     * When set while scene 42 returns to scene 1 and the all-quests check does not fire, script 87
     * starts and the flag is cleared.
     */
    public static boolean flagQ2;
    /**
     * True while a screen fade transition runs in update; render covers the screen according to
     * counterP while it is set.
     */
    private static boolean flagN2;
    /**
     * Direction of the fade transition: true while darkening (counterP rising), false while
     * brightening again.
     */
    private static boolean flagO2;
    /**
     * Fade step counter. Values 0 to 2 choose the overlay tile in render, and 3 or more mean full
     * black.
     */
    private static int counterP;
    /**
     * Set once the automatic return countdown passes 80. update then flashes the screen and, after
     * seven frames, enters map 0.
     */
    public static boolean exitFlag;
    /**
     * True while the map screen plays the unlock animation on the node under the cursor; it also
     * blocks map input.
     */
    public static boolean isBlinking;
    /**
     * Set by openMenu, cleared by resetGameState, and set to true by exitScene.
     */
    public static boolean active3;
    public static int rankIndex;
    private static boolean hintPending;
    public static boolean blinking;
    /**
     * Hides the player HUD in render and stops the status and map keys from opening their screens
     * in scene 1.
     */
    public static boolean cutscene;
    public static int rankLevel;
    /**
     * Set by openDialog and cleared by resetGameState and exitScene.
     */
    public static boolean busy;
    /**
     * Frames elapsed in the exit flash; every third frame sets the white fill, and after 6 the map
     * change happens.
     */
    private static int counterR;
    public static boolean messageShown;
    /**
     * Accumulated message text. appendMessage adds parts ending in '|' and flushMessage strips one
     * trailing '|' before showing it. It must be non-null before appendMessage runs, and
     * clearMessage or the scene 1 cleanup set it to an empty string.
     */
    private static String messageText;
	public static boolean tipBlinking;
    /**
     * Scratch array for maxCookCount: the number of dishes each ingredient allows, with index 3
     * fixed to 999 for the first four recipes so it never limits them.
     */
    private static int[] colorStops = new int[4];
    /**
     * Last value returned by maxCookCount.
     */
    private static int lastTick;
	// bit mask of unlocked recipes
    private static int unlockedRecipes = 0;
    // Materials and amounts needed for the first four craftable items.
    private static byte[][] baseTable = {
        {17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    /**
     * Units of each base ingredient needed per dish. maxCookCount divides the bag counts by these
     * values and cooking removes frame2 times them; every entry is 1 here.
     */
    private static byte[][] baseDivisors = {
        {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    // Materials for the last four craftable items; the fourth entry is a piece of equipment.
    private static byte[][] advIngredients = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    /**
     * Units per dish for the advanced recipes: indexes 0 to 2 apply to the three materials, and
     * index 3 applies to the equipment group counted through ItemBag.getGroupTotal and used up
     * through consumeGroup.
     */
    private static byte[] bonusDivisors = {1, 1, 1, 1};
    /**
     * Per-slot recharge counters. update adds 1 each frame until they reach 6, drawSlots overlays
     * a faded image while a value is below 6, and resetProgress sets all of them to 0.
     */
    public static int[] cooldowns = { 6, 6, 6, 6, 6, 6 };
    /**
     * Quick-slot contents, one byte per slot: the high nibble is the type (1 for a bag item, 2 for
     * a skill) and the low nibble is the id. 0 means empty. Example: 0x23 is skill 3.
     */
    public static byte[] charges = new byte[6];
    /**
     * Three copies of sprite frame 61 at alpha 33, 66 and 100, built on entering scene 1 and used
     * as recharge overlays.
     */
    private static Image[] bgImages = null;
        /**
         * Width of sprite 61, loaded on first use by loadBarImages; -1 means it has not been read
         * yet.
         */
        private static int gemWidth = -1;
        /**
         * Height of sprite 61, loaded together with gemWidth; it is also the height of the skill
         * fill bar.
         */
        private static int focusIndex2 = -1;
    /**
     * typeId of the NPC the player is talking to, as returned by player.getFacing(). It decides
     * which actions scene 45 lists and what runMenuAction does; exitScene sets it to -1.
     */
    public static byte currentLevel;
    /**
     * Index of the last quick slot triggered through useSlot.
     */
    public static int nextLevel;
    /**
     * True while the drop-confirmation dialog is open in scene 11, which routes input to
     * MainGame.handleMenuChoice.
     */
    public static boolean dropConfirm;
	/**
	 * Set when completing a held quest would consume items, so the list of lost items is shown
	 * instead of the completion dialog.
	 */
	public static boolean hasLostItems;
    /**
     * Quest-completion dialog is open on the quest board, so confirm keys only dismiss it.
     */
    public static boolean flagN;
    /**
     * Informational message is open on the quest board (fee too low, list full, already taken).
     */
    public static boolean flagO;
    /**
     * Accept-with-fee yes/no dialog is open on the quest board.
     */
    public static boolean flagP;
    /**
     * Cooking result dialog is open in scene 19; while set, input only dismisses it.
     */
    public static boolean cookDialogShown;
    /**
     * Recipe index 0 to 7 chosen in the craft list. The dish item id is craftItem + 1; 0 to 3 use
     * baseTable and 4 to 7 use advIngredients[craftItem - 4].
     */
    public static int craftItem;
    /**
     * Counter used by advanceIdle; after the increment it is always above zero, so every held
     * frame speeds the cursor up.
     */
    private static int bonusCount;
    /**
     * Pixels the map cursor moves per frame. It grows by one for each frame a direction is held
     * and drops back to 3 when no direction is held.
     */
    private static int idleCycles = 1;
    /**
     * x position of the map cursor, clamped to 10..230 by the key handling; findHitIndex tests it
     * against each node's box.
     */
    private static int columnCount;
    /**
     * y position of the map cursor, clamped to 30..320 by the key handling.
     */
    private static int columnWidth;
    public static boolean hasUnlockable;
    /**
     * Frames of the map unlock animation. After 7 the node under the cursor is unlocked, and
     * blinkTimer2 / 2 (0 to 3) picks the animation image.
     */
    private static int blinkTimer2;
    /**
     * First visible row of the 11-row skill list in scene 12, which shows 5 rows at a time. -1
     * until the list gets focus.
     */
    private int comboCount;
    /**
     * Camera x last applied to the map renderer, so each scroll only moves the renderer by the
     * difference.
     */
    private static int cursorX;
    /**
     * Camera y last applied to the map renderer; it is the vertical counterpart of cursorX.
     */
    private static int anchorX;
    /**
     * Set by lockInput and cleared by unlockInput. While set, update counts anchorY and raises
     * flagShown on odd counts, so the camera lift from baseX is applied every other frame.
     */
    private boolean blinkFlag;
    /**
     * Frame counter used only while blinkFlag is set.
     */
    private int anchorY;
    /**
     * Vertical camera lift, captured by setDragOffset the first time it is called after each
     * scrollToPlayer.
     */
    private static int baseX;
    /**
     * Scratch digit count used inside digitWidth.
     */
    private int baseY;
    /**
     * Scratch value that digitWidth divides by 10 until it reaches zero.
     */
    private int dragY;
    /**
     * Color drawRichText is currently using; marker characters switch it between the base color
     * and the marker's color.
     */
    private static int currentColor;
    /**
     * Step factor for the credits scroll; exitScene sets it to 1.
     */
    private static int dropRate = 1;
    /**
     * Frame divider for the credits scroll. The scroll advances when it passes 1 (every second
     * frame) or 0 (every frame while a key is held).
     */
    private static int fontSize;
    /**
     * Credits scroll position in 5-pixel steps: the body is drawn at y 290 - 5 * hintIndex.
     */
    private static int hintIndex;
    /**
     * Number of wrapped lines in the current credits body, used to tell when the page has scrolled
     * off.
     */
    private static int hintTotal;
    /**
     * Line spacing for wrapped text: font height plus 5 pixels.
     */
    private static int lineHeight = GameCanvas.fontHeight + 5;
    /**
     * Credits page index 0 to 2. It picks the title image 25 + charWidth, and the last page starts
     * the ending fade.
     */
    private static int charWidth;
    private static String bodyText;
    private static String descText;
    /**
     * Frames since the ending scene 36 started. Values 0 to 11 step the fade, and input is
     * accepted after 12.
     */
    private static int fadeTicks;
    /**
     * Save record slot. Each per-slot value is stored at its key with this slot as the index, and
     * arrays use i + saveSlot * length.
     */
    public static int saveSlot;
    /**
     * Fade step counter shared by the credits and the overnight scene; countdown / 4 picks overlay
     * tile 0 to 2 and any higher value means black.
     */
    private static int countdown;
    /**
     * Direction of those fades: true while darkening, false while brightening.
     */
    public static boolean active2;
    /**
     * Scroll position of the scrolling text in 2-pixel units.
     */
    private static int textScrollOffset;
    /**
     * Text that currently owns the scroll state; when a different text asks to animate, the scroll
     * restarts from 0.
     */
    private static String scrollingText = "";
    /**
     * True while the scrolling text is moving back toward its start.
     */
    private static boolean textScrollReverse;
    /**
     * First visible row of the quest list, which shows 5 rows; the up and down keys move it so the
     * cursor stays in view.
     */
    public static int cursorFrame;
	/**
	 * Number of entries in taskIds for the current quest tab, as filled by loadTaskData.
	 */
	private static int dataCount;
	/**
	 * Quest ids listed on the current quest board tab. The array is shared with TechTree's queue,
	 * buffer or list.
	 */
	public static byte[] taskIds;
    /**
     * Fifteen map node positions installed into nodePositions when scene 3 is entered.
     */
    private static final int[][] gridOffsets = { { 152, 125 }, { 116, 167 },
            { 78, 139 }, { 25, 155 }, { 37, 202 }, { 87, 234 }, { 142, 216 },
            { 184, 179 }, { 200, 135 }, { 180, 82 }, { 216, 50 }, { 152, 66 },
            { 118, 97 }, { 72, 83 }, { 45, 44 } };
    /**
     * Centres of the world map nodes, indexed by map number; findHitIndex, loadPosition and
     * paintMap read it.
     */
    private static int[][] nodePositions;
	/**
	 * Four positions for the animated map effects, installed into effectPositions when scene 3 is
	 * entered.
	 */
	private static final int[][] regionPositions;
    /**
     * Positions where paintMap draws the four-frame animated effect.
     */
    private static int[][] effectPositions;
    /**
     * Map screen animation tick. It drives the effect frames (one step per 4 ticks) and the cursor
     * bob.
     */
    private static int animFrame;
    private static int bestTime;
    /**
     * Three faded copies of the hovered node image at alpha 100, 66 and 33, used for the pulse.
     */
    private static Image[] frames;
    /**
     * Node whose faded copies are cached in frames; -1 forces a rebuild.
     */
    private static int lastSelection;
    /**
     * Remaining durability of each of the three tools. It is filled to the level's maximum by
     * resetAmmo and lowered by one per use through setDropKind.
     */
    private static int[] ammo;
    /**
     * Level of each tool: 0 means not owned, 1 to 4 are the upgrade levels.
     */
    public static byte[] levels;
    /**
     * Tool names, one per tool index, appended after a level character in shop and tool texts.
     */
    public static final String[] labels;
	/**
	 * Rank names indexed by tool level - 1 (or by shop row), used in tool descriptions.
	 */
	private static String[] skillRankNames;
	/**
	 * Per-tool activity names used in the tool description dialogs.
	 */
	private static String[] toolNames;
    /**
     * Price to reach level row + 1 in the upgrade tabs. Row 0 costs nothing and is not bought
     * through confirmPurchase.
     */
    private static int[] upgradePrices;
    /**
     * Scratch array that appendHistory grows actionList into.
     */
    private static byte[] dropTable;
    /**
     * Action codes of the popup menu currently open. resetSelection makes entry 0 the code 0
     * (close), and drawRow takes each code's 12-pixel label row from sprite 58.
     */
    private static byte[] actionList;
    /**
     * Spinner frame 0 to 2, stepped by drawSpinner.
     */
    private static int itemIndex;
    /**
     * Width of one spinner frame (sprite 33 width / 3); -1 means not read yet.
     */
    private static int itemSelected;
    /**
     * Height of the spinner sprite; -1 means not read yet.
     */
    private static int itemFocus;
    /**
     * Phase 0 to 5 of the spinner's back-and-forth frame sequence.
     */
    private static int itemTotal;
    /**
     * Quick-slot assignment dialog is open; in scenes 11 and 12 it sends input to
     * MainGame.handleMenuChoice(6, …).
     */
    public static boolean itemConfirm;
	/**
	 * A one-button message or description dialog is open; the input handlers only forward confirm
	 * and cancel keys to dismiss it.
	 */
	public static boolean flagA;
    // While set, prices are multiplied by the picked quantity.
	// 個数入力ダイアログ表示中
	public static boolean flagM2;
    /**
     * Result dialog after a buy, sell or upgrade is open; confirm keys only dismiss it.
     */
    public static boolean isSkillOpen;
	/**
	 * Purchase yes/no dialog in the shop (scene 43) is open; updateShop hands input to
	 * MainGame.handleMenuChoice.
	 */
	public static boolean confirmShown;
    /**
     * y of the next popup row; resetRowY sets it and each drawRow adds 14.
     */
    private static int bgmIndex;
    /**
     * Highlighted entry of actionList. Most handlers start it at 1 so the first real action is
     * chosen instead of close.
     */
    private static int actionIndex;
    /**
     * A popup action list is open over the current screen and takes the navigation keys.
     */
    public static boolean selectionActive;
    /**
     * Popup x, computed by placePanel or placePanelAt.
     */
    private static int actionIndex2;
    /**
     * Popup y, clamped so the popup stays between y 106 or 116 and y 220.
     */
    private static int actionTotal;
    /**
     * Popup height: 5 + 14 * entries + 5.
     */
    private static int panelHeight;
    /**
     * Current tab of the open screen; its meaning depends on the scene (craft 0 or 1, quest 0 to
     * 2, market 0 or 1, shop 0 to 4).
     */
    private static int tabMode;
    /**
     * True while a script-driven camera pan runs, so scrollToPlayer leaves the camera alone.
     */
    private boolean cameraPanning;
    /**
     * Message built on entering scene 48 from the recipe item that was exchanged.
     */
    private static String popupText;
    /**
     * Set on entering scene 47 and cleared on leaving it. Together with the state of the last map
     * node it feeds checkAutoTrigger.
     */
    public static boolean active;
    /**
     * When false, the next enterScene switches scene but skips the cleanup and setup once, then
     * sets it back to true; requestScene always sets it to true.
     */
    private boolean isSoundOn = true;
    /**
     * Pixels a script camera pan moves per frame.
     */
    private int maxRetries = 4;
    /**
     * Frames left in a script camera pan; when it reaches 0 the script is enabled again.
     */
    private int dirX = 0;
    /**
     * Horizontal camera step per pan frame.
     */
    private int stepDx;
    /**
     * Vertical camera step per pan frame.
     */
    private int delayTicks;
	private static int questTab;
	private static int questListTop;
	private static int questListCursor;
	/**
	 * Tab captions for the quest board, indexed by tabMode.
	 */
	private static final String[] questTabNames;
    /**
     * Pixel width of the text last handled by drawScrollingText.
     */
    private static int textWidth;
	public static int questId;
	/**
	 * Player position used when the credits end and when initPanels stages the scene.
	 */
	private static final int[] playerPos;
	/**
	 * Companion position used together with playerPos.
	 */
	private static final int[] partnerPos;
	/**
	 * Position of the first prop spawned by resetLayout; initPanels also offsets two actors from
	 * its x.
	 */
	private static final int[] leftPropPos;
	/**
	 * Position of the second prop; initPanels also uses its y for all three staged actors.
	 */
	private static final int[] rightPropPos;
	private static boolean confirmPressed;
	private static boolean cancelPressed;
	/**
	 * Hours, minutes and seconds of the saved play time for a slot, filled by loadSlotPlayTime.
	 */
	public static int[] iconIds;
	private static int pointerX;
	private static int pointerY;
	/**
	 * Working list for wrapText; it is created on demand and dropped at the end of each call.
	 */
	private static Vector lineBuffer;
	public static boolean hasMessages;
	private static int messageX;
	private static int messageY;
    public static boolean flagAj;
    public static boolean flagAk;
	/**
	 * y of the HUD panel, computed on first use by preparePanel as sprite 45's height + 18; -1
	 * means not computed.
	 */
	private static int lastTaskId;
	/**
	 * Width of each HUD panel; the side panel starts at x 240 - barWidth.
	 */
	private static int barWidth;
        /**
         * Number of qualifying checkAutoTrigger calls counted before isSaving latches.
         */
        public static int blinkCount;
    /**
     * Counts the field frames processed by update.
     */
    private static int frameCounter;
    /**
     * True while a script runs. startScript sets it and closeSubMenu clears it; while it is set,
     * field input is ignored and many transitions resume the script instead of returning to the
     * field.
     */
    public static boolean isShopRefresh;
    /**
     * Script step passed to the last startScript. The fade transition reads it to decide what to
     * stage at full black (73 or 76).
     */
    private int listOffset;
        /**
         * Tick for the bobbing arrow in the dialog frame.
         */
        private int animFrame2;
        /**
         * Wrapped lines of the current dialog text, built by splitTextLines.
         */
        private String[] menuItems = new String[0];
	/**
	 * Marker characters that switch text color; they are drawn only as color changes, never as
	 * glyphs.
	 */
	private static String[] charTable;
	/**
	 * Color for each marker in charTable, at the same index.
	 */
	private static int[] colors;
        /**
         * Three 30×30 translucent tiles made by setPieceImage. Screens tile them as darkened
         * backgrounds, and the fades step through them.
         */
        private static Image[] pieceImages;
	public static int pendingEvent;
	public static boolean eventRunning;
	/**
	 * Time the play clock was started, backdated by adjustStartTime so that the elapsed time
	 * includes earlier saved time.
	 */
	private static long startTime;
	/**
	 * Time recorded by stopTimer.
	 */
	private static long endTime;
	/**
	 * endTime - startTime in milliseconds, as last computed.
	 */
	private static long elapsed;
	/**
	 * Saved play time of the slot in milliseconds, read by loadSavedTime.
	 */
	private static long lastFrameMs;
	/**
	 * Hours, minutes and seconds of the saved play time, read back from the save.
	 */
	private static int[] savedParts;
	/**
	 * Hours, minutes and seconds from computeElapsed, written out by saveState.
	 */
	private static int[] elapsedParts;
    /**
     * Latch set by checkAutoTrigger after enough qualifying calls, or directly by markRefresh;
     * while it is set, checkAutoTrigger reports true.
     */
    public static boolean isSaving;
    /**
     * A field message dialog is open. Scene 1 input then only dismisses it, and auto triggering is
     * suspended.
     */
    public static boolean hurtFlag;
    /**
     * Set by initPanels; render skips the HUD and scrollToPlayer stops following while it is set.
     */
    public static boolean closing;
    public static boolean inBattle;
    public static int actionCount;
    /**
     * Set when finishCommission shows its completion dialog.
     */
    public static boolean confirmed;
    /**
     * Progress of the automatic return countdown; it runs 0 to 80 and is drawn as a progress bar.
     */
    public static int blinkTimer;
    public static int rowTotal;
    public static int pageCount;
    /**
     * Phase of the hovered node pulse; paintMap keeps it within 0..7.
     */
    private static int pulseFrame;
    /**
     * Tick for the blinking selected tab in drawOptionList.
     */
    private static int blinkTick;
    public static boolean flagAi;
    public static int scrollPos;
    public static boolean unlocked;
    public static boolean newgame;
    public static boolean overlayShown;
    /**
     * Tick for the sideways jitter of drawPulse.
     */
    private static int pulseTick;
    public static byte activeCharge;
    public static boolean ready;
    public static boolean mapLocked;
    public static boolean dirty;
    public static boolean waiting;
    public static boolean menuOpen;
    public static boolean inputLocked;
    public static boolean repaintPending;
    /**
     * Scene 2 blink tick 0 to 3; the highlighted frame shows on the first two values.
     */
    private static int animFrame3;
    /**
     * True while any key is held during the credits, which makes the scroll four times faster.
     */
    private static boolean fastScroll;
    /**
     * Set when the last credits page reaches its end; from then the fade runs.
     */
    private static boolean fadeStarted;
	/**
	 * Scratch save index shared by saveState and loadState.
	 */
	private static int index;
    /**
     * Tick advanced by each drawScrollbar call.
     */
    public static int frame;
	/**
	 * Blink phase 0 to 7 for status icons drawn with shadow.
	 */
	private static int animFrame4;
	public static int focusIndex;
	public static int stepCounter;
	public static int overlayTimer;
	public static int[] overlayValues;
	/**
	 * Frames the quantity key has been held in the market dialog, used to speed up the count.
	 */
	private static int eventDelay;
	public static boolean hintShown;
	public static boolean hintDone;
    public static int status;
    private byte mode;
    public static boolean uiLocked;
    public static boolean uiHidden;
    public static boolean inputBlocked;
    public static boolean needsRedraw;
    public static boolean finished;
    public static int timer;
    public static boolean scrolling;
    public static int scrollTarget;
    public static boolean animating;
    public static boolean sceneLocked;
    /**
     * Frames a quantity key has been held in the cooking screen.
     */
    private static int eventTimer;
    /**
     * Return-to-title yes/no dialog is open in the system menu.
     */
    public static boolean quitConfirm;
    /**
     * Message explaining why saving is not possible is open in the system menu.
     */
    public static boolean saveNoticeShown;
    /**
     * Quest level last passed to finishQuest.
     */
    public static int hoverIndex;
	/**
	 * Allows useSlot to fire quick slots; loadState sets it from the same saved flag as
	 * slotsVisible.
	 */
	public static boolean slotsEnabled;
        /**
         * Makes drawSlots draw the quick-slot bar; it is persisted per save slot.
         */
        private static boolean slotsVisible;
	public static int lastSlot;
	public static int pageIndex;
	public static boolean listVisible;
	/**
	 * When set, flushMessage shows a one-button dialog instead of an auto-closing one, and then
	 * clears the flag.
	 */
	public static boolean isHighlighted;

	static {
		// Starting node layout; entering scene 3 replaces it with gridOffsets.
		nodePositions = new int[][]{{194, 105}, {149, 132}, {96, 116}, {35, 126}, {53, 157}, {132, 192}, {183, 175}, {220, 156},
				{247, 120}, {240, 74}, {278, 34}, {200, 47}, {164, 75}, {92, 55}, {57, 25}};
		// Four effect positions that entering scene 3 copies into effectPositions.
		regionPositions = new int[][]{{85, 20}, {25, 109}, {190, 220}, {130, 269}};
		effectPositions = new int[][]{{10, 63}, {147, 9}, {204, 221}, {286, 87}};
		frames = new Image[3];
		// Every tool starts unowned with no durability.
		ammo = new int[]{0, 0, 0};
		levels = new byte[]{0, 0, 0};
		labels = new String[]{"\u836f\u9504", "\u65a7\u5934", "\u8019"};
		skillRankNames = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7", "\u7279\u7ea7"};
		toolNames = new String[]{"\u6316\u836f", "\u4f10\u6728", "\u91c7\u6458"};
		upgradePrices = new int[]{0, 2000, 4000, 10000};
		// -1 makes drawSpinner read the sprite size on its first call.
		itemSelected = -1;
		itemFocus = -1;
		String[] menuLabels = {"\u5b58\u50a8\u8bb0\u5f55", "\u8f7d\u5165\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e",
				"\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
		questTabNames = new String[]{"\u53ef\u9886\u4efb\u52a1", "\u5df2\u9886\u4efb\u52a1", "\u5df2\u5b8c\u6210\u4efb\u52a1"};
		playerPos = new int[]{90, 262};
		partnerPos = new int[]{70, 262};
		leftPropPos = new int[]{124, 210};
		rightPropPos = new int[]{176, 247};
		iconIds = new int[3];
		lineBuffer = null;
		// -1 makes preparePanel compute the HUD y on first use.
		lastTaskId = -1;
		// Width of the HUD panels in pixels.
		barWidth = 99;
		isShopRefresh = false;
		// Marker characters for colored text; each color is at the same index in colors.
		charTable = new String[]{"@", "#", "$"};
		colors = new int[]{16580608, 379139, 16092426};
		pieceImages = new Image[3];
		// No quest has been finished yet in this run.
		hoverIndex = -1;
		savedParts = new int[3];
		elapsedParts = new int[3];
	}

	/**
	 * Stores the MainGame owner and queues scene 3; the map and actors are only built when
	 * enterScene later runs that setup.
	 */
	public GameScreen(MainGame mainGame) {
		new Vector<>();
		GameScreen.board = mainGame;
		this.requestScene(3);
		Calendar.getInstance();
	}

	// Builds the quest detail text (place, client, description, goals, progress, rewards) and wraps it into lines.
	private static void buildQuestText(byte questIndex, boolean storyMode, boolean showProgress, boolean showFund) {
		// The detail view always opens scrolled to the top.
		MainGame.scrollOffset = 0;
		// '|' starts a new line in wrapText, and '#', '$' and '@' pairs wrap colored spans drawn
		// by drawRichText.
		String taskInfo = "\u5730\u70b9|";
		if (storyMode) {
			taskInfo += "#" + Camera.mapNames[TechTree.tierOf[questIndex]] + "#";
			taskInfo += "||\u59d4\u6258\u4eba|$" + MainGame.storyText.getLine((questIndex * 4) + 1);
			taskInfo += "$||\u63cf\u8FF0|" + MainGame.storyText.getLine((questIndex * 4) + 2);
			taskInfo += "||\u4efb\u52a1|" + MainGame.storyText.getLine((questIndex * 4) + 3);
			if (showProgress) {
				taskInfo += "||\u5b8c\u6210\u5EA6";
				// One progress line per requirement. Type 1 is a done/not-done flag (levelProgress
				// 0 means not done), type 2 compares the bag count with the required count, and
				// type 3 counts defeated monsters.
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
							// A negative parameter means the requirement accepts any monster, so a
							// generic label is used instead of a name.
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
			// The fee is looked up through taskIds[selectedIndex] rather than questIndex, so
			// callers must pass the quest at that list position.
			if (showFund)
				taskInfo += "||中介金:" + Balance.getOffset(GameScreen.taskIds[GameScreen.selectedIndex], true);
			taskInfo += "||奖励|金钱：" + Balance.getScale(questIndex, true) + "|经验："
					+ Balance.getWeight(questIndex, true);
		} else {
			// Commissions use tierIds, operationText and the alt requirement arrays, and never
			// show a fee.
			taskInfo += "#" + Camera.mapNames[TechTree.tierIds[questIndex]] + "#";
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
		// The lines are wrapped to 190 pixels for drawList, which shows 12 of them.
		MainGame.textLines = GameScreen.wrapText(taskInfo, '|', 190);
	}

    // Runs the game's scenes: scene entry and exit, scene setup and the per-frame update.
    public final void enterScene() {
        // Nothing is pending, so the current scene keeps running unchanged.
        if (pendingScene < 0)
            return;
        // The old scene is remembered before currentScene is overwritten, because the cleanup
        // switch and scenes 14, 16 and 42 compare against it.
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
            // Leaving the field while a message was open discards the message.
            if (hurtFlag) {
                hurtFlag = false;
                messageText = "";
            }
            break;

        case 17:
            // The world map sheet and the cached pulse frames are only needed while the map screen
            // is shown.
            if (MainGame.otherSprites != null) {
                MainGame.otherSprites.release();
                MainGame.otherSprites = null;
            }
            for (int i = 0; i < frames.length; i++)
                if (frames[i] != null)
                    frames[i] = null;
            break;

        case 29:
        case 34:
            // Moving between the dialog scenes 29 and 34 keeps the loaded text; any other
            // destination drops it and resets track 5.
            if (currentScene != 29 &&
                    currentScene != 34) {
                textFile = null;
                MainGame.setTrack(5, 0);
            }
            break;

        // The credits texts and their music are released.
        case 30:
            bodyText = null;
            descText = null;
            MainGame.clearOwnMusic();
            break;

        case 42:
            // When the board returns to the field with TechTree.countB at zero or below and all 70
            // story quests have status 1, script 68 runs; otherwise a pending flagQ2 starts script
            // 87.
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
                    startScript(68, true);
                else if (flagQ2) {
                    startScript(87, true);
                    flagQ2 = false;
                }
            }
            break;

        case 47:
            // Ends the overnight state so checkAutoTrigger stops counting.
            active = false;
            break;
        }

        // setup for the scene being entered
        switch (currentScene) {
        case 1:
            // The translucent HUD background is built only once and then reused.
            if (bgImage == null)
                bgImage = ImageTools.setImageAlpha(
                        MainGame.fpSprites.getImage(50),
                        "Nokia".equals("sonyericsson") ? 80 : 56);

            // Three recharge overlays at alpha 100 * (i + 1) / 3, giving 33, 66 and 100.
            if (bgImages == null) {
                bgImages = new Image[3];
                for (int i = 0; i < bgImages.length; i++)
                    bgImages[i] = ImageTools.setImageAlpha(
                            MainGame.fpSprites.getFrame(61, (byte) 0),
                            100 * (i + 1) / bgImages.length);

            }
            break;

        case 2:
            // The status screens lay two translucent tiles over the field, with tile 0 as the
            // darkening base.
            setPieceImage(0, 0, 40);
            setPieceImage(1, 0x81039, 75);
            break;

        case 3:
            // World setup. It loads resources, installs the field node and effect tables, creates
            // the map, player and companion, resets panels to just those two actors, and then
            // queues scene 1.
            MainGame.preload(22);
            MainGame.preload(8);
            MainGame.preload(5);
            effectPositions = regionPositions;
            nodePositions = gridOffsets;
            mapView = new TileMap(this);
            player = new PlayerSprite(this, 144, 144, (byte) 2);
            bottomPanel = new Monster(this, 48, 96, (byte) 2);
            panels = new Actor[30];
            heroCount = 0;
            // The player always takes panels[0] and the companion panels[1] after this setup.
            panels[heroCount++] = player;
            panels[heroCount++] = bottomPanel;
            requestScene(1);
            break;

        case 10:
            setPieceImage(0, 0, 40);
            selectedIndex = 0;
            break;

        case 11:
            // The bag opens with no cell focused, so the first confirm only focuses cell 0.
            selectedIndex = -1;
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            break;

        case 12:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = -1;
            // -1 marks the skill list as not yet scrolled.
            comboCount = -1;
            break;

        case 13:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = -1;
            break;

        case 14:
            MainGame.loadIntroText();
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            // Returning from the detail screen keeps the row that was opened.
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

            // The detail view can only be built from the task log (14) or the quest board (42);
            // from any other scene the setup stops here.
            switch (lastState) {
            case 14:
                // When the first slot is empty (negative), visible row 0 maps to slot 1. Example:
                // with slots[0] = -1, selectedIndex 0 reads slots[1].
                content = TechTree.slots[selectedIndex
                        + ((TechTree.slots[0] < 0) ? 1 : 0)];
                // Passed as storyMode: it is false only for row 0 when slot 0 holds a commission,
                // which switches the text to the commission tables.
                showBuy = !(selectedIndex == 0 && TechTree.slots[selectedIndex] >= 0);
                // Passed as showProgress, so the task log always lists completion progress.
                centered = true;
                // Passed as showFund, so no fee line is shown for held quests.
                showHint = false;
                break;

            case 42:
                content = taskIds[selectedIndex];
                showBuy = true;
                // On the board, progress appears only on tab 1 and the fee only on tab 0.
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
            MainGame.playOwnMusic(1);
            lastSelection = -1;
            // The cursor starts on the highest unlocked node.
            for (int j = 14; j >= 0; j--)
                if (isFlagSet((byte) j)) {
                    loadPosition(j);
                    break;
                }
            idleCycles = 1;
            blinkTimer2 = 0;
            // If a node can be unlocked now, the cursor moves there and the unlock animation
            // starts; node 0 is never tested here.
            for (int j = 14; j > 0; j--)
                if (TechTree.canUnlock((byte) j)) {
                    loadPosition(j);
                    isBlinking = true;
                    break;
                }

            // The map sheet is loaded once; if loading throws, otherSprites stays null.
            try {
                if (MainGame.otherSprites == null) {
                    (MainGame.otherSprites = new SpriteSheet("wld", 0x15, 42))
                            .closeStream();
                }
            } catch (Exception e) {
            }
            break;

        case 18:
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            selectedIndex = 0;
            // The craft list opens on tab 1.
            tabMode = 1;
            break;

        case 19:
            setPieceImage(2, 0x194C, 68);
            setPieceImage(1, 0x80939, 70);
            setPieceImage(0, 0, 40);
            // The quantity starts at the most dishes the current ingredients allow.
            frame2 = maxCookCount(craftItem);
            break;

        case 29:
            // Gives PlayerSprite.cooldown2 a fixed value of 10 when the dialog opens.
            PlayerSprite.cooldown2 = 10;
            break;

        case 30:
            MainGame.logoImage = MainGame.titleSprites.getImage(23);
            // The credits clock starts and the screen darkens through all three tiles.
            startTime = System.currentTimeMillis();
            active2 = true;
            setPieceImage(2, 0, 90);
            setPieceImage(1, 0, 70);
            setPieceImage(0, 0, 40);

            loadPageText(0);
            MainGame.playOwnMusic(1);

            break;

        case 36:
            setPieceImage(2, 0, 90);
            setPieceImage(1, 0, 70);
            setPieceImage(0, 0, 40);

            fadeTicks = 0;
            break;

        case 42:
            // The board always opens on tab 0; on a fresh entry it jumps to tab 1 when any held
            // quest is ready to complete.
            tabMode = 0;
            // Returning from the detail view keeps the row and overlays, but the tab is still
            // reset to 0 above.
            if (lastState != 16) {
                setPieceImage(2, 0x194C, 68);
                setPieceImage(1, 0x80939, 70);
                setPieceImage(0, 0, 40);
                selectedIndex = 0;
                MainGame.loadIntroText();
                for (int j = 0; j < TechTree.slots.length; j++)
                    if (TechTree.isAvailable(TechTree.slots[j], j > 0)) {
                        tabMode = 1;
                        break;
                    }

            }
            // Refills taskIds and dataCount for the chosen tab.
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
            // The popup always starts with the close entry (code 0), and the cursor is placed on
            // the second entry.
            resetSelection();
            // NPCs that only talk get just action 13, and the rest of the setup is skipped.
            if (MainGame.isTalkOnly(currentLevel)) {
                appendHistory((byte) 13);
                break;
            }
            {
                boolean flag = true;
                // NPCs that match none of the map kinds 0 to 12 also get action 13, except level
                // 15.
                for (byte idx = 0; idx <= 12; idx++)
                    if (TechTree.mapKind(idx, false) == currentLevel)
                        flag = false;

                if (flag && currentLevel != 15)
                    appendHistory((byte) 13);
            }

            // Adds the NPC's configured actions, skipping any action whose feature has not been
            // unlocked for this NPC.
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

            // For most NPCs, a collision result of 1 to 3 adds action 14, except level 0 with
            // result 2.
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
                // Level 15 gets action 16 (added once, only if unlocked), action 14 when quest 4
                // has status 2, and action 13.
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
            // The cursor starts on action 14 when the list has one.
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
            active2 = true;
            // The dialog opens over the darkening fade; update holds the fade at black until
            // active2 is cleared.
            MainGame.showDialog(
                    160, 100, 0, "过了一夜……",
                    1, false, 11);
            break;

        case 48:
            popupText = "";
            // Only the first held recipe item (ids 9 to 16) is exchanged per visit. Example: item
            // 11 is removed, recipe bit 2 is set and the message names items 11 and 3.
            for (byte i = 9; i <= 16; i++)
                if (ItemBag.contains(i)) {
                    ItemBag.remove(i, 1);
                    setUnlocked(i - 9);
                    popupText += ("失去#" + Item.names[i] +
                            "#,#" + Item.names[i - 8]) +
                            "#料理已解锁！";
                    break;
                }
            MainGame.showDialog(
                    160, 119, 0, popupText,
                    1, false, 11);
            break;

        case 51:
            MainGame.showDialog(
                    160, 100, 0, "需要#400#个金币，是否住宿？",
                    2, false, 11);
            break;

        case 60:
            // Help opens on category 0, scrolled to the top.
            MainGame.helpCategory = 0;
            MainGame.scrollOffset = 0;
            MainGame.buildHelpText();
            break;
        }
    }

    public final void exitScene() {
        // Resets all per-run state before a new game or a load. It calls onStart on player and
        // bottomPanel, so the actors from the scene 3 setup must exist.
        if (mapView != null)
            TileMap.resetCutscene();
        ItemData.resetCounters();
        MainGame.setTrack(1, 0);
        MainGame.setTrack(3, 0);
        MainGame.setTrack(4, 0);
        // Clears the map-unlock track and unlocks node 0 again.
        resetFlags();

        player.onStart();
        bottomPanel.onStart();
        // Effects are cleared in place when the array exists, otherwise a new 30-entry array is
        // made.
        if (slots == null)
            slots = new Effect[30];
        else
            for (int idx = 0; idx < 30; idx++)
                if (slots[idx] != null)
                    slots[idx] = null;

        flagM2 = false;
        flagShown = false;
        selectedIndex2 = -1;
        hoverIndex = -1;
        confirmed = false;
        pendingQuest = -1;
        fadeStarted = false;
        snapshotPending = true;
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
        textFile = null;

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
        focusIndex = 0;
        slotsEnabled = false;
        slotsVisible = false;
        cutscene = false;
        blinkTimer = 0;
        busy = false;
        counterR = 0;
        messageShown = false;
        messageText = null;
        colorStops = new int[4];
        lastTick = 0;
        unlockedRecipes = 0;

        // Every quick slot starts fully recharged and empty.
        for (int i = 0; i < cooldowns.length; i++)
            cooldowns[i] = 6;
        charges = new byte[6];

        // The recharge overlays are rebuilt the next time scene 1 is entered.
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
        cookDialogShown = false;

        craftItem = 0;
        bonusCount = 0;
        idleCycles = 1;
        columnWidth = 0;
        columnCount = 0;
        isBlinking = false;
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
        active2 = false;
        textScrollOffset = 0;
        scrollingText = "";
        textScrollReverse = false;

        cursorFrame = 0;
        dataCount = 0;
        taskIds = null;
        animFrame = 0;
        pulseFrame = 0;

        // The map pulse cache is emptied, or recreated if it was dropped.
        if (frames != null)
            for (int i = 0; i < frames.length; i++)
                frames[i] = null;
        else
            frames = new Image[3];
        lastSelection = 0;
        // Both tool arrays have three entries, so one loop clears durability and level together.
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
        cameraPanning = false;
        popupText = null;
        active = false;
    }

    public final void requestScene(int scene) {
        // Only records the request; enterScene applies it later, so when several requests come
        // before that, the last one wins.
        isSoundOn = true;
        pendingScene = scene;
    }

    public final void updateScene() {
        // Only the field scene has work here.
        switch (currentScene) {

        case 1: {
            GameScreen gs = this;
            // Follows the player unless a scripted pan is running.
            scrollToPlayer();
            // Scripted pan: each frame moves the camera by the step, clamps it at zero, scrolls
            // the renderer by the change since last frame, and turns the script back on when the
            // frame budget runs out. Example: move(3, 10) pans 4 pixels right for 10 frames, 40
            // pixels in all.
            if (gs.cameraPanning && gs.dirX > 0) {
                offsetX2 = offsetX2 + gs.stepDx;
                offsetY = offsetY + gs.delayTicks;
                if (offsetX2 < 0)
                    offsetX2 = 0;
                if (offsetY < 0)
                    offsetY = 0;

                gs.mapView.renderer.scrollHorizontal(offsetX2 - cursorX);
                gs.mapView.renderer.scrollVertical(offsetY - anchorX);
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

            // Cycles Troop.yOffset through 0 to 3.
            Troop.yOffset = (++Troop.yOffset) % 4;
            TechTree.refreshFlags();
            MainGame.updateSceneMusic();
        }
            break;
        }
    }

    private static void bumpCounter() {
        // Grows MainGame.effectFrames by one per call and stops once it reaches 33.
        if (MainGame.effectFrames <= 32)
            ++MainGame.effectFrames;
    }

    public final void update() {
        Actor.animTick++;
        int i;
        switch (currentScene) {

            // Field frame. Attacks, steps and damage run in three separate passes so each phase
            // sees every actor after the previous phase.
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
                // The side panel stays for 26 frames after a snapshot.
                if (self.hasAltPanel) {
                    selfB.animTick++;
                    if (selfB.animTick > 25) {
                        selfB.animTick = 0;
                        selfB.hasAltPanel = false;
                    }
                }
                // Each quick slot recharges by one per frame until it reaches 6.
                for (i = 0; i < cooldowns.length; i++) {
                    if (cooldowns[i] < 6) {
                        cooldowns[i] = (int) (cooldowns[i] + 1);
                    }
                }
                if (player.health > 0 && backgroundSet && !Camera.isReady() && MainGame.scene == 6) {
                    backgroundSet = false;
                    hurtFlag = true;
                    MainGame.showDialog(160, 100, 0, "经验损失10%", 1, false, 11);
                    player.onRestart();
                }
                frameCounter++;
                if (player.state != 2) {
                    // Grows player.experience by one on every frame the player is not in state 2.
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
                // Death starts only when script register 0 is not positive; the player enters
                // state 3 with a sound and forced music.
                if (ScriptInterpreter.registers[0] <= 0 && player.health <= 0 && player.state != 3 && player.state != 5) {
                    player.setState((byte) 3);
                    MainGame.playSaveSlot(7, false);
                    MainGame.forceMusic = true;
                }
                mapView.onHide();
                // Effects advance only when Camera.isReady() is true. Effect.frameOffset bounces
                // between 0 and 2 and stays at each end for two frames (1, 2, 2, 1, 0, 0, …).
                if (Camera.isReady() && effectCount > 0) {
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
                // While the auto trigger holds and no script runs, the countdown climbs; after 80
                // it ends the overnight state and starts the exit flash.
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
                // Exit flash: a white fill on every third frame, then map 0 is entered at (500,
                // 275) after seven frames.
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
                    if (selfC.anchorY % 2 == 1) {
                        flagShown = true;
                    }
                    selfC.anchorY++;
                }
                GameScreen selfD = this;
                GameScreen selfE;
                // Fade transition. While darkening, counterP rises; once it passes 4 the direction
                // flips and the action chosen by listOffset runs at full black. While brightening,
                // counterP falls to 0, the fade ends and a running script resumes.
                if (flagN2) {
                    if (flagO2) {
                        counterP++;
                        if (counterP > 4) {
                            flagO2 = !flagO2;
                            switch (selfD.listOffset) {
                                case 73:
                                    // Step 73 stages the closing scene through initPanels.
                                    initPanels();
                                    break;
                                // Step 76 moves the player to (270, 232) and puts the companion 20
                                // pixels beside them on the facing side.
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
                // After eight frames the unlock animation ends and the node under the cursor is
                // unlocked.
                if (isBlinking) {
                    blinkTimer2++;
                    if (blinkTimer2 > 7) {
                        isBlinking = false;
                        setFlag((byte) findHitIndex());
                    }
                }
                return;

            case 47:
                // Darkens until countdown reaches 12 and then waits there; the brightening branch
                // only runs once active2 is cleared.
                if (active2) {
                    if (countdown / 4 <= 2) {
                        countdown++;
                        return;
                    }
                    return;
                } else {
                    // Brightening back; at zero the field returns and a running script resumes.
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
        // Ends a scripted pan so scrollToPlayer follows the player again.
        cameraPanning = false;
    }

    public final void move(int horizontal, int vertical) {
        // Starts a scripted pan. The first argument is a direction code (0 and 1 change y by -4
        // and +4, 2 and 3 change x by -4 and +4), the second is the number of frames, and the
        // script stays paused until updateScene finishes the pan.
        cameraPanning = true;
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
        // Axes 0 and 1 repeat to the right (1 draws each copy rotated 180°), while 2 and 3 repeat
        // downward by the image width with different anchors. totalLen / width + 1 copies are
        // drawn and the clip trims the overflow; example: length 100 with width 30 draws 4 copies
        // clipped to 100.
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
        // Restores the full 240×320 clip so later drawing is not cut.
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    public static void drawSelector(int cx, int cy, int anchor) {
        // Draws the left soft-key icon with its bottom-left corner at the point.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(57), cx, cy, 36);
    }

    public static void drawMarker(int cx, int cy, int anchor) {
        // Draws the right soft-key icon with its bottom-right corner at the point.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(3), cx, cy, 40);
    }

    public static void drawPanel(int x, int y, int w, int h, int bgColor, boolean showExtra) {
        int i;
        // A negative background fills the inside with a solid color; otherwise overlay tile
        // bgColor is tiled over it.
        if (bgColor < 0) {
            GameCanvas.graphics.setColor(528441);
            GameCanvas.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        } else {
            drawTiledPiece(bgColor, x + 2, y + 2, w - 4, h - 4);
        }
        // The top, left and right edges tile sprite 63, with the left and right edges drawn
        // vertically.
        drawTiled(MainGame.fpSprites.getImage(63), x + 5, y, w - 10, (byte) 0);
        drawTiled(MainGame.fpSprites.getImage(63), x, y + 5, h - 10, (byte) 2);
        drawTiled(MainGame.fpSprites.getImage(63), x + w - MainGame.fpSprites.getImage(63).getHeight(), y + 5, h - 10, (byte) 3);
        // Bottom edge: the middle part of the corner image repeated across the width
        Image cornerImage = MainGame.fpSprites.getImage(13);
        int bottomY = y + h - MainGame.fpSprites.getImage(13).getHeight();
        int bottomW = w - 20;
        int bottomX = x + 5;
        // Each copy skips the left 8 pixels of the corner image, so copies advance by width - 8.
        int step = cornerImage.getWidth() - 8;
        GameCanvas.graphics.setClip(bottomX, bottomY, bottomW, cornerImage.getHeight());
        for (i = 0; i < bottomW / step + 1; i++) {
            GameCanvas.drawImageClipped(cornerImage, bottomX + i * step, bottomY, 8, 0, 100, 100);
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        // The corners are drawn last so they cover the ends of the edges; the right corners are
        // mirrored copies.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(14), x, y, 20);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(14), x + w, y, 24);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(13), x, y + h, 36);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(13), x + w, y + h, 40);
        if (showExtra) {
            drawSelector(x + 4, y + h - 3, 36);
            drawMarker(x + w - 4, y + h - 3, 40);
        }
        // The centre ornament hangs from the bottom edge.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(16), x + w / 2, y + h - 1, 33);
    }

    public static void drawOptionList(int index, int y) {
        // 1 on two of every six calls: blinkTick / 2 % 3 is 0 for ticks 0, 1, 6, 7, …, which makes
        // the selected tab flash.
        int blinkState = (++blinkTick / 2) % 3 == 0 ? 1 : 0;
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(85), 120, y, 24);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(85), 120, y, 20);
        int selCol;
        int startCol;
        int color;
        int startRow;
        // Indexes 10 to 15 draw the six status tabs and highlight currentScene - 10; unselected
        // tabs use frame variant 127.
        if (index >= 10 && index <= 15) {
            selCol = currentScene - 10;
            for (startRow = 0; startRow < 6; startRow++) {
                color = startRow == selCol ?
                        (blinkState != 0 ? 0 : -1) : 127;
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getFrame(startRow + 68, (byte) color), 58 + startRow * 23, y + 5, 20);
            }
        } else if (index >= 2 && index <= 9) {
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(index + 86), 120, y + 5, 17);
        } else {
            // 16 is the two craft tabs, 17 the three quest tabs with two overlay icons, 18 the two
            // market tabs and 19 the five shop tabs with small per-icon nudges.
            if (index == 16) {
                for (startCol = 0; startCol < 2; startCol++) {
                    color = (startCol == tabMode) ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(startCol + 26, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
            } else if (index == 17) {
                for (startCol = 0; startCol < 3; startCol++) {
                    color = tabMode == startCol ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(57, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(35, (byte) (tabMode == 0 ? (blinkState != 0 ? 0 : -1) : 127)), 58 + MainGame.iconSprites.getImage(57).getWidth() + 3, y + 5, 24);
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(36, (byte) (tabMode == 1 ? (blinkState != 0 ? 0 : -1) : 127)), 58 + MainGame.iconSprites.getImage(57).getWidth() + 23 + 3, y + 5, 24);
            } else if (index == 18) {
                for (startCol = 0; startCol < 2; startCol++) {
                    color = (startCol == tabMode) ? (blinkState != 0 ? 0 : -1) : 127;
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(startCol + 28, (byte) color), 58 + startCol * 23, y + 5, 20);
                }
            } else if (index == 19) {
                for (selCol = 0; selCol < 5; selCol++) {
                    GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(selCol + 30, (byte) (selCol == tabMode ? (blinkState != 0 ? 0 : -1) : 127)), 58 + selCol * 23 + (selCol == 0 ? 2 : selCol == 1 ? -1 : selCol == 3 ? 1 : 0), y + 5 + (selCol == 4 ? 1 : 0), 20);
                }
            }
        }
    }

    private void drawMenu() {
        int itemY;
        // System menu: field, darkening tile, panel, header, then five entries.
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(15, 70);
        for (itemY = 0; itemY < 5; itemY++) {
            MainGame.fpSprites.getImage(26);
            // Sprite 26 holds two stacked halves; the upper half marks the selected entry.
            int spriteW = MainGame.fpSprites.image.getWidth();
            int spriteH = MainGame.fpSprites.image.getHeight() / 2;
            int drawX = (240 - spriteW) / 2;
            if (selectedIndex == itemY) {
                GameCanvas.drawImageClipped(MainGame.fpSprites.image, drawX, 112 + lineHeight * itemY, 0, 0, spriteW, spriteH);
            } else {
                GameCanvas.drawImageClipped(MainGame.fpSprites.image, drawX, 112 + lineHeight * itemY, 0, spriteH, spriteW, spriteH);
            }
            MainGame.fpSprites.getFrame(74, (byte) (itemY == selectedIndex ? 0 : -1));
            // The labels come from sprite 74 cut into five equal rows, one per entry.
            GameCanvas.drawImageClipped(MainGame.fpSprites.image, (240 - MainGame.fpSprites.image.getWidth()) / 2, 115 + lineHeight * itemY, 0, (MainGame.fpSprites.image.getHeight() / 5) * itemY, MainGame.fpSprites.image.getWidth(), MainGame.fpSprites.image.getHeight() / 5);
        }
        // A dialog opened from this menu is drawn on top.
        if (quitConfirm || saveNoticeShown) {
            MainGame.updateDialog();
        }
    }

    private static void resetRowY() {
        // First row y is the popup top + 6, so the 12-pixel labels sit inside the 5-pixel padding.
        bgmIndex = (actionTotal + 5 + 7) - 6;
    }

    private static void drawRow(int i) {
        int selected = actionIndex == i ? 1 : 0;
        int xPos = actionIndex2 + 16;
        // Each action code is the row of its label in sprite 58 (code × 12), and the selected row
        // uses variant 20.
        GameCanvas.drawImageClipped(MainGame.fpSprites.getFrame(58, (byte) (selected != 0 ? 20 : -1)), xPos, bgmIndex, 0, 12 * actionList[i], 240, 12);
        bgmIndex += 14;
    }

    private static boolean canAfford(int cost) {
        // Compares half of (player.facing - 1) with the index. Example: facing 5 gives 2, so
        // indexes 0 to 2 pass.
        return ((player.facing - 1) / 2) >= cost;
    }

    private static void drawRowCursor() {
        // Arrows sit on both sides of the selected row, centred at the row top + 12.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(27), actionIndex2 + 30, actionTotal + 5 + 7 + 14 * actionIndex, 3);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(25), actionIndex2 + 2, actionTotal + 5 + 7 + 14 * actionIndex, 6);
    }

    private static void placePanel(int type, int j, int count) {
        // Popup for a grid cell: the height fits the entries, and x sits just right of column j
        // (54 + 22j) or flips to its left when it would reach x 201. Example: 3 entries give
        // height 52, and row 2 centres it at y 125 + 42 - 26 = 141.
        panelHeight = 5 + (count * 14) + 5;
        int arrowW = MainGame.fpSprites.getImage(32).getWidth();
        actionIndex2 = (54 + (j * 22)) + (arrowW / 2);
        if (actionIndex2 + 60 >= 201) {
            actionIndex2 = (54 + (j * 22)) - (arrowW / 2) - 60 - 5;
        }
        // Last resort keeps the 60-pixel popup inside the screen.
        if (actionIndex2 + 60 >= 235) {
            actionIndex2 = 175;
        }
        // Centred on row type (125 + 21 × type), then clamped between 116 and 220.
        actionTotal = (125 + (type * 21)) - (panelHeight / 2);
        if (actionTotal <= 116) {
            actionTotal = 116;
        } else if (actionTotal + panelHeight >= 220) {
            actionTotal = 220 - panelHeight;
        }
        drawRoundButton(1, actionIndex2, actionTotal, 60, panelHeight, 5, 5820641);
    }

    private static void placePanelAt(int panelX, int panelY, int count) {
        // Like placePanel but with a fixed position. Any x whose popup would reach 201 becomes 141
        // (307 always does), and y is clamped between 106 and 220.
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
        // Reads the frame size from the sprite on first use.
        if (itemSelected < 0 || itemFocus < 0) {
            itemSelected = MainGame.fpSprites.image.getWidth() / 3;
            itemFocus = MainGame.fpSprites.image.getHeight();
        }
        GameCanvas.drawImageClipped(MainGame.fpSprites.image, cx - (itemSelected / 2), cy - (itemFocus / 2), itemIndex * itemSelected, 0, itemSelected, itemFocus);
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

    private static void resetSelection() {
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
        if (Item.descriptions[i] == null) {
            return false;
        }
        return Item.descriptions[i].length() > 0;
    }

    private static void drawBanner(int x, int y, boolean cond) {
        MainGame.fpSprites.getFrame(23, cond ? (byte) 0 : (byte) 127);
        for (int i = 0; i < 3; i++) {
            GameCanvas.drawImageClipped(MainGame.fpSprites.image, x + ((MainGame.fpSprites.image.getWidth() / 3) * i), y, 0, 0, MainGame.fpSprites.image.getWidth() / 3, MainGame.fpSprites.image.getHeight());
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

    private static int repairCost(byte levelIndex) {
        return (maxDurability(levels[levelIndex]) - ammo[levelIndex]) * 50;
    }

    private static int maxDurability(byte level) {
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

    public static void setDropKind(byte levelIndex) {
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
                for (i = 0; i < frames.length; i++) {
                    frames[i] = ImageTools.setImageAlpha(MainGame.otherSprites.getFrame(findHitIndex(), (byte) 0), 100 * (3 - i) / 3);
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
                        graphics.drawImage(frames[0], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 1:
                    case 6:
                        graphics.drawImage(frames[1], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 2:
                    case 5:
                        graphics.drawImage(frames[2], nodePositions[i][0], nodePositions[i][1], 3);
                        break;
                    case 7:
                        graphics.drawImage(frames[0], nodePositions[i][0], nodePositions[i][1], 3);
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

    // Drawing routines for the crafting, quest, inventory and shop screens.
    public static void drawPulse(int x, int y, int width) {
        MainGame.fpSprites.getImage(2);
        int halfWidth = MainGame.fpSprites.image.getWidth() / 2;
        int height = MainGame.fpSprites.image.getHeight();
        GameCanvas.drawImageClipped(MainGame.fpSprites.image, x - width / 2 - pulseTick / 2 % 3, y - height / 2, 0, 0,
                halfWidth, height);
        GameCanvas.drawImageClipped(MainGame.fpSprites.image, x + width / 2 - halfWidth + pulseTick / 2 % 3,
                y - height / 2, halfWidth, 0, halfWidth, height);
        pulseTick++;
    }

    private void drawCraftList() {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(16, 70);
        drawScrollbar(selectedIndex < 0 ? 0 : selectedIndex, 194, 108, 112, 4, false);
        for (int row = 0; row < 4; row++) {
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 54, 125 + row * 21, 3);
            if (isUnlockBitSet(row + (tabMode == 0 ? 0 : 4))) {
                GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(row + 38 + (tabMode == 0 ? 0 : 4)), 54,
                        125 + row * 21, 3);
            } else {
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 54, 125 + row * 21, 3);
            }
            if (isUnlockBitSet(row + (tabMode == 0 ? 0 : 4))) {
                drawScrollingText(Item.names[row + 1 + (tabMode == 0 ? 0 : 4)], 79, 134 + row * 21, 36,
                        selectedIndex == row ? 16777215 : 9673129, 100, selectedIndex == row);
            } else {
                drawBanner(79, 134 - MainGame.fpSprites.getImage(23).getHeight() + row * 21, selectedIndex == row);
            }
        }
        drawSpinner(54, 125 + 21 * selectedIndex);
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
        int cellWidth = MainGame.fpSprites.image.getWidth() / 11;
        int startX = x - cellWidth / 2 - (cellWidth % 2 == 1 ? 1 : 0) - (cellWidth + 1) * digitWidth(left, true);
        drawNumber(MainGame.fpSprites.image, left, startX, y, cellWidth, 1, false);
        int slashX = startX + (cellWidth + 1) * digitWidth(left, true);
        GameCanvas.drawImageClipped(MainGame.fpSprites.image, slashX, y, cellWidth * 10, 0, cellWidth, 320);
        drawNumber(MainGame.fpSprites.image, right, slashX + (cellWidth + 1), y, cellWidth, 1, false);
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
        drawNumber(MainGame.fpSprites.getImage(56), frame2, 68, 137, 7, 0, true);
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
                drawSlotBadge(65 + slot * 40, 201, baseTable[craftItem][slot]);
                drawSlotIcon(65 + slot * 40, 200 - MainGame.fpSprites.getImage(32).getHeight() / 2 - labelHeight,
                        baseTable[craftItem][slot]);
                drawStepper(65 + slot * 40, 201 + MainGame.fpSprites.getImage(32).getHeight() / 2 + 1,
                        frame2 * baseDivisors[craftItem][slot], ItemBag.getCount(baseTable[craftItem][slot]));
            }
        } else {
            for (int slot = 0; slot < 4; slot++) {
                graphics.drawImage(MainGame.fpSprites.getImage(32), 65 + slot * 40, 201, 3);
                if (slot < 3) {
                    drawSlotBadge(65 + slot * 40, 201, advIngredients[craftItem - 4][slot]);
                    drawSlotIcon(65 + slot * 40, 200 - MainGame.fpSprites.getImage(32).getHeight() / 2 - labelHeight,
                            advIngredients[craftItem - 4][slot]);
                    drawStepper(65 + slot * 40, 201 + MainGame.fpSprites.getImage(32).getHeight() / 2 + 1,
                            frame2 * bonusDivisors[slot], ItemBag.getCount(advIngredients[craftItem - 4][slot]));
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
                            frame2 * bonusDivisors[3], ItemBag.getGroupTotal(advIngredients[craftItem - 4][3]));
                }
            }
        }
        if (cookDialogShown) {
            MainGame.updateDialog();
        }
    }

    private static void drawRowHighlight(int top) {
        GameCanvas.graphics.setClip(67, 104 + 22 * (selectedIndex - top), MainGame.fpSprites.getImage(28).getWidth() << 1, 20);
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(28), 67, 114 + 22 * (selectedIndex - top), 6);
        GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(28), 67 + MainGame.fpSprites.image.getWidth(),
                114 + 22 * (selectedIndex - top), 6);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    private void drawQuestList() {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(17, 70);
        drawScrollbar(selectedIndex < 0 ? 0 : selectedIndex, 194, 108, 112,
                tabMode == 0 ? TechTree.queueSize : tabMode == 1 ? TechTree.bufferSize : TechTree.listSize,
                false);
        if (dataCount <= 0) {
            drawText("\u6682\u65e0\u4efb\u52a1", 120, 160, 17, 16777215);
        } else {
            drawRowHighlight(cursorFrame);
            for (int row = cursorFrame; row < cursorFrame + 5 && row < dataCount; row++) {
                int status = tabMode == 0 ? 3 : tabMode == 2 ? 1 : TechTree.isAvailable(taskIds[row], true) ? 1 : 2;
                drawStatusIcon((byte) status, 42, 114 + 22 * (row - cursorFrame), false, tabMode == 1 && status == 1);
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(80), 55, 114 + 22 * (row - cursorFrame), 3);
                drawScrollingText(MainGame.storyText.getLine(4 * taskIds[row]), 67 + (selectedIndex == row ? 10 : 0),
                        105 + 22 * (row - cursorFrame), 20, selectedIndex == row ? 16777215 : 5105387, 100, selectedIndex == row);
            }
        }
        drawTiledPiece(2, 34, 260, 172, 20);
        drawText(questTabNames[tabMode], 120, 261, 17, 16312067);
        if (selectionActive) {
            placePanelAt(307, 114 + 22 * (selectedIndex - cursorFrame) - 9, actionList.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < actionList.length; item++) {
                drawRow(item);
            }
        }
        if (flagO || flagP || flagN || hasLostItems) {
            MainGame.updateDialog();
        }
    }

    private void drawInventory(Graphics graphics) {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(18, 70);
        drawMoney(player.mass, 79, 101);
        if (selectedIndex >= 0) {
            switch (tabMode) {
                case 0: {
                    if (selectedIndex >= 4 && (selectedIndex >= 11 || selectedIndex < 7)
                            || !isUnlockBitSet(selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)) {
                        break;
                    }
                    int price = Item.prices[1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)] * (flagM2 ? frame2 : 1);
                    drawMoney(price, 196 - (digitWidth(price, true) - 2 < 0 ? 0 : digitWidth(price, true) - 2) * 7, 101);
                    break;
                }
                case 1:
                    if (selectedIndex < ItemBag.count && Item.sellPrices[ItemBag.itemIds[selectedIndex]] > 0) {
                        int price = Item.sellPrices[ItemBag.itemIds[selectedIndex]] * (flagM2 ? frame2 : 1);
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
                switch (tabMode) {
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
                            graphics.drawImage(MainGame.iconSprites.getImage(getItemFrame(ItemBag.itemIds[row * 7 + col])),
                                    54 + col * 22, 125 + row * 21, 3);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (selectedIndex >= 0) {
            drawSpinner(54 + 22 * (selectedIndex % 7), 125 + 21 * (selectedIndex / 7));
            switch (tabMode) {
                case 0:
                    if (selectedIndex >= 4 && (selectedIndex >= 11 || selectedIndex < 7)
                            || !isUnlockBitSet(selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)) {
                        break;
                    }
                    drawTiledPiece(2, 34, 260, 172, 20);
                    drawText(Item.names[1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)], 120, 261, 17, 16312067);
                    break;
                case 1:
                    if (ItemBag.itemIds[selectedIndex] >= 0) {
                        drawTiledPiece(2, 34, 260, 172, 20);
                        drawText(Item.names[ItemBag.itemIds[selectedIndex]], 120, 263, 17, 16312067);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                switch (tabMode) {
                    case 1:
                        if (row * 7 + col < ItemBag.count && Item.stackable[ItemBag.itemIds[row * 7 + col]]) {
                            drawNumber(MainGame.fpSprites.getImage(54), ItemBag.itemCounts[row * 7 + col],
                                    54 + MainGame.fpSprites.getImage(32).getWidth() / 2
                                    - digitWidth(ItemBag.itemCounts[row * 7 + col], true)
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
        if (selectionActive) {
            placePanel(selectedIndex / 7, selectedIndex % 7, actionList.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < actionList.length; item++) {
                drawRow(item);
            }
        }
        if (flagA || isSkillOpen) {
            MainGame.updateDialog();
        }
        if (flagM2 && MainGame.updateDialog()) {
            String name = Item.names[tabMode == 0 ? 1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4) : ItemBag.itemIds[selectedIndex]];
            int iconX = (240 - GameCanvas.font.stringWidth(name)) / 2 - 10;
            int iconY = MainGame.dialogY - MainGame.dialogHeight + 20;
            GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(tabMode == 0
                    ? getItemFrame((byte) (1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)))
                    : getItemFrame(ItemBag.itemIds[selectedIndex])), iconX, iconY, 6);
            drawText(Item.names[tabMode == 0 ? 1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4) : ItemBag.itemIds[selectedIndex]],
                    iconX + MainGame.iconSprites.getImage(tabMode == 0
                    ? getItemFrame((byte) (1 + (selectedIndex < 4 ? selectedIndex : selectedIndex - 7 + 4)))
                    : getItemFrame(ItemBag.itemIds[selectedIndex])).getWidth() + 1, iconY - 9, 20, 12445945);
            int counterY = MainGame.dialogY - 10;
            GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 120, counterY, 3);
            drawPulse(120, counterY,
                    MainGame.fpSprites.getImage(32).getWidth() + MainGame.fpSprites.getImage(2).getWidth() + 2);
            drawNumber(MainGame.fpSprites.getImage(56), frame2, 113, counterY - 3, 7, 0, true);
            drawSelector(MainGame.dialogX + 4, MainGame.dialogY + MainGame.dialogHeight - 3, 36);
            drawMarker(240 - MainGame.dialogX - 4, MainGame.dialogY + MainGame.dialogHeight - 3, 40);
        }
    }

    // Text wider than maxWidth is clipped and, when animate is set, scrolled back and forth.
    private static void drawScrollingText(String text, int x, int y, int anchor, int color, int maxWidth, boolean animate) {
        // Only anchors with a LEFT, HCENTER or RIGHT bit are handled; any other anchor draws
        // nothing, and so do null or empty text.
        if ((anchor & 4) != 4 && (anchor & 1) != 1 && (anchor & 8) != 8) {
            return;
        }
        if (text == null) {
            return;
        }
        if (text.length() < 1) {
            return;
        }
        // Text that fits is drawn as is; wider text is clipped to maxWidth and may scroll.
        if ((textWidth = GameCanvas.font.stringWidth(text)) > maxWidth) {
            // Only one text scrolls at a time; switching to a different animated text restarts its
            // scroll from the start.
            if (!text.equals(scrollingText) && animate) {
                scrollingText = text;
                textScrollOffset = 0;
                textScrollReverse = false;
            }
            int clipOffset = 0;
            int drawOffset = 0;
            // Places the clip window at the anchor and shifts the text so its left edge starts at
            // the clip's left edge.
            if ((anchor & 8) == 8) {
                drawOffset = (clipOffset = -maxWidth) + textWidth;
            } else if ((anchor & 1) == 1) {
                drawOffset = (clipOffset = -maxWidth / 2) + textWidth / 2;
            }
            // Top-anchored text is clipped from y down; other anchors clip 20 pixels above y, 22
            // pixels high.
            GameCanvas.graphics.setClip(x + clipOffset, (anchor & 0x10) == 16 ? y : y - 18 - 2, maxWidth, 22);
            drawText(text, x - (animate ? textScrollOffset << 1 : 0) + drawOffset, y, anchor, color);
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            // Moves 2 pixels per frame until the hidden part has been shown, then moves back.
            // Example: width 140 in a 100 window turns after offset 21, then returns to -1 before
            // going forward again.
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
        // Placeholder for a row that is not available yet: locked icon plus banner.
        GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(40), 54, 135 + row * 21, 3);
        drawBanner(74, 144 - MainGame.fpSprites.getImage(23).getHeight() + row * 21, selectedIndex == row);
    }

    private void drawShop(Graphics graphics) {
        render(true);
        drawTiledPiece(0, 0, 0, 240, 320);
        drawPanel(34, 96, 172, 154, -1, true);
        drawOptionList(19, 70);
        drawScrollbar(selectedIndex, 194, 118, 102, 4, false);
        drawMoney(player.mass, 79, 101);
        int price = 0;
        switch (tabMode) {
            case 0:
            case 1:
                // Recipe tabs: row item 9 + 4 × tab + row is priced when already unlocked or when
                // its skill condition holds.
                if (!isUnlockBitSet(selectedIndex + (tabMode << 2)) && !isSkillReached((byte) (9 + (tabMode << 2) + selectedIndex))) {
                    break;
                }
                price = Item.prices[9 + (tabMode << 2) + selectedIndex];
                break;
            case 2:
            case 3:
            case 4:
                // Upgrade tabs: a row is priced when its rank is reached or the tool already has
                // that level.
                if (!isRankReached((byte) (selectedIndex + 1)) && levels[tabMode - 2] < selectedIndex + 1) {
                    break;
                }
                price = upgradePrices[selectedIndex];
                break;
            default:
                break;
        }
        if (price > 0) {
            // Right-aligned money: each digit beyond two moves it 7 pixels left.
            drawMoney(price, 196 - (digitWidth(price, true) - 2 < 0 ? 0 : digitWidth(price, true) - 2) * 7, 101);
        }
        for (int row = 0; row < 4; row++) {
            graphics.drawImage(MainGame.fpSprites.getImage(32), 54, 135 + row * 21, 3);
        }
        for (int row = 0; row < 4; row++) {
            switch (tabMode) {
                case 0:
                case 1:
                    if (!isUnlockBitSet(row + (tabMode << 2)) && !isSkillReached((byte) (9 + (tabMode << 2) + row))) {
                        drawEmptySlot(row);
                        break;
                    }
                    graphics.drawImage(MainGame.iconSprites.getImage(getItemFrame((byte) (9 + (tabMode << 2) + row))), 54,
                            135 + row * 21, 3);
                    // Owned recipes get a suffix after their name.
                    drawScrollingText(Item.names[9 + (tabMode << 2) + row]
                            + (isUnlockBitSet(row + (tabMode << 2)) ? "\uff08\u552e\u7f44\uff09" : ""), 74,
                            144 + row * 21, 36, selectedIndex == row ? 16777215 : 9673129, 105, selectedIndex == row);
                    break;
                case 2:
                case 3:
                case 4: {
                    if (!isRankReached((byte) (row + 1)) && levels[tabMode - 2] < row + 1) {
                        drawEmptySlot(row);
                        break;
                    }
                    byte upgradeFrame = -1;
                    if (row > 0) {
                        // Row 0 uses the default frame; higher rows use the tool's upgrade frames
                        // starting at 21 + 3 × tool.
                        upgradeFrame = (byte) (21 + 3 * (tabMode - 2) + row - 1);
                    }
                    graphics.drawImage(MainGame.iconSprites.getFrame(tabMode - 2, upgradeFrame), 54,
                            135 + row * 21, 3);
                    // Prefixes the tool name with one character per row from a four-character
                    // string, plus a suffix once the tool has that level.
                    drawScrollingText("\u94c1\u94dc\u94f6\u91d1".substring(row, row + 1) + labels[tabMode - 2]
                            + (levels[tabMode - 2] >= row + 1
                            ? row == 0 ? "\uff08\u5df2\u6709\uff09" : "\uff08\u5df2\u5347\u7ea7\uff09" : ""), 74,
                            144 + row * 21, 36, selectedIndex == row ? 16777215 : 9673129, 105, selectedIndex == row);
                    break;
                }
                default:
                    break;
            }
        }
        drawSpinner(54, 135 + 21 * selectedIndex);
        if (selectionActive) {
            // The popup sits beside the selected row in column 0.
            placePanel((byte) selectedIndex, 0, actionList.length);
            drawRowCursor();
            resetRowY();
            for (int item = 0; item < actionList.length; item++) {
                drawRow(item);
            }
        }
        if (flagA || isSkillOpen || confirmShown) {
            MainGame.updateDialog();
        }
    }

    private void drawPopupMenu() {
        // NPC action popup over the field, near the screen centre.
        render(true);
        placePanelAt(90, 160, actionList.length);
        drawRowCursor();
        resetRowY();
        for (int item = 0; item < actionList.length; item++) {
            drawRow(item);
        }
    }

    private void refreshScreen() {
        // Field plus whatever dialog is active.
        render(true);
        MainGame.updateDialog();
    }

    public final void paint(Graphics graphics) {
        // Draws the active scene. Most scenes draw the field with render first and then their own
        // panel and dialogs on top.
        switch (GameScreen.currentScene) {
            case 1: {
               this.render(true);
               return;
            }
            case 2: {
               // Scene 2 map overview; animFrame3 cycles 0 to 3 for the blink.
               animFrame3 = ++animFrame3 % 4;
               this.render(true);
               this.drawTiledPiece(0, 0, 0, 240, 320);
               this.drawPanel(34, 96, 172, 154, 1, true);
               this.drawOptionList(9, 70);

               // The route graph is drawn only when Camera.isReady() is true and no cleanup, lock
               // or closing is in effect; otherwise a single blinking image is drawn.
               if (Camera.isReady() && !MainGame.skipCleanup && !mapLocked && !closing) {
                  graphics.setColor(558847);

                  int node;
                  for(node = 0; node < MainGame.mapSize - 1; ++node) {
                     if (MainGame.canMoveTo(node, node + 1)) {
                        // Cells sit on a 4-column grid of 26 pixels from (76, 116): node p is at
                        // column p % 4 and row p / 4. Example: p = 6 is at (128 + 5, 142 + 5) with
                        // the 5-pixel centring.
                        graphics.drawLine(76 + MainGame.mapPath[node] % 4 * 26 + 5, 116 + MainGame.mapPath[node] / 4 * 26 + 5, 76 + MainGame.mapPath[node + 1] % 4 * 26 + 5, 116 + MainGame.mapPath[node + 1] / 4 * 26 + 5);
                     }
                  }

                  for(node = 0; node < MainGame.mapPath.length - 1; ++node) {
                     // Also links each earlier node to the last path entry when they are adjacent
                     // and movable.
                     if (MainGame.areAdjacent(MainGame.mapPath[node], MainGame.mapPath[MainGame.mapPath.length - 1]) && MainGame.canMoveTo(node, MainGame.mapPath.length - 1)) {
                        graphics.drawLine(76 + MainGame.mapPath[node] % 4 * 26 + 5, 116 + MainGame.mapPath[node] / 4 * 26 + 5, 76 + MainGame.mapPath[MainGame.mapPath.length - 1] % 4 * 26 + 5, 116 + MainGame.mapPath[MainGame.mapPath.length - 1] / 4 * 26 + 5);
                     }
                  }

                  for(node = 0; node < MainGame.mapSize + 1; ++node) {
                     // Index mapSize - 1 gets the special frame 43 marker; other nodes draw only
                     // in states 1 and 2.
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
               // Centres a 12-pixel label plus 7-pixel digits under the portrait.
               int typeX = 70 - (12 + this.digitWidth(GameScreen.player.facing, true) * 7) / 2;
               int typeY = 122 + MainGame.fpSprites.getImage(19).getHeight() / 2 + 2;
               GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(42), typeX, typeY, 70, 0, 240, 320);
               this.drawNumber(MainGame.fpSprites.getImage(42), GameScreen.player.facing, typeX + 12, typeY, 7, 0, false);
               // loads the label sheet that is cut into three rows below
               MainGame.fpSprites.getImage(22);
               int rowHeight = MainGame.fpSprites.image.getHeight() / 3;

               for(int row = 0; row < 3; ++row) {
                  GameCanvas.drawImageClipped(MainGame.fpSprites.image, 105, 107 + row * 14, 0, rowHeight * row, 240, rowHeight);
               }

               this.drawHpBar(140, 102, true, true);
               this.drawMpBar(140, 116, true, true);
               int current = GameScreen.player.facing;
               byte type = GameScreen.player.facing;
               // Threshold shown next to the current value: facing² × 20. Example: facing 3 gives
               // 180.
               int needed = type * type * 20;
               this.drawNumber(MainGame.fpSprites.getImage(56), current, 135, 135, 7, -1, false);
               int numberX = 135 + this.digitWidth(current, true) * 6;
               GameCanvas.drawImageClipped(MainGame.fpSprites.getFrame(56, (byte)68), numberX, 135, 70, 0, 7, 7);
               numberX += 7;
               this.drawNumber(MainGame.fpSprites.getFrame(56, (byte)68), needed, numberX, 135, 7, -1, false);
               GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(60), 120, 152, 17);
               // Each stat pair: when the two Balance values match, the number is plain; otherwise
               // it uses variant 19 with sprite 25 beside it.
               if (Balance.getDamage(GameScreen.player) == Balance.getArmor(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getDamage(GameScreen.player), 83, 172, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getDamage(GameScreen.player), 83, 172, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 83 + this.digitWidth(Balance.getDamage(GameScreen.player), true) * 7 + 1, 169, 5);
               }

               if (Balance.getSpeed(GameScreen.player) == Balance.getSight(GameScreen.player)) {
                  this.drawNumber(MainGame.fpSprites.getImage(42), Balance.getSpeed(GameScreen.player), 83, 191, 7, 0, false);
               } else {
                  this.drawNumber(MainGame.fpSprites.getFrame(42, (byte)19), Balance.getSpeed(GameScreen.player), 83, 191, 7, 0, false);
                  GameCanvas.drawImage(MainGame.fpSprites.getImage(25), 83 + this.digitWidth(Balance.getSpeed(GameScreen.player), true) * 7 + 1, 188, 5);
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
               this.drawMoney(GameScreen.player.mass, 196, 101);

               for(int row = 0; row < 5; ++row) {
                  for(int col = 0; col < 7; ++col) {
                     GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 54 + col * 22, 125 + row * 21, 3);
                     // Bag grid: 5 rows × 7 columns, showing only the first ItemBag.count cells.
                     if (row * 7 + col < ItemBag.count) {
                        GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(getItemFrame(ItemBag.itemIds[row * 7 + col])), 54 + col * 22, 125 + row * 21, 3);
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
                        this.drawNumber(MainGame.fpSprites.getImage(54), ItemBag.itemCounts[row * 7 + col], 54 + MainGame.fpSprites.getImage(32).getWidth() / 2 - this.digitWidth(ItemBag.itemCounts[row * 7 + col], true) * (MainGame.fpSprites.getImage(54).getWidth() / 10) + col * 22, 125 + MainGame.fpSprites.getImage(32).getHeight() / 2 - MainGame.fpSprites.getImage(54).getHeight() + row * 21, MainGame.fpSprites.getImage(54).getWidth() / 10, 0, false);
                     }
                  }
               }

               for(int row = 0; row < 5; ++row) {
                  for(int col = 0; col < 7; ++col) {
                     if (row * 7 + col < ItemBag.count) {
                        if (Item.stackable[ItemBag.itemIds[row * 7 + col]]) {
                           this.drawNumber(MainGame.fpSprites.getImage(54), ItemBag.itemCounts[row * 7 + col], 54 + MainGame.fpSprites.getImage(32).getWidth() / 2 - this.digitWidth(ItemBag.itemCounts[row * 7 + col], true) * (MainGame.fpSprites.getImage(54).getWidth() / 10) + col * 22, 125 + MainGame.fpSprites.getImage(32).getHeight() / 2 - MainGame.fpSprites.getImage(54).getHeight() + row * 21, MainGame.fpSprites.getImage(54).getWidth() / 10, 0, false);
                        }

                        // Quick-slot badges: an item assigned to slot k shows cell k (7 pixels
                        // wide) of sprite 0 in its cell's corner.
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

               if (flagA) {
                  MainGame.updateDialog();
               }

               // The slot picker is drawn inside the assignment dialog.
               if (itemConfirm && MainGame.updateDialog()) {
                  this.drawSlots(false);
                  MainGame.drawCursorMark();
               }

               if (dropConfirm) {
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

               // Skill list: five rows from comboCount out of 11 skills; canAfford decides which
               // ones are shown.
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
                  // The spinner is placed relative to the scrolled window.
                  this.drawSpinner(54, 125 + 21 * (selectedIndex - this.comboCount));
               }

               for(row = 0; row < 5; ++row) {
                  for(int charge = 0; charge < charges.length; ++charge) {
                     // Badges for skills assigned to quick slots (type 2).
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

               if (flagA) {
                  MainGame.updateDialog();
               }

               if (itemConfirm && MainGame.updateDialog()) {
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
               // One 42-pixel block per tool: frame, name strip, icon and, if owned, the
               // durability in the form current/max.
               for(slot = 0; slot < 3; ++slot) {
                  GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(11), 42, 100 + slot * 42, 20);
                  GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(12), 43, 100 + slot * 42, MainGame.fpSprites.image.getWidth() / 3 * slot, 0, MainGame.fpSprites.image.getWidth() / 3, 320);
                  GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(10), 62, 102 + slot * 42, 0, MainGame.fpSprites.image.getHeight() / 3 * slot, MainGame.fpSprites.image.getWidth(), MainGame.fpSprites.image.getHeight() / 3);
                  GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(32), 75, 127 + slot * 42, 3);
                  if (levels[slot] > 0) {
                     byte frame = -1;
                     if (levels[slot] > 1) {
                        // Level 1 uses the default frame; higher levels use frame 21 + 3 × slot +
                        // level - 2.
                        frame = (byte)(21 + slot * 3 + levels[slot] - 2);
                     }

                     GameCanvas.graphics.drawImage(MainGame.iconSprites.getFrame(slot + 0, frame), 75, 127 + slot * 42, 3);
                     this.drawText(new StringBuffer().append("\u94c1\u94dc\u94f6\u91d1".substring(levels[slot] - 1, levels[slot])).append(labels[slot]).toString(), 90, 136 + slot * 42, 36, selectedIndex == slot ? 16777215 : 9673129);
                     int current = ammo[slot];
                     // Same maxima as maxDurability: 8, 24, 40, 80.
                     int max = levels[slot] == 1 ? 8 : (levels[slot] == 2 ? 24 : (levels[slot] == 3 ? 40 : 80));
                     int rowY = 102 + slot * 42;
                     // Right-aligns icon, current, slash and maximum so they end at x 196.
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

               if (flagA) {
                  MainGame.updateDialog();
               }

               return;
            }
            case 14: {
               this.drawTaskList();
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
               this.drawCraftList();
               return;
            }
            case 19: {
               this.drawCraftDetail(graphics);
               return;
            }
            case 29: {
               this.render(true);
               this.drawScrollBackground(false);
               if (MainGame.hfSprites != null) {
                  // Portrait from listHeight: the tens digit picks sheet 2, 1, 3, 4 or 5 and the
                  // units digit picks a cell of that sheet's fixed width. In sheet 1, cell 9 draws
                  // a separate two-part image instead.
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

               this.drawTextLines();
               return;
            }
            case 30: {
               // Credits page: title, page image, and body clipped to the band from y 155 to 290.
               GameCanvas.fillScreen(0);
               this.drawText(descText, 120, 11, 17, 14781321);
               graphics.drawImage(MainGame.titleSprites.getImage(25 + charWidth), 120, 40, 17);
               GameCanvas.graphics.setClip(0, 155, 240, 135);
               // A body whose length × font height is under 190 is drawn as one centred line;
               // longer bodies scroll upward.
               if (bodyText.length() * GameCanvas.fontHeight < 190) {
                  this.drawText(bodyText, 120, (320 - GameCanvas.fontHeight) / 2, 17, 12247788);
               } else {
                  this.drawWrapped(bodyText, 25, 290 - 5 * hintIndex, 190, 6, lineHeight, 12247788);
               }

               GameCanvas.graphics.setClip(0, 0, 240, 320);
               // Once the last page ends, the field is drawn under the fade while brightening.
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

               // Advances the scroll every second frame (every frame with a key held) by dropRate,
               // doubled with a key held, so holding a key is four times faster. On page 2 it
               // stops after step 24 and starts the fade.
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
                     // Darkens to 12, rebuilds the closing scene at full black, then brightens and
                     // moves on to scene 6.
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

               // Once the body has scrolled past (135 + lineHeight × lines) / 5 steps, the next
               // page loads, or the last page rebuilds the scene.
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
               // Ending: four frames per fade step, then black with a caption; input waits until
               // fadeTicks passes 12.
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
               this.drawQuestList();
               return;
            }
            case 43: {
               this.drawShop(graphics);
               return;
            }
            case 44: {
               this.drawInventory(graphics);
               return;
            }
            case 45: {
               this.drawPopupMenu();
               return;
            }
            case 46: {
               this.refreshScreen();
               return;
            }
            case 47: {
               this.render(true);
               // Overnight fade: tiles while darkening, then black with the dialog.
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
               // Help: panel, header, scrollbar over the 12 visible lines, and the category title.
               this.drawPanel(0, 35, 240, 285, -1, true);
               this.drawOptionList(currentScene == 16 ? 4 : 3, 8);
               this.drawScrollbar(MainGame.scrollOffset, 227, 45, 245, MainGame.textLines.length - 12 < 0 ? 0 : MainGame.textLines.length - 12 + 1, false);
               this.drawPulse(120, 54, 180);
               this.drawOutlinedText(graphics, MainGame.menuNames[MainGame.helpCategory], 120, 45, 17, 16777215, 0, (byte)3);
               graphics.setClip(0, 83, 240, 320);

               // lines starting with a two-digit number get the matching icon in front
               for(int line = MainGame.scrollOffset; line < 12 + MainGame.scrollOffset && line < MainGame.textLines.length; ++line) {
                  // Lines starting with '0' or '1' (except in category 2) carry a two-digit icon
                  // number that is drawn before the remaining text; the icon base depends on the
                  // category.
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

                     int width = MainGame.iconSprites.image.getWidth();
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

	public static void loadSlotPlayTime(int param) {
		// Each part sits at its own key, indexed by slot: hours, minutes, seconds.
		iconIds[0] = GameCanvas.readPackedInt(37748, param);
		iconIds[1] = GameCanvas.readPackedInt(37940, param);
		iconIds[2] = GameCanvas.readPackedInt(38132, param);
	}

	public static void saveState() {
		// Writes marker values first: 1 at key 1 index 0, and 1 at key 38321 for this slot.
		GameCanvas.writePackedInt(1, 1, 0);
		GameCanvas.writePackedInt(1, 38321, saveSlot);
		GameCanvas.writePackedInt(fillValue, 34865, saveSlot);
		for (int i = 0; i < charges.length; i++) {
			// Arrays are flattened per slot. Example: slot 2 stores the six charges at indexes 12
			// to 17.
			index = i + saveSlot * charges.length;
			GameCanvas.writePackedInt(charges[i], 34913, index);
		}
		GameCanvas.writePackedInt(fishingUnlocked ? 1 : 0, 35201, saveSlot);
		GameCanvas.writePackedInt(flagK ? 1 : 0, 35249, saveSlot);
		GameCanvas.writePackedInt(flagL ? 1 : 0, 35297, saveSlot);
		GameCanvas.writePackedInt(archiveUnlocked ? 1 : 0, 35345, saveSlot);
		GameCanvas.writePackedInt(entrustUnlocked ? 1 : 0, 35393, saveSlot);
		GameCanvas.writePackedInt(flagT ? 1 : 0, 35441, saveSlot);
		GameCanvas.writePackedInt(confirmed2 ? 1 : 0, 35489, saveSlot);
		GameCanvas.writePackedInt(debugMode ? 1 : 0, 35537, saveSlot);
		GameCanvas.writePackedInt(slotsVisible ? 1 : 0, 35585, saveSlot);
		GameCanvas.writePackedInt(unlockedRecipes, 35636, saveSlot);
		for (int i = 0; i < ammo.length; i++) {
			index = i + saveSlot * ammo.length;
			GameCanvas.writePackedInt(ammo[i], 35828, index);
			GameCanvas.writePackedInt(levels[i], 36401, index);
		}
		GameCanvas.writePackedInt(MainGame.getTrack(6), 36548, saveSlot);
		GameCanvas.writePackedInt(MainGame.getTrack(7), 36740, saveSlot);
		// The bag, quest tree and player then write their own data into the same record.
		ItemBag.save();
		TechTree.saveState();
		player.onLand();
		// Stores the play time parts last computed by computeElapsed.
		GameCanvas.writePackedInt(elapsedParts[0], 37748, saveSlot);
		GameCanvas.writePackedInt(elapsedParts[1], 37940, saveSlot);
		GameCanvas.writePackedInt(elapsedParts[2], 38132, saveSlot);
		// Commits all the packed values written above.
		GameCanvas.saveRecord();
		// The clock then restarts from now, and the newly saved total is read back into
		// lastFrameMs.
		adjustStartTime();
		startTime = System.currentTimeMillis();
		loadSavedTime();
	}

	public static void loadState() {
		// Reads back every value saveState wrote for saveSlot, in the same key layout.
		fillValue = (byte) GameCanvas.readPackedInt(34865, saveSlot);
		for (int i = 0; i < charges.length; i++) {
			index = i + saveSlot * charges.length;
			charges[i] = (byte) GameCanvas.readPackedInt(34913, index);
		}
		fishingUnlocked = GameCanvas.readPackedInt(35201, saveSlot) > 0;
		flagK = GameCanvas.readPackedInt(35249, saveSlot) > 0;
		flagL = GameCanvas.readPackedInt(35297, saveSlot) > 0;
		archiveUnlocked = GameCanvas.readPackedInt(35345, saveSlot) > 0;
		entrustUnlocked = GameCanvas.readPackedInt(35393, saveSlot) > 0;
		flagT = GameCanvas.readPackedInt(35441, saveSlot) > 0;
		confirmed2 = GameCanvas.readPackedInt(35489, saveSlot) > 0;
		debugMode = GameCanvas.readPackedInt(35537, saveSlot) > 0;
		// Enabling and showing the quick slots share one saved flag.
		slotsEnabled = slotsVisible = GameCanvas.readPackedInt(35585, saveSlot) > 0;
		unlockedRecipes = GameCanvas.readPackedInt(35636, saveSlot);
		for (int i = 0; i < ammo.length; i++) {
			index = i + saveSlot * ammo.length;
			ammo[i] = GameCanvas.readPackedInt(35828, index);
			levels[i] = (byte) GameCanvas.readPackedInt(36401, index);
		}
		MainGame.setTrack(6, GameCanvas.readPackedInt(36548, saveSlot));
		MainGame.setTrack(7, GameCanvas.readPackedInt(36740, saveSlot));
		ItemBag.load();
		TechTree.loadState();
		player.onWake();
		// The archive feature is only kept when quest 3 has status 1.
		if (archiveUnlocked && TechTree.getStatus(3, true) != 1) {
			archiveUnlocked = false;
		}
		// Backdates startTime by lastFrameMs so elapsed time continues from the saved total;
		// lastFrameMs must already hold this slot's value.
		adjustStartTime();
	}

	private void resetLayout() {
		// Rebuilds the field at full black after the credits: reloads sprites, resets the camera,
		// places the player, companion and two props, and starts script 74 without stepping it
		// yet.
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
		bottomPanel.onBlock(player.heading);
		bottomPanel.setPosition(partnerPos[0], partnerPos[1]);
		bottomPanel.onMessage(2);
		MainGame.spawnPickup((byte) 28, (byte) 3, leftPropPos[0], leftPropPos[1]);
		MainGame.spawnPickup((byte) 25, (byte) 2, rightPropPos[0], rightPropPos[1]);
		startScript(74, false);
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
		// Element 0 of the wrap result is the line count at 190 pixels, which sets how far the
		// page scrolls.
		int i = (lineLengths = TextFile.wrapText(text1, lineWidth, lineHeight))[0];
		hintTotal = i;
	}

	private void drawTaskList() {
		// Held-task log: row 0 may be the commission, the others are story quests.
		MainGame.loadIntroText();
		render(true);
		drawTiledPiece(0, 0, 0, 240, 320);
		drawPanel(34, 96, 172, 154, -1, true);
		drawOptionList(14, 70);
		drawScrollbar(selectedIndex < 0 ? 0 : selectedIndex, 194, 108, 112, TechTree.activeCount, false);
		// An empty log shows a message and skips the rows and popup.
		if (TechTree.countSlots() <= 0) {
			drawText("\u6682\u65E0\u4EFB\u52A1", 120, 160, 17, 16777215);
			return;
		}
		if (selectedIndex >= 0) {
			drawRowHighlight(0);
		}
		// a negative first id means the first slot is empty and is skipped
		for (int i = TechTree.slots[0] < 0 ? 1 : 0; i < TechTree.activeCount + (TechTree.slots[0] < 0 ? 1 : 0); i++) {
			// Status 1 when the quest can be completed, otherwise 2; the commission in slot 0 is
			// checked with the commission tables.
			drawStatusIcon(i == 0 ? TechTree.isAvailable((int) TechTree.slots[i], false) ? (byte) 1 : (byte) 2 : TechTree.isAvailable((int) TechTree.slots[i], true) ? (byte) 1 : (byte) 2, 42,
					114 + 22 * (i - (TechTree.slots[0] < 0 ? 1 : 0)), false, false);
			// The commission row uses icon 79 and story quests use icon 80.
			GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(79 + (i > 0 ? 1 : 0)), 55, 114 + 22 * (i - (TechTree.slots[0] < 0 ? 1 : 0)), 3);
			if (i == 0) {
				drawScrollingText(MainGame.operationText.getLine(4 * TechTree.slots[i]), 67 + (selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0) ? 10 : 0),
						105 + 22 * (i - (TechTree.slots[0] < 0 ? 1 : 0)), 20,
						selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100,
								selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0));
			} else {
				drawScrollingText(MainGame.storyText.getLine(4 * TechTree.slots[i]), 67 + (selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0) ? 10 : 0),
						105 + 22 * (i - (TechTree.slots[0] < 0 ? 1 : 0)), 20,
						selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100,
								selectedIndex == i - (TechTree.slots[0] < 0 ? 1 : 0));
			}
		}
		if (selectionActive) {
			// The popup is placed at the right edge beside the selected row.
			placePanelAt(307, 114 + 22 * selectedIndex - 9, actionList.length);
			drawRowCursor();
			resetRowY();
			for (int i = 0; i < actionList.length; i++) {
				drawRow(i);
			}
		}
	}

	private static int getItemFrame(byte id) {
		// Maps an item id to its icon by category. Categories 8 to 11 share one icon per four ids
		// counting from 35 (ids 35 to 38 give 21, 39 to 42 give 22), and unknown categories use
		// 57.
		switch (Item.categoryOf(id)) {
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
	private void drawMoney(int value, int x, int y) {
		// The number ends at x and is drawn in frame variant 30, with the coin image just before
		// it.
		drawNumber(MainGame.fpSprites.getFrame(42, (byte) 30), value, x - digitWidth(value, true) * 7, 107, 7, 0, false);
		GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(49), x - 1 - MainGame.fpSprites.getImage(49).getWidth() - digitWidth(value, true) * 7, 101, 20);
	}

	public static void drawBar(int x, int y, int width, int height, int arc, int borderColor, int fillColor) {
		// Fills and outlines a 4-pixel-wide rounded bar of the given height.
		GameCanvas.graphics.setColor(fillColor);
		GameCanvas.graphics.fillRoundRect(x, y, 4, height, 0, 0);
		GameCanvas.graphics.setColor(borderColor);
		GameCanvas.graphics.drawRoundRect(x, y, 4, height, 0, 0);
	}

	private static void initPanels() {
		// Stages the closing scene at full black (script step 73): resets the camera and places
		// the player, companion and the actors of types 26, 27 and 25. All three must be present
		// or indexOfType returns -1 and the array access fails.
		offsetY = 0;
		offsetX2 = 0;
		cursorX = 0;
		anchorX = 0;
		player.setState((byte) 0);
		player.onSignal((byte) 3);
		player.setPosition(playerPos[0], playerPos[1]);
		bottomPanel.setState((byte) 0);
		bottomPanel.onBlock(player.heading);
		bottomPanel.setPosition(partnerPos[0], partnerPos[1]);
		bottomPanel.onMessage(2);
		panels[indexOfType((byte) 26)].onBlock((byte) 2);
		panels[indexOfType((byte) 27)].onBlock((byte) 3);
		panels[indexOfType((byte) 25)].onBlock((byte) 2);
		panels[indexOfType((byte) 26)].setPosition(leftPropPos[0] + 15, rightPropPos[1]);
		panels[indexOfType((byte) 27)].setPosition(leftPropPos[0] - 15, rightPropPos[1]);
		panels[indexOfType((byte) 25)].setPosition(rightPropPos[0], rightPropPos[1]);
		try {
			// Loads the title sheet; if that throws, the previous titleSprites stays in use.
			MainGame.titleSprites = new SpriteSheet("ttl", 28, 28);
			MainGame.titleSprites.closeStream();
		} catch (Exception ex) {
		}
		MainGame.logoImage = MainGame.titleSprites.getImage(23);
		MainGame.releaseTitleImages();
		// From here on render skips the HUD and the camera stops following.
		closing = true;
	}

	private static void drawWrapped(String text, int drawX, int startY, int lineWidth, int pad, int lineHeight, int color) {
		GameCanvas.graphics.setColor(color);
		// The wrap result has the line count at 0 and line lengths after it; each line is drawn
		// from the running character offset.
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
		// Moves the thumb along the track: y + 5 + (height - 10) × current / (total - 1), with the
		// divisor kept at least 1. Example: height 112, total 4, current 3 puts it at y + 107.
		frame = ++frame % 6;
		MainGame.fpSprites.getImage(97);
		GameCanvas.graphics.setColor(6016990);
		GameCanvas.graphics.drawLine(x, y + 5, x, y + height - 5);
		int max = total == 0 ? 1 : total;
		GameCanvas.graphics.drawImage(MainGame.fpSprites.image, x, y + 5 + (height - 10) * current / ((max <= 1 ? 2 : max) - 1), 3);
	}

	public static void drawStatusIcon(byte status, int drawX, int drawY, boolean centerAnchor, boolean withShadow) {
		// Status 0 draws nothing; 1 to 3 choose a third of the sprite horizontally.
		if (status == 0) {
			return;
		}
		// With shadow, the highlighted variant shows on four of every eight calls.
		MainGame.fpSprites.getFrame(centerAnchor ? 24 : 23, (byte) (withShadow && animFrame4 < 4 ? 0 : -1));
		GameCanvas.drawImageClipped(MainGame.fpSprites.image, drawX - MainGame.fpSprites.image.getWidth() / 3 / 2, drawY - MainGame.fpSprites.image.getHeight(),
				MainGame.fpSprites.image.getWidth() / 3 * (status - 1), 0, MainGame.fpSprites.image.getWidth() / 3, MainGame.fpSprites.image.getHeight());
		animFrame4 = ++animFrame4 % 8;
	}

	// marker characters from charTable toggle the drawing color and are not drawn
	public static void drawRichText(String text, int x, int y, int fontTheme, int fontColor, byte align) {
		// Draws text in runs that end at the next marker. A marker switches to its color, or back
		// to the base color when that color is already active. In MainGame scenes 3 and 16, '#'
		// and '@' are drawn literally. Example: "a#b#c" draws a, then b in the '#' color, then c
		// in the base color.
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
				// The last character is drawn alone, because the run search stops one character
				// before the end.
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
							// Advances x by the run width and skips the loop to the run's end.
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
		// Counts decimal digits, with at least 1 and negatives counted as 0. Example: 105 gives 3,
		// and 0 gives 1.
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
		// Cuts the text into lines at '|' or '\n' or once the width limit is passed; marker
		// characters add no width. The character that overflows starts the next line.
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
				// The working list is dropped so its memory can be collected.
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
		// Edges count as inside: a point on the right or bottom border still hits.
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
		// Negatives draw as 0, and padZero gives two digits below 10 (7 becomes "07"). Each digit
		// is a cell of width digitWidth in the sheet, and the cells are spaced digitWidth +
		// spacing apart.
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
		// Thickness 3 outlines on all four sides, 1 only right and down, and any other value draws
		// no outline.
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

	/*
	領域描画処理
	*/
	public final void render(boolean paramBoolean) {
		// Draw order: map base layer, optional one-frame full fill, actor animations, effect
		// shadows and bodies, actors, markers (except stages 2 and 5), effect overlays, attacks,
		// companion, map top layer, damage text, player overlays, then the HUD.
		this.mapView.render(0, 0, false);
		if (selectedIndex2 != -1) {
			// The fill lasts a single frame because it is reset right after drawing.
			GameCanvas.fillScreen(selectedIndex2);
			selectedIndex2 = -1;
		}

		for (int i = 0; i < heroCount; i++) {
			panels[i].playAnimation();
		}
		if (Camera.isReady()) {
			if (effectCount > 0) {
				for (int i = 0; i < effectCount; i++) {
					slots[i].drawShadow();
				}
			}
		}
		if (Camera.isReady()) {
			if (effectCount > 0) {
				for (int i = 0; i < effectCount; i++) {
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

		if (Camera.isReady()) {
			if (effectCount > 0) {
				for (int i = 0; i < effectCount; i++) {
					slots[i].drawEffect();
				}
			}
		}
		for (int i = 0; i < heroCount; i++) {
			panels[i].onAttack();
		}

		bottomPanel.onDeath();

		this.mapView.render(0, 0, true);

		if ((mapView.triggerCount != 0) && (Camera.isReady()))
			for (int i = 0; i < heroCount; i++) {
				panels[i].drawDamageText();
			}
		player.onPause();
		player.onResume();

		// The HUD is hidden during skipCleanup and after closing.
		if (!MainGame.skipCleanup && !closing) {
			// The top bar labels its row from MainGame track 1.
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
				drawHpBar(x + 2, y, false, false);
				drawMpBar(x - 1, y + 11, false, false);
				int iconX = 0;
				// Companion buff icon with lifetime / 8 beside it; status icons follow to its
				// right.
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
				// Status effects 1 to 3 each draw an icon plus timer / 8, chained rightwards.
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
			if (!cutscene && Camera.isReady() && this.hasAltPanel) {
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
				drawGauge(MainGame.fpSprites.getImage(20), x + 5, y + 4,
						this.moveStep, this.offsetX, 34);
				GameCanvas.drawImageClipped(
						MainGame.fpSprites.getImage(51),
						x,
						lastTaskId + (bgImage == null ? 35 : bgImage.getHeight())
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
				// Experience bar compares velocity with facing² × 20.
				byte facing = player.facing;
				MainGame.drawProgressBar(player.velocity, facing * facing * 20, 20, 315, 200, (byte) 0);

				if (hurtFlag) {
					MainGame.updateDialog();
				}
				// While the auto trigger holds, a progress bar of blinkTimer out of 80 and a
				// flashing caption are shown.
				if (checkAutoTrigger()) {
					MainGame.drawProgressBar(blinkTimer, 80, 40, 286, 160, (byte) 2);

					drawOutlinedText(
							GameCanvas.graphics,
							"\u5373\u5c06\u56de\u57ce",
							120,
							285,
							33,
							blinkTimer % 2 == 0 ? 16577026 : 16777215,
							blinkTimer % 2 == 0 ? 6685442 : 1906329,
							(byte) 3);
				}
			}
		}

		// Fade overlay: tiles for counterP 0 to 2 cover the whole frame, and higher values mean
		// black.
		if (flagN2) {
			if (counterP < 3) {
				drawTiledPiece(counterP, 0, 0, 240, 320);
				return;
			}
			GameCanvas.fillScreen(0);
		}
	}

	public static void setDragOffset(int param) {
		// Only the first call after each scrollToPlayer sets the lift.
		if (!flagShown) {
			flagShown = true;
			baseX = param;
		}
	}
	
	public final void lockInput() {
		// Starts the alternating camera lift handled in update.
		blinkFlag = true;
	}
	
	public final void unlockInput() {
		// Stops the alternating camera lift.
		blinkFlag = false;
	}
	
	// プレイヤーを中心にカメラ位置を調整する
	public final void scrollToPlayer() {
		// Puts the player at screen (120, 160), lifts the camera by topBound × 2 plus baseX when
		// flagShown is set, and clamps to the map. Example: player at y 400 on a 480-high map
		// gives 240, clamped to 160.
		if ((MainGame.skipCleanup) || (closing)) {
			return;
		}
		if (cameraPanning) {
			return;
		}

		offsetX2 = player.posX - 120;
		offsetY = (player.posY - 160)
				- (player.topBound << 1) - (flagShown ? baseX : 0);

		if (offsetX2 > mapView.width - 240) {
			offsetX2 = mapView.width - 240;
		}
		if (offsetY > mapView.height - 320) {
			offsetY = !flagShown ? mapView.height - 320 : mapView.height
					- 320 - baseX;
		}
		if (offsetX2 < 0) {
			offsetX2 = 0;
		}
		if (offsetY < 0) {
			// With the lift active, the top clamp is -baseX instead of 0.
			offsetY = flagShown ? -baseX : 0;
		}
		// The lift applies to one frame only.
		flagShown = false;

		// 前回位置との差分だけマップをスクロール
		mapView.renderer.scrollHorizontal(offsetX2 - cursorX);
		mapView.renderer.scrollVertical(offsetY - anchorX);

		cursorX = offsetX2;
		anchorX = offsetY;
	}

	private static void showStageMessage() {
		selectionActive = false;
		// Skill popup in scene 12: entry 1 is assign-to-slot, entry 2 is description; chosen by
		// position, matching the list [0, 12, 3].
		switch (actionIndex) {
		case 0: {
			selectionActive = false;
			return;
		}
		case 1: {
			if (itemConfirm == false)
				itemConfirm = true;
			MainGame.showDialog(160, 119, 30, null, 0, false, 11);
			return;
		}
		case 2: {
			flagA = true;
			MainGame.showDialog(160, 100, 0, ItemData.itemDescriptions[selectedIndex], 1, false, 11);
			break;
		}
		}
	}
	
	private static void openSlotActions() {
		// Tool popup in scene 13: entry 1 describes the tool. The gathering range is level to
		// level + 2; example: level 2 gives 2-4.
		selectionActive = false;
		switch (actionIndex) {
		case 0: {
			selectionActive = false;
			return;
		}
		case 1: {
			flagA = true;
			MainGame.showDialog(160, 90, 30, 
					skillRankNames[levels[selectedIndex] - 1] + toolNames[selectedIndex]
					+ "\u5de5\u5177\uff0c\u5355\u6b21\u91c7\u96c6\u91cf" 
					+ (1 + levels[selectedIndex] - 1) + "-" 
					+ (3 + levels[selectedIndex] - 1) + "\u4e2a", 
					1, false, 11);
			break;
		}
		}
	}
	
	private void trySelectSlot() {
		// The first confirm only focuses row 0; after that, an owned tool opens a popup with a
		// description entry.
		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else {
			if (levels[selectedIndex] > 0) {
				selectionActive = true;
				actionIndex = 1;				
				resetSelection();
				
				appendHistory((byte)3);
			}
		}
		MainGame.playSaveSlot(10, false);
	}
	
	private static int findHitIndex() {
		// Returns the first node whose 30×40 box centred on it contains the cursor, or -1 when
		// none does.
		for (int i = 0; i < nodePositions.length; i++) {
			if (contains(columnCount, columnWidth, nodePositions[i][0] - 15, nodePositions[i][1] - 20, 30,
					40)) {
				return i;
			}
		}
		return -1;
	}
	
	private static void advanceIdle() {
		// bonusCount is always positive after the increment, so every held frame adds one pixel of
		// speed.
		if (++bonusCount > 0) {
			bonusCount = 0;
			idleCycles++;
		}
	}
	
	private void onTouchMap(){
		MainGame.playSaveSlot(10, false);
		// Only reachable nodes (index below the unlock count in track 7) can be entered.
		if(findHitIndex()>= 0 && findHitIndex() < MainGame.getTrack(7)){
			board.enterMap(0 + findHitIndex(), 500, 275, (byte) 3, true);
		}
	}
	
	// 列表を更新
	public static void loadTaskData() {
		// Tab 0 loads TechTree.resetList(3) into queue, tab 1 resetList(2) into buffer, tab 2
		// resetList(1) into listBuffer, and the size and id array of the result are kept for the
		// board.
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
		// Quest popup: entry 1 opens the detail view; entry 2 accepts on tab 0 or completes on tab
		// 1.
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
				// evaluateSlot result 0 asks for confirmation with the fee (with the cursor on the
				// second button); 1 to 3 show a refusal message.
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
							.getLine(4 * taskIds[selectedIndex]) + "#\uff1f",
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
				// Completion: when the quest needs items, the items that will be taken are listed
				// first; otherwise the reward dialog opens.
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
							.getLine(4 * taskIds[selectedIndex]) + "#|\u83b7\u5f97\u7ecf\u9a8c\uff1a#"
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
		// Takes price × count gold and adds the items. Callers check the gold and ItemBag.canAdd
		// first, since no check is made here.
		int totalCost = Item.prices[itemId] * count;
		player.mass -= totalCost;
		ItemBag.add(itemId, count);
	}
	
	// handleShop
	private static void handleShopPanel() {
		selectionActive = false;
		// Market popup, chosen by the action code: 3 description, 4 buy with the quantity starting
		// at 1, 5 sell with the quantity starting at the full stack.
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
		// First confirm focuses cell 0.
		if (selectedIndex < 0) {
			selectedIndex = 0;
			return;
		}
		switch (tabMode) {
		case 0:
			// Buy tab: only cells 0 to 3 and 7 to 10 hold recipes; the second row maps to recipes
			// 4 to 7 (index - 3).
			if (selectedIndex < 4
					|| (7 <= selectedIndex && selectedIndex < 11)) {
				if (isUnlockBitSet(selectedIndex < 4 ? selectedIndex
						: selectedIndex - 7 + 4)) {
					selectionActive = true;
					actionIndex = 1;
					resetSelection();
					
					if (hasText((byte) (1 + (selectedIndex < 4 ? selectedIndex
					: selectedIndex - 7 + 4)))) {
						appendHistory((byte)3);
					}
					
					appendHistory((byte)4);
				}
			}
			break;
		case 1:
			// Sell tab: the cursor starts on close unless a description exists; sell appears only
			// for items with a price.
			if (ItemBag.itemIds[selectedIndex] >= 0) {
				selectionActive = true;
				actionIndex = 0;
				resetSelection();
				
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
		// Market input, ordered by priority: result dialog, quantity dialog, message, popup, then
		// grid and tabs.
		if (isSkillOpen) {
			switch (MainGame.identity(GameCanvas.heldKey)) {
				case -6 :
				case -5 :
				case 53 :
				case 103 :
					MainGame.placeholder();
					break;
			}
			return;
		}
		if (flagM2) {
			switch (MainGame.identity(GameCanvas.heldKey)) {
			case -7: {
				flagM2 = false;
				isSkillOpen = true;
				MainGame.placeholder();
				break;
			}
			case -5:
			case -6:
			case 53:
            case 103:
				flagM2 = false;
				isSkillOpen = true;
				// Confirming 0 just closes; otherwise the trade runs for tabMode.
				if (frame2 == 0) {
					MainGame.placeholder();
				} else {
					switch (tabMode) {
					case 0:
						// A purchase needs frame2 × price gold and bag room: canAdd -1 allows it,
						// -3 means the bag is full, anything else means the stack limit is
						// reached.
						if (frame2
								* Item.prices[1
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
			// Held keys change the quantity by 1 on every second frame for the first five frames,
			// then by 3 per frame. Example: holding right for 7 frames adds 2 + 3 + 3 = 8.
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
					// Buying is capped at 99 and selling at the stack size.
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
			// Releasing the key resets the acceleration.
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
				MainGame.placeholder();
				break;
			}
			}
			return;
		}
		if (selectionActive) {
			// Touching the already highlighted popup entry runs it.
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
		// Touch codes 1001 and up address grid cells: the first tap selects, the second tap opens
		// the cell.
		if (isItemIdRange()) { 
			if (MainGame.identity(GameCanvas.heldKey) - 1001 != selectedIndex) {
				selectedIndex = MainGame.identity(GameCanvas.heldKey) - 1001;
			} else {
				handleSlotSelect();
			}
		} 
		// Touch codes 1101 and 1102 switch tab and reset the cursor.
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
				// With no cell focused, left and right switch tab; otherwise they wrap within the
				// 7-column row.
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
					// Down moves a row and wraps from the bottom to the top row. Example: cell 30
					// becomes 37 and wraps to 2.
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
				// Up may go below 0, which drops focus back to the tabs.
				if (selectedIndex >= 0) {
					selectedIndex -= 7;
				}
				MainGame.playSaveSlot(9, true);
				break;
			}
		}
		
	}

    // Tabs 0 and 1 sell recipes (items from 9 and from 13), tabs 2 to 4 upgrade tools.
    public static void confirmPurchase() {
        // Row 0 of every tab cannot be bought.
        isSkillOpen = true;
        switch (tabMode) {
            case 0:
            case 1:
                if (selectedIndex > 0) {
                    // A recipe needs enough gold, the previous recipe unlocked, its skill
                    // condition met and bag room.
                    if (Item.prices[(tabMode == 0 ? 9 : 13) + selectedIndex] > player.mass) {
                        MainGame.showDialog(160, 80, 0, "\u91d1\u5e01\u4e0d\u8db3\uff01", 1, false, 11);
                        return;
                    }
                    if (isUnlockBitSet(selectedIndex + (tabMode << 2) - 1)) {
                        if (isSkillReached((byte) ((tabMode == 0 ? 9 : 13) + selectedIndex))) {
                            switch (ItemBag.canAdd((byte) ((tabMode == 0 ? 9 : 13) + selectedIndex), 1)) {
                                case -3:
                                    MainGame.showDialog(160, 80, 0,
                                            "\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u80cc\u5305\uff01", 1,
                                            false, 11);
                                    return;
                                case -1:
                                    spendItem((byte) ((tabMode == 0 ? 9 : 13) + selectedIndex), 1);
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
                if (selectedIndex > 0) {
                    // An upgrade is only allowed to the next level. Example: a level 1 tool on row
                    // 1 costs 2000 and becomes level 2 with 24 durability.
                    if (levels[tabMode - 2] == selectedIndex) {
                        if (upgradePrices[selectedIndex] > player.mass) {
                            MainGame.showDialog(160, 80, 0, "\u91d1\u5e01\u4e0d\u8db3\uff01", 1, false, 11);
                            return;
                        }
                        setLevel((byte) (tabMode - 2), (byte) (selectedIndex + 1));
                        player.mass -= upgradePrices[selectedIndex];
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
        // Shop popup: 3 shows a description, 4 or 19 asks to confirm the price (with the cursor on
        // the second button).
        selectionActive = false;
        switch (actionList[actionIndex]) {
            case 0:
                selectionActive = false;
                return;
            case 3:
                flagA = true;
                switch (tabMode) {
                    case 0:
                        MainGame.showDialog(160, 80, 0, Item.descriptions[9 + selectedIndex], 1, false, 11);
                        return;
                    case 1:
                        MainGame.showDialog(160, 80, 0, Item.descriptions[13 + selectedIndex], 1, false, 11);
                        return;
                    case 2:
                    case 3:
                    case 4:
                        {
                            // durability of the tool at the selected level
                            int durability = 0;
                            switch (selectedIndex) {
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
                                    new StringBuffer().append("\u5347\u7ea7\u4e3a").append(skillRankNames[selectedIndex]).append(toolNames[tabMode - 2])
                                    .append("\u5de5\u5177\uff0c\u5355\u6b21\u91c7\u96c6\u91cf").append(1 + selectedIndex)
                                    .append("-").append(3 + selectedIndex).append("\u4e2a\uff0c\u8010\u4e45\u5ea6\uff1a")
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
                MainGame.dialogChoice = 1;
                MainGame.showDialog(160, 80, 0,
                        new StringBuffer().append("\u9700\u82b1\u8d39")
                        .append(tabMode <= 1 ? Item.prices[(tabMode == 0 ? 9 : 13) + selectedIndex] : upgradePrices[selectedIndex]).append("\u91d1\u5e01").toString(),
                        2, false, 11);
                break;
            default:
                break;
        }
    }

    private void openItemMenu() {
        // Builds the shop popup for the row: an owned item gets a description; a buyable item gets
        // buy (or upgrade) plus a description; anything else opens no menu.
        selectionActive = true;
        actionIndex = 1;
        resetSelection();
        switch (tabMode) {
            case 0:
                if (isUnlockBitSet(selectedIndex)) {
                    if (hasText((byte) (9 + selectedIndex))) {
                        appendHistory((byte) 3);
                        return;
                    }
                    break;
                }
                if (isSkillReached((byte) (9 + selectedIndex))) {
                    appendHistory((byte) 4);
                    if (hasText((byte) (9 + selectedIndex))) {
                        appendHistory((byte) 3);
                        return;
                    }
                    break;
                }
                selectionActive = false;
                actionIndex = 0;
                return;
            case 1:
                if (isUnlockBitSet(4 + selectedIndex)) {
                    if (hasText((byte) (13 + selectedIndex))) {
                        appendHistory((byte) 3);
                        return;
                    }
                    break;
                }
                if (isSkillReached((byte) (13 + selectedIndex))) {
                    appendHistory((byte) 4);
                    if (hasText((byte) (13 + selectedIndex))) {
                        appendHistory((byte) 3);
                        return;
                    }
                    break;
                }
                selectionActive = false;
                actionIndex = 0;
                return;
            case 2:
                if (levels[0] >= selectedIndex + 1) {
                    appendHistory((byte) 3);
                    return;
                }
                if (isRankReached((byte) (selectedIndex + 1))) {
                    appendHistory((byte) 19);
                    appendHistory((byte) 3);
                    return;
                }
                selectionActive = false;
                actionIndex = 0;
                return;
            case 3:
                if (levels[1] >= selectedIndex + 1) {
                    appendHistory((byte) 3);
                    return;
                }
                if (isRankReached((byte) (selectedIndex + 1))) {
                    appendHistory((byte) 19);
                    appendHistory((byte) 3);
                    return;
                }
                selectionActive = false;
                actionIndex = 0;
                return;
            case 4:
                if (levels[2] >= selectedIndex + 1) {
                    appendHistory((byte) 3);
                    return;
                }
                if (isRankReached((byte) (selectedIndex + 1))) {
                    appendHistory((byte) 19);
                    appendHistory((byte) 3);
                    return;
                }
                selectionActive = false;
                actionIndex = 0;
                break;
            default:
                break;
        }
    }

    private void updateShop() {
        // Priority: purchase confirmation, then open dialogs, popup, touch, keys.
        if (confirmShown) {
            MainGame.handleMenuChoice(2, false, true);
            return;
        }
        if (!flagA && !isSkillOpen) {
            if (selectionActive) {
                if (trySelectItem() == 2) {
                    selectMenuOption();
                }
                switch (MainGame.identity(GameCanvas.heldKey)) {
                    case -7:
                        selectionActive = false;
                        MainGame.playSaveSlot(10, false);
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
                        actionIndex = GameCanvas.wrapIncrement(actionIndex, actionList.length, true);
                        MainGame.playSaveSlot(9, false);
                        break;
                    case -1:
                    case 50:
                    case 116:
                        actionIndex = GameCanvas.wrapDecrement(actionIndex, actionList.length, true);
                        MainGame.playSaveSlot(9, false);
                        return;
                    default:
                        break;
                }
                return;
            }
            if (isItemIdRange()) {
                if (selectedIndex != MainGame.identity(GameCanvas.heldKey) - 1001) {
                    selectedIndex = MainGame.identity(GameCanvas.heldKey) - 1001;
                    MainGame.playSaveSlot(9, true);
                } else {
                    openItemMenu();
                }
            }
            // touch codes 1101..1106 select a shop tab
            if (MainGame.identity(GameCanvas.heldKey) >= 1101 && MainGame.identity(GameCanvas.heldKey) <= 1106 && tabMode != MainGame.identity(GameCanvas.heldKey) - 1101) {
                tabMode = MainGame.identity(GameCanvas.heldKey) - 1101;
                selectedIndex = 0;
            }
            switch (MainGame.identity(GameCanvas.heldKey)) {
                case -7:
                    requestScene(1);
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
                    // Left and right cycle the five tabs; up and down cycle the four rows.
                    selectedIndex = 0;
                    tabMode = GameCanvas.wrapIncrement(tabMode, 5, true);
                    return;
                case -3:
                case 52:
                case 102:
                    selectedIndex = 0;
                    tabMode = GameCanvas.wrapDecrement(tabMode, 5, true);
                    return;
                case -2:
                case 56:
                case 98:
                    selectedIndex = GameCanvas.wrapIncrement(selectedIndex, 4, true);
                    return;
                case -1:
                case 50:
                case 116:
                    selectedIndex = GameCanvas.wrapDecrement(selectedIndex, 4, true);
                    return;
                default:
                    break;
            }
            return;
        }
        // With a dialog open, confirm and cancel keys dismiss it.
        switch (MainGame.identity(GameCanvas.heldKey)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                {
                    MainGame.placeholder();
                    break;
                }
            default:
                break;
        }
    }

    private void runMenuAction() {
        // Runs the NPC popup action by its code.
        menu: switch (actionList[actionIndex]) {
            case 0:
                requestScene(1);
                return;
            case 4:
                // Buy goes to the shop for level 5 and to the market's buy tab for level 16; other
                // NPCs do nothing.
                switch (currentLevel) {
                    case 5:
                        requestScene(43);
                        break menu;
                    case 16:
                        tabMode = 0;
                        requestScene(44);
                        break;
                    default:
                        break;
                }
                return;
            case 5:
                tabMode = 1;
                requestScene(44);
                return;
            case 6:
                // An NPC with a recipe item to exchange goes to scene 48 first, otherwise to the
                // craft list.
                if (hasRecipeItem()) {
                    requestScene(48);
                    return;
                }
                requestScene(18);
                return;
            case 13:
                panels[indexOfType(currentLevel)].onExit();
                return;
            case 14:
                {
                    GameScreen screen = this;
                    switch (currentLevel) {
                        case 0:
                            {
                                // Level 0 starts the story script for the first of quests 0 to 4
                                // with status 3, at step 77 + 2q (quest 2 gives 81); with none,
                                // nothing happens.
                                int quest = 0;
                                while (true) {
                                    if (quest > 4) {
                                        break menu;
                                    }
                                    if (TechTree.getStatus(quest, true) == 3) {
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
                            if (TechTree.slots[0] == 0) {
                                screen.startScript(4, true);
                                break;
                            }
                            screen.startScript(82, true);
                            break;
                        default:
                            // Other NPCs pick a script from their mapped slot: status 2 uses
                            // threshold C when completable, otherwise B; status 3 uses A.
                            switch (TechTree.getStatus((int) TechTree.mapSlot(currentLevel), false)) {
                                case 2:
                                    if (TechTree.isAvailable((int) TechTree.mapSlot(currentLevel), false)) {
                                        screen.startScript(TechTree.getThresholdC(TechTree.mapSlot(currentLevel)), true);
                                        break;
                                    }
                                    screen.startScript(TechTree.getThresholdB(TechTree.mapSlot(currentLevel)), true);
                                    return;
                                case 3:
                                    screen.startScript(TechTree.getThresholdA(TechTree.mapSlot(currentLevel)), true);
                                    break;
                                default:
                                    return;
                            }
                            break;
                    }
                    break;
                }
            case 15:
                requestScene(51);
                return;
            case 16:
                requestScene(42);
                break;
            case 17:
                // tool repair: each of these NPCs repairs one tool
                switch (currentLevel) {
                    case 2:
                        if (levels[2] > 0 && ammo[2] >= maxDurability(levels[2])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (levels[2] > 0) {
                            if (player.mass >= repairCost((byte) 2)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 2))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                requestScene(49);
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
                        if (levels[1] > 0 && ammo[1] >= maxDurability(levels[1])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (levels[1] > 0) {
                            if (player.mass >= repairCost((byte) 1)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 1))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                requestScene(49);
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
                        if (levels[0] > 0 && ammo[0] >= maxDurability(levels[0])) {
                            MainGame.showDialog(160, 119, 0, "\u6682\u65f6\u4e0d\u9700\u8981\u4fee\u7406", 1, false, 11);
                            break;
                        }
                        if (levels[0] > 0) {
                            if (player.mass >= repairCost((byte) 0)) {
                                MainGame.showDialog(160, 119, 0,
                                        new StringBuffer().append("\u9700\u8981#").append(repairCost((byte) 0))
                                        .append("#\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u4fee\u7406\uff1f").toString(),
                                        2, false, 11);
                                requestScene(49);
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
                // Repair messages are shown in dialog scene 46; only the yes/no repair offer goes
                // to scene 49 instead.
                requestScene(46);
                return;
            default:
                break;
        }
    }

    // -1: no menu item touched, 1: cursor moved to the touched item, 2: touched item was already selected
    private static int trySelectItem() {
        if (isItemIdRange()) {
            if (actionIndex != MainGame.identity(GameCanvas.heldKey) - 1001) {
                actionIndex = MainGame.identity(GameCanvas.heldKey) - 1001;
                MainGame.playSaveSlot(9, false);
                return 1;
            }
            return 2;
        }
        return -1;
    }

    public static boolean hasRecipeItem() {
        // Ids 9 to 16 are the recipe items that scene 48 exchanges.
        for (byte item = 9; item <= 16; item++) {
            if (ItemBag.contains(item)) {
                return true;
            }
        }
        return false;
    }

    private void syncTabPage() {
        // Touch tab codes 1101 to 1106 jump between the status pages 10 to 15.
        if (MainGame.identity(GameCanvas.heldKey) >= 1101 && MainGame.identity(GameCanvas.heldKey) <= 1106 && currentScene != 10 + (MainGame.identity(GameCanvas.heldKey) - 1101)) {
            requestScene(10 + (MainGame.identity(GameCanvas.heldKey) - 1101));
            MainGame.playSaveSlot(9, true);
        }
    }

    /** 根据当前场景分发键盘输入。 */
    public final void handleScene() {

        // Routes heldKey and keyCode by scene. Negative codes -1 to -4 are up, down, left and
        // right, -5 and -6 confirm, -7 cancels, and 1001 and up are touch cells.
        switch (currentScene) {

            case 1:
                // A one-button field message swallows input until it is dismissed.
                if (hurtFlag && MainGame.dialogButtons == 1) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -5:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                    break;
                }
                // Field controls run only with MainGame track 4 at 0 or below and no script
                // running.
                if (MainGame.getTrack(4) <= 0 && !isShopRefresh) {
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
                            // Confirm first talks to the NPC in front, turning it and opening its
                            // popup; otherwise it tries a gather or attack.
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
                                    // pickAttack result 4 shows a message and blocks the action, 5
                                    // falls through to the normal attack, and any other result
                                    // starts state 25.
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
                        // The number keys '#', '*', '1', '3', '7', '9' fire quick slots 5, 4, 0,
                        // 1, 2, 3.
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

                    // Held-key handling: confirm starts an attack from idle or walking, or during
                    // state 2 buffers the next hit if hurtTimer falls inside a step window.
                    switch (MainGame.identity(GameCanvas.keyCode)) {
                        case -5:
                        case '5':
                        case 'g':
                            if (Camera.isReady() && !isHeroBusy()) {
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
                        // Directions go to player.onHurt with codes 3 right, 2 left, 1 down, 0 up.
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
                            // With no key held the player returns to state 0 unless in an action
                            // state that must finish.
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
                // Any of these keys closes the overview.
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
                // Status pages form a ring: left goes from 10 to 15 and right goes to 11.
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
                // Bag priority: drop confirmation, slot assignment, message, popup, touch, keys.
                if (dropConfirm) {
                    MainGame.handleMenuChoice(2, true, true);
                } else if (itemConfirm) {
                    MainGame.handleMenuChoice(6, true, true);
                } else if (flagA) {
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
                                // Down wraps to the top row once it passes index 34.
                                if (selectedIndex >= 35) {
                                    selectedIndex %= 7;
                                }
                            }
                            MainGame.playSaveSlot(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            // With no cell focused, left and right change page instead of moving.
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
                } else if (flagA) {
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

                    // Touching a skill row selects it and starts the scroll window.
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
                            // Moving above the window scrolls it up by one row.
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
                                // Moving below the five visible rows scrolls by one; going past 10
                                // wraps to the top.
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
                if (flagA) {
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
                                openSlotActions();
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
                            openSlotActions();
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
                            trySelectSlot();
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
                            trySelectSlot();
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
                            // Tools wrap downward over three rows; up may go to -1.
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
                                // The task popup only holds close and the detail view.
                                appendHistory((byte) 1);
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            // Up may reach -1, which drops focus.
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
                                    // Down wraps over the held tasks.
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
                                // Entry 0 shows a message when Camera.isReady() is true; otherwise
                                // entries 0 and 1 set pendingQuest 2 and ask MainGame for screens
                                // 14 and 15.
                                case 0:
                                    if (Camera.isReady()) {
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
                // Scrolls while the 12-line window still has lines below or above.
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
                    // Touch codes 1001 to 1020 pick a node: the first touch moves the cursor, a
                    // touch on the node already under it enters the map.
                    if (MainGame.identity(GameCanvas.heldKey) >= 1001 && MainGame.identity(GameCanvas.heldKey) <= 1020) {
                        if (findHitIndex() == MainGame.identity(GameCanvas.heldKey) - 1001) {
                            onTouchMap();
                        } else {
                            columnCount = nodePositions[MainGame.identity(GameCanvas.heldKey) - 1001][0];
                            columnWidth = nodePositions[MainGame.identity(GameCanvas.heldKey) - 1001][1];
                        }
                    }

                    switch (MainGame.identity(GameCanvas.keyCode)) {
                        case -4:
                        case '6':
                        case 'h':
                            // Movement speeds up while held and is clamped to the map bounds.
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
                            // Releasing resets the speed to 3.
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
                            // Cancel enters map 0 at (500, 275).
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
                        // Left and right flip between the two craft tabs.
                        tabMode = ++tabMode % 2;
                        selectedIndex = 0;
                        MainGame.playSaveSlot(9, false);
                        break;
                    case -5:
                    case -6:
                    case '5':
                    case 'g':
                        MainGame.playSaveSlot(10, false);
                        // Only unlocked recipes open the detail view; craftItem is recorded either
                        // way.
                        if (isUnlockBitSet(craftItem = (tabMode << 2) + selectedIndex)) {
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
                            // The quantity steps every second frame, then every frame after eight
                            // held frames, between 0 and the cookable maximum.
                            if (frame2 > 0 && (eventTimer % 2 == 0 || eventTimer > 8)) {
                                frame2--;
                            }
                            break;
                        case -4:
                        case 54:
                        case 104:
                            eventTimer++;
                            if (frame2 < maxCookCount(craftItem) && (eventTimer % 2 == 0 || eventTimer > 8)) {
                                frame2++;
                            }
                            break;
                        case 268435455: // 无按键
                            eventTimer = 0;
                            break;
                        default:
                            break;
                    }

                    byte dish = (byte) (1 + craftItem);
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                            requestScene(18);
                            MainGame.playSaveSlot(10, false);
                            break;
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            if (frame2 > 0) {
                                // Adds the dishes first, then removes frame2 × units of each
                                // ingredient; advanced recipes also consume the equipment group.
                                switch (ItemBag.canAdd(dish, frame2)) {
                                    case -1:
                                        ItemBag.add(dish,
                                                frame2);
                                        if (craftItem < 4) {
                                            for (int i = 0; i < 3; i++) {
                                                ItemBag.remove(
                                                        baseTable[craftItem][i],
                                                        frame2
                                                                * baseDivisors[craftItem][i]);
                                            }
                                        } else {
                                            for (int i = 0; i < 3; i++) {
                                                ItemBag.remove(
                                                        advIngredients[craftItem - 4][i],
                                                        frame2 * bonusDivisors[i]);
                                            }
                                            ItemBag.consumeGroup(advIngredients[craftItem - 4][3], frame2 * bonusDivisors[3]);
                                        }
                                        cookDialogShown = true;
                                        MainGame.showDialog(160, 119, 0,
                                                new StringBuffer()
                                                        .append("料理成功，得到")
                                                        .append(frame2)
                                                        .append("个")
                                                        .append(
                                                                Item.names[1 + craftItem])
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
                // Confirm advances the dialog; after the last page, the script resumes or the
                // field returns.
                if (advanceTextPage()) {
                    if (isShopRefresh) {
                        animator.enable();
                        break;
                    }
                    requestScene(1);
                }
                break;

            case 36:
                // The ending waits at least 13 frames before a key frees the sprites and returns.
                if (fadeTicks > 12 && (MainGame.identity(GameCanvas.heldKey)
                        != 268435455)) {
                    MainGame.freeAllSprites();
                    MainGame.requestSceneIndex(2);
                }
                break;

            case 37:
                checkZeroKey();
                break;

            case 42:
                // Board priority: messages, accept confirmation, popup, touch, keys.
                if (flagO || flagN || hasLostItems) {
                    switch (MainGame.identity(GameCanvas.heldKey)) {
                        case -7:
                        case -5:
                        case -6:
                        case '5':
                        case 'g':
                            MainGame.placeholder();
                            break;
                    }
                } else if (flagP) {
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
                            // Tab 0 adds accept (code 2); tab 1 adds complete (code 18) only when
                            // the quest is ready, with the cursor on it.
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
                            // The 5-row window follows the cursor.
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
                        // Left and right cycle the three tabs and reload the list.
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
                updateShop();
                break;

            case 44:
                handleInput();
                break;

            case 34:
                checkConfirmKey();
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
                        // Confirming the night restores full health before the dialog closes.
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

            // Help: up and down scroll, left and right change category and rebuild the text.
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
                        if (currentScene == 60) {
                            MainGame.scrollOffset = 0;
                            MainGame.helpCategory = GameCanvas.wrapIncrement(MainGame.helpCategory,
                                    MainGame.menuNames.length, true);
                            MainGame.buildHelpText();
                        }
                        break;
                    case -3:
                    case 52:
                    case 102:
                        if (currentScene == 60) {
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

        private static void checkZeroKey() {
            // Dismisses when MainGame.keyChar maps the held key to 48 ('0').
            if (MainGame.keyChar(MainGame.identity(GameCanvas.heldKey)) == 48) {
                MainGame.placeholder();
            }
        }

        private static void checkConfirmKey() {
            // Any confirm or cancel key dismisses the current dialog.
            switch (MainGame.identity(GameCanvas.heldKey)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    MainGame.placeholder();
                    break;
                default:
                    break;
            }
        }

        private void updateActionState() {
            // Task log popup: entry 1 opens the detail view, entry 0 closes.
            MainGame.playSaveSlot(9, false);
            selectionActive = false;
            switch (actionIndex) {
                case 0:
                    selectionActive = false;
                    return;
                case 1:
                    requestScene(16);
                    break;
                default:
                    break;
            }
        }

        // Builds the action list for the selected bag item.
        private void prepareActions() {
            // Actions by category: 1, 4, 5 and 13 get a description; 2 and 3 may be used and
            // assigned to a slot; 6 to 11 may be dropped; 12 always may be dropped. Use, drop and
            // assign require quest 5 status 1 (checkSaveFlag).
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex >= 0 && ItemBag.itemIds[selectedIndex] >= 0) {
                byte item = ItemBag.itemIds[selectedIndex];
                resetSelection();
                switch (Item.categoryOf(item)) {
                    case 1:
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        break;
                    case 2:
                    case 3:
                        if (checkSaveFlag()) {
                            appendHistory((byte) 10);
                        }
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        if (checkSaveFlag()) {
                            appendHistory((byte) 11);
                            appendHistory((byte) 12);
                        }
                        break;
                    case 4:
                    case 5:
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        if (checkSaveFlag()) {
                            appendHistory((byte) 11);
                        }
                        break;
                    case 12:
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        appendHistory((byte) 11);
                        break;
                    case 13:
                        if (hasText(item)) {
                            appendHistory((byte) 3);
                        }
                        break;
                    default:
                        break;
                }
                // The cursor starts on the first real action when there is one.
                selectionActive = true;
                actionIndex = 0;
                if (actionList.length > 1) {
                    actionIndex = 1;
                }
            }
            MainGame.playSaveSlot(9, true);
        }

        private static void runActionStep() {
            // Bag popup by code: 3 description, 10 use, 11 drop confirmation, 12 slot picker with
            // the cursor on slot 0.
            selectionActive = false;
            switch (actionList[actionIndex]) {
                case 0:
                    selectionActive = false;
                    return;
                case 3:
                    flagA = true;
                    MainGame.showDialog(160, 100, 0, Item.descriptions[ItemBag.itemIds[selectedIndex]], 1, false, 11);
                    return;
                case 10: {
                    byte item = ItemBag.itemIds[selectedIndex];
                    ((PlayerSprite) player).useItem(item);
                    selectionActive = false;
                    flagA = true;
                    MainGame.showDialog(160, 100, 0, "\u4f7f\u7528\u6210\u529f", 1, false, 16);
                    return;
                }
                case 11:
                    dropConfirm = true;
                    selectionActive = false;
                    MainGame.showDialog(160, 119, 0, "\u662f\u5426@\u4e22\u5f03@\u8be5\u7ec4\u7269\u54c1\uff1f", 2, false, 11);
                    return;
                case 12:
                    itemConfirm = true;
                    MainGame.dialogChoice = 0;
                    MainGame.showDialog(160, 119, 30, null, 0, false, 11);
                    break;
                default:
                    break;
            }
        }

        private static boolean isItemIdRange() {
            // 35 touch codes, one per 5×7 grid cell.
            if (MainGame.identity(GameCanvas.heldKey) >= 1001 && MainGame.identity(GameCanvas.heldKey) <= 1035) {
                return true;
            }
            return false;
        }

        private void useSlot(int slot) {
            // Does nothing while the player is busy, slots are disabled or the slot is empty; a
            // type 1 slot stops when onProbe returns true, a type 2 slot calls onSpawn.
            if (isHeroBusy()) {
                return;
            }
            if (!slotsEnabled) {
                return;
            }
            if (charges[slot] == 0) {
                return;
            }
            nextLevel = slot;
            switch (charges[slot] >> 4) {
                case 1:
                    if (player.onProbe((byte) (charges[slot] & 0xf))) {
                        return;
                    }
                    break;
                case 2:
                    player.onSpawn((byte) (charges[slot] & 0xf));
                    break;
                default:
                    break;
            }
        }

        public static void cycleState() {
            // Turns the player around, then uses two bits of the current node's link mask, chosen
            // by Actor.globalTick, to pick state 21 to 23. Example: mask 9 with tick 1 gives (9 >>
            // 2) & 3 = 2, so state 22.
            player.onBlock(player.heading == 2 ? (byte) 3 : (byte) 2);
            switch (MainGame.mapLinks[MainGame.mapCursor] >> 2 * Actor.globalTick & 3) {
                case 1:
                    player.setState((byte) 21);
                    break;
                case 2:
                    player.setState((byte) 22);
                    break;
                case 3:
                    player.setState((byte) 23);
                    break;
                default:
                    break;
            }
            MainGame.clearLink(Actor.globalTick);
        }

        private static boolean isHeroBusy() {
            // Busy when no player exists, any blocking flag is set, or the state is a locked
            // action state.
            if (player == null) {
                return true;
            }
            if (player.active) {
                return true;
            }
            if (player.visible) {
                return true;
            }
            if (player.invincible) {
                return true;
            }
            switch (player.state) {
                case 3:
                case 5:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    return true;
                default:
                    return false;
            }
        }

        public final void snapshotStats(Actor actor) {
            // Copies the first reported actor's stats for the side panel and shows it from frame
            // 0.
            if (snapshotPending) {
                lastKey = actor.typeId;
                moveStep = actor.health;
                offsetX = Balance.getHitPoints(actor);
                dragOffset = actor.facing;
                dragDir = actor.frameIndex;
                hasAltPanel = true;
                snapshotPending = false;
                animTick = 0;
            }
        }

        private static void preparePanel() {
            // Computed once: just below the top bar.
            if (lastTaskId < 0) {
                lastTaskId = MainGame.fpSprites.getImage(45).getHeight() + 18;
            }
        }

        private static void drawBar(int x, int y) {
            // The prebuilt translucent image is used when it covers barWidth, otherwise the shadow
            // image is tiled 35 pixels high.
            if (bgImage != null && barWidth >= bgImage.getWidth()) {
                GameCanvas.graphics.drawImage(bgImage, x, y, Graphics.LEFT | Graphics.TOP);
                return;
            }
            MainGame.tileImage(MainGame.shadowImage, x, y, barWidth, 35);
        }

        // Draws the gauge image and blacks out the part above value/max with slanted lines.
        private static void drawGauge(Image image, int x, int y, int value, int max, int slope) {
            // inner = width - 5 and filled = value × inner / max. Example: width 45, 30 of 60
            // gives 20 filled and 20 empty; 20 is within the slope, so 20 slanted lines and no
            // baseline.
            int inner = image.getWidth() - 4 - 1;
            int filled = value * inner / max;
            int empty = inner - filled;
            GameCanvas.graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
            GameCanvas.graphics.setColor(0);
            for (int i = 0; i < (empty <= slope ? empty : slope); i++) {
                GameCanvas.graphics.drawLine(x + image.getWidth() - 1 - i, y + 1, x + image.getWidth() - 4 - i,
                        y + image.getHeight() - 2);
            }
            if (empty > slope) {
                GameCanvas.graphics.drawLine(x + image.getWidth() - 4 - slope, y + image.getHeight() - 2,
                        x + 1 + (filled < 0 ? 0 : filled), y + image.getHeight() - 2);
            }
        }

        private void drawHpBar(int x, int y, boolean frame, boolean showMax) {
            // Numbers end at x + 59; with showMax the form is current/max, using cell 10 of the
            // 11-cell digit strip as the slash.
            if (frame) {
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(21), x - 1, y + 5 - 1, Graphics.LEFT | Graphics.TOP);
            }
            drawGauge(MainGame.fpSprites.getImage(20), x, y + 5, player.health, Balance.getHitPoints(player), 34);
            int digit = MainGame.fpSprites.getImage(56).getWidth() / 11;
            if (showMax) {
                int numberX = x + 59 - digitWidth(player.health, true) * digit - digitWidth(Balance.getHitPoints(player), true) * digit - digit;
                drawNumber(MainGame.fpSprites.getImage(56), player.health, numberX, y,
                        digit, 0, false);
                int slashX = numberX + digitWidth(player.health, true) * digit;
                GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(56), slashX, y, digit * 10, 0, digit, 320);
                drawNumber(MainGame.fpSprites.getImage(56), Balance.getHitPoints(player), slashX + digit, y,
                        digit, 0, false);
                return;
            }
            int numberX = x + 59 - digitWidth(player.health, true) * digit;
            drawNumber(MainGame.fpSprites.getImage(56), player.health, numberX, y,
                    digit, 0, false);
        }

        private void drawMpBar(int x, int y, boolean frame, boolean showMax) {
            // Same layout as drawHpBar with the energy values, 3 pixels further left.
            if (frame) {
                GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(67), x - 1, y + 5 - 1, Graphics.LEFT | Graphics.TOP);
            }
            drawGauge(MainGame.fpSprites.getImage(66), x, y + 5, player.energy, Balance.getCooldown(player), 37);
            int digit = MainGame.fpSprites.getImage(56).getWidth() / 11;
            if (showMax) {
                int numberX = x + 59 - 3 - digitWidth(player.energy, true) * digit - digitWidth(Balance.getCooldown(player), true) * digit - digit;
                drawNumber(MainGame.fpSprites.getImage(56), player.energy, numberX, y,
                        digit, 0, false);
                int slashX = numberX + digitWidth(player.energy, true) * digit;
                GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(56), slashX, y, digit * 10, 0, digit, 320);
                drawNumber(MainGame.fpSprites.getImage(56), Balance.getCooldown(player), slashX + digit, y,
                        digit, 0, false);
                return;
            }
            int numberX = x + 54 - 3 - digitWidth(player.energy, true) * digit;
            drawNumber(MainGame.fpSprites.getImage(56), player.energy, numberX, y,
                    digit, 0, false);
        }

        public final void showHint(int id) {
            // Loads the dialog text; if opening fails, textFile keeps its previous value.
            try {
                this.textFile = new TextFile(MainGame.dialogSprites.openStream(id));
                MainGame.dialogSprites.closeStream();
            } catch (Exception e) {
            }

            this.parseTextPage();
        }

        public final void showMessage(int id) {
            // Same as showHint but reads from the saying sheet.
            try {
                this.textFile = new TextFile(MainGame.sayingSprites.openStream(id));
                MainGame.sayingSprites.closeStream();
            } catch (Exception e) {
            }
            parseTextPage();
        }
        private void parseTextPage() {
            paintCount = 0;
            frameCount = 0;
            listWidth = 0;
            currentText = textFile.getLine(frameCount).substring(2);
            buffer = TextFile.wrapText(currentText, 200, 1);
            menuItems = new String[buffer[0]];
            splitTextLines();
            listHeight = Integer.parseInt(textFile.getLine(listWidth).substring(0, 2));
        }

        private void drawTextLines() {
            // Shows two lines per page, 19 pixels apart.
            for (int j = 0; j < 2 && paintCount + j < buffer[0]; ++j) {
                drawRichText(menuItems[paintCount + j], 20, 272 + j * 19, 16777215, 20, (byte) 1);
            }
        }

        private static int indexOfChar(String value) {
            // Index of the marker in charTable, or -1 for ordinary text.
            for (int i = 0; i < charTable.length; ++i) {
                if (value.equals(charTable[i])) {
                    return i;
                }
            }
            return -1;
        }

        private static int countKnownChars(String value) {
            // Number of marker characters; an odd count means a color span is still open.
            int count = 0;
            for (int i = 0; i < value.length(); ++i) {
                if (indexOfChar(value.substring(i, i + 1)) > -1) {
                    ++count;
                }
            }
            return count;
        }

        private static int lastKnownCharIndex(String value) {
            // The last marker in the text, used to close and reopen a split span.
            for (int i = value.length() - 1; i >= 0; --i) {
                if (indexOfChar(value.substring(i, i + 1)) > -1) {
                    return indexOfChar(value.substring(i, i + 1));
                }
            }
            return -1;
        }

        private void splitTextLines() {
            int offset = 0;
            int length = currentText.length();
            for (int i = 0; i < buffer[0]; ++i) {
                if (i == 0) {
                    offset = frameCount;
                } else {
                    offset += buffer[i];
                }
                int high;
                if (i + 1 >= buffer[0]) {
                    high = length;
                } else {
                    high = offset + buffer[i + 1];
                }
                menuItems[i] = currentText.substring(offset, high);
            }
            for (int i2 = 0; i2 < menuItems.length; ++i2) {
                if (countKnownChars(menuItems[i2]) % 2 == 1) {
                    menuItems[i2] = new StringBuffer().append(menuItems[i2])
                            .append(charTable[lastKnownCharIndex(menuItems[i2])])
                            .toString();
                    if (i2 < menuItems.length - 1) {
                        menuItems[i2 + 1] = new StringBuffer()
                                .append(charTable[lastKnownCharIndex(menuItems[i2])])
                                .append(menuItems[i2 + 1])
                                .toString();
                    }
                }
            }
        }

        private boolean advanceTextPage() {
            boolean finished = false;
            switch (MainGame.identity(GameCanvas.heldKey)) {
                case -5:
                case -6:
                case 53:
                case 103:
                    // Confirm moves the character offset past the two lines just shown and
                    // advances two lines; when the line runs out, the next text line loads.
                    // Returns true after the last line.
                    for (int i = 1; i <= 2; ++i) {
                        if (paintCount + i < buffer[0]) {
                            frameCount += buffer[paintCount + i];
                        }
                    }
                    paintCount += 2;
                    if (paintCount >= buffer[0]) {
                        ++listWidth;
                        if (listWidth < textFile.lineCount) {
                            currentText = textFile.getLine(listWidth).substring(2);
                            listHeight = Integer.parseInt(textFile.getLine(listWidth).substring(0, 2));
                            frameCount = 0;
                            buffer = TextFile.wrapText(currentText, 200, 1);
                            paintCount = 0;
                            menuItems = new String[buffer[0]];
                            splitTextLines();
                        } else {
                            finished = true;
                        }
                    }
                    return finished;
            }
            return false;
        }

	// Integer square root of (x << 20), i.e. a fixed-point square root of x.
	public static final long isqrt(long x) {
		// The result has 10 fractional bits. Example: 4 gives 2048, which is 2.0.
		x = x << 20;
		long y = 0, r = 0;
		// Takes 2 input bits per step for 32 steps, building the root one bit at a time with
		// remainder r.
		for (int i = 0; i < 32; i++) {
			y <<= 1;
			r <<= 2;
			r += x >>> 62;
			x <<= 2;
			if ((y << 1) + 1 <= r) {
				r -= (y << 1) + 1;
				y += 1;
			}
		}
		return (int) (y);
	}

        private void drawScrollBackground(boolean flag) {
            // Dialog frame: tiled strip, mirrored corner pieces, tiled bottom, then a bobbing
            // arrow.
            GameCanvas.graphics
                    .setClip(
                            2,
                            320
                                    - MainGame.fpSprites.getImage(75).getHeight()
                                    + 3,
                            238,
                            320);
            for (int j = 0; j < (240 - (
                    MainGame.fpSprites.getImage(75).getWidth() << 1)) / 2 + 1; j++) {
                GameCanvas.graphics.drawImage(
                        MainGame.fpSprites.getImage(77),
                        2 + MainGame.fpSprites.getImage(77).getWidth() * j,
                        320
                                - MainGame.fpSprites.getImage(75).getHeight()
                                + 3, Graphics.LEFT
                        | Graphics.TOP);
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);

            MainGame.fpSprites.getImage(75);

            GameCanvas.graphics.drawImage(MainGame.fpSprites.image, 0,
                    320, Graphics.BOTTOM | Graphics.LEFT);
            GameCanvas.drawSpriteMirrored(MainGame.fpSprites.image,
                    240,
                    320,
                    Graphics.BOTTOM | Graphics.RIGHT);

            GameCanvas.graphics
                    .setClip(
                            0,
                            320
                                    - MainGame.fpSprites.image.getHeight(),
                            240
                                    - MainGame.fpSprites.image.getWidth(),
                            320);

            for (int j = 0; j < (240 - (
                    MainGame.fpSprites.image.getWidth() << 1)) / 2 + 1; j++) {
                GameCanvas.graphics.drawImage(
                        MainGame.fpSprites.getImage(76),
                        MainGame.fpSprites.getImage(75).getWidth()
                                + MainGame.fpSprites.getImage(76).getWidth() * j,
                        320, Graphics.BOTTOM
                        | Graphics.LEFT);
            }
            GameCanvas.graphics
                    .setClip(0, 0, 240, 320);

            // The arrow moves one pixel every three frames.
            GameCanvas.drawSprite(MainGame.fpSprites.getImage(96),
                    1, 313 + (animFrame2
                    / 3 % 2),
                    Graphics.LEFT | Graphics.TOP, 5);
            animFrame2++;
        }

        public static boolean checkAutoTrigger() {
            boolean savePoint = false;
            // While overnight and the last map node has state 2, six qualifying calls latch
            // isSaving. update and render both call this, so the count advances twice per frame.
            if (!GameScreen.isSaving && GameScreen.active && MainGame.mapState[(MainGame.mapSize - 1)] == 2 && !GameScreen.isShopRefresh && !GameScreen.hurtFlag) {
                GameScreen.blinkCount += 1;
                if (GameScreen.blinkCount > 5) {
                    GameScreen.blinkCount = 0;
                    GameScreen.isSaving = true;
                }
            }
            if (GameScreen.active && MainGame.mapState[(MainGame.mapSize - 1)] == 2) {
                if (GameScreen.isSaving) {
                    savePoint = true;
                }
            }
            return savePoint;
        }

        private static boolean hasGem(int i) {
            // A skill slot with a positive use count.
            if (!(GameScreen.charges[i] >> 4 == 2)) {
                return false;
            }
            if (!(ItemData.itemUseCounts[GameScreen.charges[i] & 0xf] > 0)) {
                return false;
            }
            return true;
        }

        private static int gemPercent(int h) {
            if (!hasGem(h)) {
                return 0;
            } else {
                // Share of uses over sell price × 8, in percent. Example: 20 uses with price 5
                // gives 2000 / 40 = 50.
                return ItemData.itemUseCounts[GameScreen.charges[h] & 0xf] * 100 / (ItemData.itemSellPrices[GameScreen.charges[h] & 0xf] << 3);
            }
        }

        private static int gemBarX(int h) {
            if (gemPercent(h) > 0) {
                loadBarImages();
                // Lower edge of the dimmed part: bar top plus height × percent / 100.
                return 192 + 100 + focusIndex2 * gemPercent(h) / 100;
            }
            return 0;
        }

        private static void loadBarImages() {
            // Reads sprite 61's size the first time.
            if (gemWidth < 0 || focusIndex2 < 0) {
                gemWidth = MainGame.fpSprites.getImage(61).getWidth();
                focusIndex2 = MainGame.fpSprites.getImage(61).getHeight();
            }

        }

        private void drawSlots(boolean flag) {
            // flag true draws the HUD bar at y 292; false draws the picker at y 147 with the
            // spinner on MainGame.dialogChoice.
            if (slotsVisible) {
                loadBarImages();
                int i;
                for (i = 0; i < 6; i++) {
                    GameCanvas.graphics.drawImage(
                            MainGame.fpSprites.getImage(61),
                            42 + i * 26,
                            !flag ? 147
                                    : 192 + 100, Graphics.LEFT
                            | Graphics.TOP);

                    if (flag) {
                        if (hasGem(i)) {
                            // A charging skill dims the top part of its slot, in proportion to
                            // gemPercent.
                            GameCanvas.graphics
                                    .setClip(
                                            42 + i * 26,
                                            192 + 100,
                                            gemWidth,
                                            gemBarX(i) - (192 + 100));
                            GameCanvas.graphics.drawImage(
                                    MainGame.fpSprites.getFrame(
                                            61,
                                            (byte) 127),
                                    42 + i * 26,
                                    !flag ? 147
                                            : 192 + 100, Graphics.LEFT
                                    | Graphics.TOP);
                            GameCanvas.graphics.setClip(0, 0, 240, 320);
                        }
                    }

                    if (!flag) {
                        if (i == MainGame.dialogChoice) {
                            GameScreen.drawSpinner(42 + gemWidth / 2 + i * 26,
                                    147 + focusIndex2 / 2 + 1);
                        }
                    }

                    if (GameScreen.charges[i] != 0) {
                        switch (GameScreen.charges[i] >> 4) {
                            case 1:
                                GameCanvas.graphics.drawImage(
                                        MainGame.iconSprites.getImage(37 + (GameScreen.charges[i] & 0xf)),
                                        42 + gemWidth / 2 + i * 26,
                                        (!flag ? 147 : 192 + 100) - 2 + focusIndex2, Graphics.HCENTER
                                        | Graphics.BOTTOM);
                                drawNumber(
                                        MainGame.fpSprites.getImage(54),
                                        ItemBag.getCount((byte) (GameScreen.charges[i] & 0xf)),
                                        40 + gemWidth - digitWidth(
                                                ItemBag.getCount((byte) (GameScreen.charges[i] & 0xf)), true)
                                                * (MainGame.fpSprites.getImage(54).getWidth() / 10)
                                                + i * 26,
                                        (!flag ? 147 : 192 + 100) - 1 - MainGame.fpSprites.getImage(54).getHeight() + focusIndex2,
                                        MainGame.fpSprites.getImage(54).getWidth() / 10,
                                        0,
                                        false);

                                break;
                            case 2:
                                GameCanvas.graphics.drawImage(MainGame.iconSprites.getImage(46 + (GameScreen.charges[i] & 0xf)),
                                        42 + (gemWidth) / 2 + i * 26,
                                        !flag ? 147 + focusIndex2 - 2
                                                : 192 + 100 + focusIndex2 - 2, Graphics.HCENTER
                                        | Graphics.BOTTOM);
                                if (flag) {
                                    if (hasGem(i)) {
                                        GameCanvas.graphics.setClip(42 + i * 26, 192 + 100,
                                                gemWidth, gemBarX(i) - (192 + 100));
                                        GameCanvas.graphics.drawImage(
                                                MainGame.iconSprites.getFrame(
                                                        46 + (GameScreen.charges[i] & 0xf),
                                                        (byte) 127),
                                                42 + (gemWidth) / 2 + i * 26,
                                                !flag ? 147 + focusIndex2 - 2
                                                        : 192 + 100 + focusIndex2 - 2, Graphics.HCENTER
                                                | Graphics.BOTTOM);
                                        GameCanvas.graphics.setClip(0, 0, 240, 320);
                                    }
                                }
                                break;
                            default:
                                break;

                        }
                    }
                    // Slot number label: cell i of sprite 0.
                    GameCanvas.drawImageClipped(MainGame.fpSprites.getFrame(0, hasGem(i) && flag ? (byte) 127 : (byte) -1),
                            44 + i * 26,
                            !flag ? 147 + 1 + 1
                                    : 192 + 100 + 2, i
                            * 7, 0, 7,
                            7);

                    if (flag) {
                        if (cooldowns[i] < 6) {
                            int bgImageId = cooldowns[i];
                            // Recharge overlay index: cooldowns 0 to 2 use themselves, 3 uses 2, 4
                            // uses 1, 5 uses 0.
                            switch (cooldowns[i]) {
                                case 3:
                                    bgImageId = 2;
                                    break;
                                case 5:
                                    bgImageId = 0;
                                    break;
                                case 4:
                                    bgImageId = 1;
                                    break;
                            }
                            if (bgImages != null) {
                                GameCanvas.graphics.drawImage(bgImages[bgImageId],
                                        42 + i * 26,
                                        192 + 100, Graphics.LEFT
                                        | Graphics.TOP);
                            }
                        }
                    }
                }

            }
        }

        // Slot value: type in the high nibble, item id in the low nibble; clears any other slot holding it.
        public static void setSlotGem(int SlotId, byte type, int count) {
            // Example: type 2, id 3 stores 0x23; any other slot already holding 0x23 is cleared
            // first.
            for (int i = 0; i < charges.length; i++) {
                if (charges[i] >> 4 == type && (charges[i] & 0xf) == count) {
                    charges[i] = 0;
                }
            }
            charges[SlotId] = 0;
            charges[SlotId] = (byte) (count | type << 4);
        }

        // 碰撞检查
        public static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
            // Rectangles that only touch along an edge still count as overlapping.
            if (ax + aw < bx || bx + bw < ax || ay + ah < by || by + bh < ay) {
                return false;
            }
            return true;
        }

        // 几率判定
        public static boolean rollChance(int probability) {
            // True when the roll from randomInRange(0, 99) is below probability; with that range
            // inclusive, 30 passes 30 of 100 values.
            int roll = GameCanvas.randomInRange(0, 99);
            if (roll < probability) {
                return true;
            }
            return false;
        }

        public final void tickSubMenu() {
            // Runs one script step per frame while a script is active.
            if (isShopRefresh) {
                animator.step();
            }
        }

        public final void openSubMenu(int listType) {
            // Create a new ScriptLoader if not already created
            if (animator == null) {
                animator = new ScriptLoader(this);
            }
            // Loads script 0 into the runner.
            animator.load(0);
        }

        public final void closeSubMenu() {
            // Ends the script; if track 3 was set to 1 by startScript, the field is requested.
            isShopRefresh = false;
            if (animator != null) {
                animator.disable();
            }
            if (MainGame.getTrack(3) == 1) {
                requestScene(1);
            }
        }

        public final void pauseSubMenu() {
            // Pauses the script without ending it.
            animator.disable();
        }

        public final void resumeSubMenu() {
            // Resumes a paused script.
            animator.enable();
        }

        public final void startScript(int step, boolean flag) {
            // The step is kept for fade actions; flag runs one step immediately.
            listOffset = step;
            MainGame.setTrack(3, 1);
            animator.jumpTo(step);
            animator.enable();
            isShopRefresh = true;
            if (flag) {
                animator.step();
            }
        }

        // Disposes every actor of the given group, then moves the remaining actors to the front.
        public static void removeGroup(byte group) {
            // Each gap pulls the next non-null entry, so order is kept and heroCount shrinks per
            // removal.
            if (panels != null) {
                for (int i = 0; i < panels.length; i++) {
                    if (panels[i] != null && panels[i].stage == group) {
                        panels[i].releaseResources();
                        panels[i] = null;
                        heroCount--;
                    }
                }
                for (int i = 0; i < panels.length; i++) {
                    if (panels[i] == null) {
                        for (int j = i + 1; j < panels.length; j++) {
                            if (i != j && panels[j] != null) {
                                panels[i] = panels[j];
                                panels[j] = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

        public static void setPieceImage(int index, int color, int level) {
            // Indexes past the three slots are ignored; each tile is a 30×30 one-color gradient at
            // the given level.
            if (index >= pieceImages.length) {
                return;
            }
            pieceImages[index] = ImageTools.createGradientImage(30, 30, color, color, level, true);
        }

        protected static void drawTiledPiece(int pieceID, int x, int y, int drawWidth, int drawHeight) {
            if (pieceID >= pieceImages.length) {
                return;
            }
            if (pieceImages[pieceID] == null) {
                // A missing tile only builds a string, and nothing is drawn.
                new StringBuffer().append("\u534a\u900f\u660e\u56fe\u7247")
                        .append(pieceID).append("=null").toString();
            } else {
                // Set the clip rect to limit drawing
                GameCanvas.graphics.setClip(x, y, drawWidth, drawHeight);
                // Calculate how many whole tiles fit horizontally
                int tilesX = drawWidth / pieceImages[pieceID].getWidth();
                // If the tiles don't exactly fill the width, add one more for coverage
                if (tilesX * pieceImages[pieceID].getWidth() < drawWidth) {
                    ++tilesX;
                }
                // Calculate how many whole tiles fit vertically
                int tilesY = drawHeight / pieceImages[pieceID].getHeight();
                // If not enough, add one more
                if (tilesY * pieceImages[pieceID].getHeight() < drawHeight) {
                    ++tilesY;
                }
                // Loops run one past the counts; the clip hides the spare tiles.
                for (int i = 0; i <= tilesX; ++i) {
                    for (int j = 0; j <= tilesY; ++j) {
                        GameCanvas.graphics.drawImage(
                                pieceImages[pieceID],
                                x + pieceImages[pieceID].getWidth() * i,
                                y + pieceImages[pieceID].getHeight() * j,
                                20);
                    }
                }
                // Reset canvas clip to full screen
                GameCanvas.graphics.setClip(0, 0, 240, 320);
            }
        }

	public static int indexOfType(byte typeId) {
		// Only stage 3 actors match; -1 when none does.
		for (int i = 0; i < heroCount; i++) {
			if (panels[i].stage == 3 && panels[i].typeId == typeId) {
				return i;
			}
		}
		return -1;
	}
	private static void drawListRow(int y, int count) {
		
		// Top bar: shadow, mirrored end pieces and, unless count is negative, a 13-pixel label row
		// from sprite 44.
		MainGame.tileImage(MainGame.shadowImage, 0, y, 240, MainGame.fpSprites.getImage(45).getHeight());
		GameCanvas.graphics.drawImage(MainGame.fpSprites.getImage(45), 0, y, 20);
		
		GameCanvas.drawSpriteMirrored(MainGame.fpSprites.getImage(45), 240, y, 24);
		if (count >= 0) {
			
			GameCanvas.drawImageClipped(MainGame.fpSprites.getImage(44), (240 - MainGame.fpSprites.getImage(44).getWidth()) / 2, y, 1, 13 * count, 240, 13);
			
		}
		
	}
	
	private static void drawRoundButton(int map, int x, int y, int pixelX, int height, int rectY, int color) {
		// Popup body: tile 1 60 pixels wide with a rounded outline.
		drawTiledPiece(1, x, y, 240 / 4, height);
		GameCanvas.graphics.setColor(color);
		GameCanvas.graphics.drawRoundRect(x, y, 240/4 - 1, height, 5, 5);
	}
	
	private static void setUnlocked(int index) {
		// Bit index is recipe 0 to 7; the mask is saved per slot.
		unlockedRecipes = unlockedRecipes | (1 << index);
	}
	public static boolean isUnlockBitSet(int index) {
		// Indexes outside 0 to 7 are never unlocked.
		if (index < 8 && index >= 0) {
			if ((unlockedRecipes >> index & 1) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public static boolean isSkillReached(byte skill) {
		// Recipe items 10/14, 11/15 and 12/16 need map nodes 3, 6 and 9; items 9 and 13 never do.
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
		// Ranks 2, 3 and 4 need map nodes 3, 6 and 9; rank 1 never passes.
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
		// Track 6 is the unlocked-node bit mask, track 7 the count; node 0 starts unlocked.
		MainGame.setTrack(6, 0);
		MainGame.setTrack(7, 0);
		setFlag((byte) 0);
	}
	private static void setFlag(byte flag) {
		// Sets the node's bit and adds one to the count.
		MainGame.setTrack(6, MainGame.getTrack(6) | (1 << flag));
		MainGame.setTrack(7, MainGame.getTrack(7) + 1);
	}
	public static boolean isFlagSet(byte flag) {
		// Tests bit flag of track 6.
		if ((MainGame.getTrack(6) >> flag & 1) > 0) {
			return true;
		}
		return false;
	}

	private static int minValue(int[] values) {
		// Returns -1 for null or arrays of length 1 or less; otherwise the minimum.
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

	public static int maxCookCount(int index) {
		// Most dishes cookable: the smallest ingredient count divided by its units. Example:
		// counts 5, 3, 8 give 3.
		if (index < 4) {
			colorStops[3] = 999;
			colorStops[0] = ItemBag.getCount(baseTable[index][0]) / baseDivisors[index][0];
			colorStops[1] = ItemBag.getCount(baseTable[index][1]) / baseDivisors[index][1];
			colorStops[2] = ItemBag.getCount(baseTable[index][2]) / baseDivisors[index][2];
		} else {
			index = index - 4;
			colorStops[0] = ItemBag.getCount(advIngredients[index][0]) / bonusDivisors[0];
			colorStops[1] = ItemBag.getCount(advIngredients[index][1]) / bonusDivisors[1];
			colorStops[2] = ItemBag.getCount(advIngredients[index][2]) / bonusDivisors[2];
			colorStops[3] = ItemBag.getGroupTotal(advIngredients[index][3]) / bonusDivisors[3];
		}
		return lastTick = minValue(colorStops);
	}

	// Keeps only a pending kind-1 effect, moved to the first slot, and clears the rest.
	public static void compactEvents() {
		boolean kept = false;
		// The scan stops at the first empty slot.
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
		// Appends at effectCount; the array holds 30.
		slots[effectCount] = new Effect(posX, posY, kind, count, state);
		effectCount++;
	}

	public static void removeEvent(int serial) {
		// Finds by serial and shifts later effects down; unknown serials do nothing.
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
		// Appends one message part: kind 2 gold, 1 a bag problem, 3 and 5 item progress for a
		// matching quest, 4 kill progress, 5 with no match a gather result, 6 a failure.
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
			// Slot 0 is the commission, so it uses operationText and commission requirements.
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|" + "#"
							+ Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ TechTree.getRequireValue((byte) 2, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|"
							+ "#" + Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ TechTree.getRequireValue((byte) 2, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], false) + "|");
				}
			}
			break;
		case 4:
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|" + "@"
							+ (TechTree.findKindSlot((byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], true) >= 0
									? MonsterTable.monsterNames[index]
									: "怪物")
							+ "@：" + TechTree.getProgress((byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], true) + "/"
							+ TechTree.getRequireValue((byte) 3, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|" + "@"
							+ (TechTree.findKindSlot((byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], false) >= 0
									? MonsterTable.monsterNames[index]
									: "怪物")
							+ "@：" + TechTree.getProgress((byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], false) + "/"
							+ TechTree.getRequireValue((byte) 3, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], false) + "|");
				}
			}
			break;
		case 5:
			if (findTierIndex(kind, (byte) index) >= 0) {
				if (findTierIndex(kind, (byte) index) > 0) {
					messageText = messageText + ("“#"
							+ MainGame.storyText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|" + "#"
							+ Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ TechTree.getRequireValue((byte) 2, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], true) + "|");
				} else {
					messageText = messageText + ("“#"
							+ MainGame.operationText.getLine(4 * TechTree.slots[findTierIndex(kind, (byte) index)]) + "#”|"
							+ "#" + Item.names[index] + "#：" + ItemBag.getCount((byte) index) + "/"
							+ TechTree.getRequireValue((byte) 2, (byte) index, TechTree.slots[findTierIndex(kind, (byte) index)], false) + "|");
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
		// Returns the first held slot whose quest can use this item (3, 5) or monster (4), or -1.
		switch (kind) {
		case 3:
		case 5:
			for (int i = 0; i < TechTree.slots.length; i++) {
				if (TechTree.canAdvanceLevel(id, TechTree.slots[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		case 4:
			for (int i = 0; i < TechTree.slots.length; i++) {
				if (TechTree.canAdvance(id, TechTree.slots[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		}
		return -1;
	}

	public static void showLevelUp() {
		// Skipped while a script runs. Compares (facing - 1) / 2 with (facing - 2) / 2 and, when
		// they differ, names the newly unlocked skill. Example: facing 5 gives 2 and 1, so skill 2
		// is named.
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
		// Needs a non-empty messageText; the trailing '|' is removed and isHighlighted picks a
		// one-button dialog.
		messageText.length();
		hurtFlag = true;
		if (messageText.substring(messageText.length() - 1).equals("|")) {
			messageText = messageText.substring(0, messageText.length() - 1);
		}
		MainGame.showDialog(70, 119, 0, messageText, isHighlighted ? 1 : 0, !isHighlighted, -1);
		isHighlighted = false;
	}

	public static void clearMessage() {
		// Starts an empty message for appendMessage.
		messageText = "";
	}

	public final void loseItem(byte type) {
		// Script command: shows the result in dialog scene 34 and pauses the script until it is
		// dismissed.
		ItemBag.remove(type, 1);
		MainGame.showDialog(160, 119, 0, "失去#" + Item.names[type] + "#", 1, false, 11);
		requestScene(34);
		animator.disable();
	}

	public final void gainItem(byte type) {
		// Script command: same flow as loseItem, but adds one item.
		ItemBag.add(type, 1);
		MainGame.showDialog(160, 119, 0, "得到：|#" + Item.names[type] + "#", 1, false, 11);
		requestScene(34);
		animator.disable();
	}

	public final void acceptCommission(byte id) {
		// Adds a commission, shows a dialog and pauses the script.
		TechTree.addSlot(id, false);
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0,
				"接受#" + MainGame.operationText.getLine(4 * id) + "#任务", 1,
				false, 11);
		requestScene(34);
		animator.disable();
	}

	public final void acceptQuest(byte id) {
		// Adds a story quest, shows a dialog and pauses the script.
		TechTree.addSlot(id, true);
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "接受#" + MainGame.storyText.getLine(4 * id)
				+ "#任务", 1, false, 11);
		requestScene(34);
		animator.disable();
	}

	public static void removeNpc(byte type) {
		// Removes every stage 3 actor of this type and compacts the list like removeGroup.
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

	public final void finishCommission() {
		// Reward dialog for the commission in slot 0.
		confirmed = true;
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "完成#" + MainGame.operationText.getLine(4 * TechTree.slots[0])
				+ "#|获得经验：#" + Balance.getWeight(TechTree.slots[0], false) + "#" + "|获得金币：#"
				+ Balance.getScale(TechTree.slots[0], false) + "#", 1, false, 16);
		requestScene(34);
		animator.disable();
	}

	public final void finishQuest(byte level) {
		// Records the level and shows its rewards.
		hoverIndex = level;
		MainGame.loadIntroText();
		MainGame.showDialog(160, 119, 0, "完成#"
				+ MainGame.storyText.getLine(4 * level)
				+ "#|获得经验：#" + Balance.getWeight(level, true) + "#" + "|获得金币：#"
				+ Balance.getScale(level, true) + "#", 1, false, 16);
		requestScene(34);
		animator.disable();
	}

	public static void setSlotValue(byte type, byte value) {
		// Forwards to the NPC of this type if present.
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].onBlock((byte) value);
		}
	}

	public static void setSlotKey(byte type, int value) {
		// Forwards onKey to the NPC of this type if present.
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].onKey(value);
		}
	}

	public static void setSlotState(byte type, byte value) {
		// Sets the state of the NPC of this type if present.
		if (indexOfType(type) > -1) {
			panels[indexOfType(type)].setState(value);
		}
	}

	public final void gainItemCount(byte type, int count) {
		// Adds count items, shows a dialog and pauses the script.
		ItemBag.add(type, count);
		MainGame.showDialog(160, 119, 0, "得到：|#" + Item.names[type] + "#X" + count, 1, false, 11);
		requestScene(34);
		animator.disable();

	}
	
	public static void setItemFlag(byte type, boolean flag) {
		// Sets animating on the NPC of this type if present.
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
		// Enters map 1 at (141, 240) in cutscene mode and clears all four exits.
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
		// Sets TileMap.scriptRunning and pauses the script.
		TileMap.scriptRunning = true;
		animator.disable();
	}

	public final void addToolItem(byte type) {
		// Puts the companion into the given state and pauses the script.
		bottomPanel.setState(type);
		animator.disable();
	}

	public static void openDialog() {
		busy = true;
	}
	
	public static void openMenu() {
		active3 = true;
	}

	public static void resetProgress() {
		// Puts skill 0 in slot 0, enables the slot bar and empties every recharge counter, which
		// then fill to 6 over six frames.
		setSlotGem(0, (byte) 2, 0);
		slotsEnabled = slotsVisible = true;
		for (int i = 0; i < cooldowns.length; i++) {
			cooldowns[i] = 0;
		}
		bottomPanel.onSpawn((byte) 0);
	}

	public final void resetLists() {
		// Starts the fade transition; at full black the action picked by listOffset runs.
		flagO2 = true;
		flagN2 = true;
		counterP = 0;
		setPieceImage(2, 0, 90);
		setPieceImage(1, 0, 70);
		setPieceImage(0, 0, 40);
		animator.disable();
	}
	
	public static void upgradeTypeTwo(byte type) {
		// Applies to every non-passive stage 2 actor.
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isPassive(panels[i]) && panels[i].stage == 2) {
					panels[i].onBlock(type);
				}
			}
		}
	}
	public static void activateTypeTwo(byte type) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isPassive(panels[i]) && panels[i].stage == 2) {
					panels[i].setState(type);
				}
			}
		}
	}
	public static void applyTypeTwoValue(int value) {
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null && !PlayerSprite.isPassive(panels[i]) && panels[i].stage == 2) {
					panels[i].onKey(value);
				}
			}
		}
	}

	public final void unlockFeature(byte kind) {
		// Sets one of the eight unlock flags, shows a dialog and pauses the script.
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
		animator.disable();
	}

	public final void giveRewardItem(byte type) {

		// Gives the tool at level 1 with full durability (8).
		setLevel(type, (byte) 1);
		MainGame.showDialog(160, 119, 0, "获赠#" + "铁铜银金".substring(levels[type] - 1, levels[type]) + labels[type] + "#", 1, false, 11);
		requestScene(34);
		animator.disable();
	}

	public static void ensureFirstGiver() {
		// Spawns NPC type 7 at (454, 260) only if it is missing.
		if (indexOfType((byte) 7) < 0) {
			MainGame.spawnPickup((byte) 7, (byte) 2, 454, 260);
		}
	}

	public final void unlockRecipe(int index) {
		// Sets recipe bit index; the dish is item index + 1.
		setUnlocked(index);
		MainGame.showDialog(160, 119, 0, "#" + Item.names[index + 1] + "#料理已解锁", 1,
				false, 16);
		requestScene(34);
		animator.disable();
	}

	public static void startTimer() {
		startTime = System.currentTimeMillis();
	}

	public static void stopTimer() {
		// Records the end time for computeElapsed.
		endTime = System.currentTimeMillis();
	}

	public static void computeElapsed() {
		// Example: 3,725,000 ms gives 1 hour, 2 minutes, 5 seconds.
		elapsed = endTime - startTime;
		elapsedParts[0] = (int) (elapsed / 1000 / 60 / 60);
		elapsedParts[1] = (int) (elapsed / 1000 / 60 % 60);
		elapsedParts[2] = (int) (elapsed / 1000 % 60);
	}

	public static void adjustStartTime() {
		// Backdates the start by the saved total.
		startTime -= lastFrameMs;
	}

	public static void loadSavedTime() {
		savedParts[0] = GameCanvas.readPackedInt(37748, saveSlot);
		savedParts[1] = GameCanvas.readPackedInt(37940, saveSlot);
		savedParts[2] = GameCanvas.readPackedInt(38132, saveSlot);
		// Example: parts 1, 2, 5 give 3,725,000 ms.
		lastFrameMs = (savedParts[0] * 60 * 60 + savedParts[1] * 60 + savedParts[2]) * 1000;
	}

	public static void addTimeOffset(long delta) {
		// Moves the start time by delta, which changes the next elapsed result by the opposite
		// amount.
		startTime += delta;
	}
}
