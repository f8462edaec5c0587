package app.game.ui;

import app.image.ImageTools;
import app.support.GameCanvas;
import app.support.TextFile;
import app.game.Actor;
import app.game.Balance;
import app.game.Item;
import app.game.ItemBag;
import app.game.ItemData;
import app.game.PlayerSprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import script.ScriptLoader;

public final class GameScreen {

	public static int gameMode;

	public static Actor player;

	public static Actor[] actors = new Actor[30];

	public static int actorCount;

        private static Image bgImage;

	public static int selectedIndex;

	private static boolean flagShown;

	private static Actor focusActor;

	public static int offsetX2;

	public static int offsetY;

        public static int frame2;

	public boolean snapshotPending = true;

	private int snapshotTimer;

	private boolean snapshotShown;

	private byte savedLevel;

	private int savedHp;

	private int savedMaxHp;

	private int savedExp;

	private byte savedRank;

        private ScriptLoader animator;

	private int listWidth;

	private int listHeight;

	private int paintCount = 0;

	private int frameCount = 0;

	private byte[] buffer = null;

	private String currentText = null;

	private TextFile textFile;

        public static boolean confirmed;

        public static boolean debugMode;

	public static boolean isBlinking;

	public static boolean menuOpen;

	public static boolean slotsEnabled;

        private static boolean slotsVisible;

	public static boolean isSaving;

	public static boolean active;

	public static boolean hurtFlag;

	public static int[] cooldowns = new int[] { 6, 6, 6, 6, 6, 6 };
	public static byte[] charges = new byte[6];

        private static Image[] bgImages = null;

        private static int gemWidth = -1;
        private static int focusIndex2 = -1;

	public static int lastSlot;

	public static boolean dropConfirm;

	public static int pageIndex;

	public static boolean hintShown;

	private static byte[] actionList;

	public static boolean amountInput;

        public static boolean messageShown;

	private static int actionIndex;

	public static boolean selectionActive;

	private static int panelHeight;

	private static int barWidth;

        public static int blinkCount;

        public static boolean isShopRefresh;

        private int listOffset;

        private int animFrame2;

        private String[] menuItems = new String[0];

        private static String[] charTable;

        private static Image[] pieceImages;

        private static void checkZeroKey() {
            if (InputCanvas.keyChar(InputCanvas.identity(GameCanvas.heldKey)) == 48) {
                InputCanvas.closeMessage();
            }
        }

        private static void checkConfirmKey() {
            switch (InputCanvas.identity(GameCanvas.heldKey)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    InputCanvas.closeMessage();
                    break;
                default:
                    break;
            }
        }

        private void confirmActionMenu() {
            InputCanvas.setFlag(9, false);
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
        private void openItemMenu() {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex >= 0 && ItemBag.items[selectedIndex] >= 0) {
                byte item = ItemBag.items[selectedIndex];
                resetSceneState();
                switch (Item.getType(item)) {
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
                selectionActive = true;
                actionIndex = 0;
                if (actionList.length > 1) {
                    actionIndex = 1;
                }
            }
            InputCanvas.setFlag(9, true);
        }

        private static void runItemAction() {
            selectionActive = false;
            switch (actionList[actionIndex]) {
                case 0:
                    selectionActive = false;
                    return;
                case 3:
                    messageShown = true;
                    InputCanvas.showMessage(160, 100, 0, Item.descriptions[ItemBag.items[selectedIndex]], 1, false, 11);
                    return;
                case 10: {
                    byte item = ItemBag.items[selectedIndex];
                    ((PlayerSprite) player).consumeItem(item);
                    selectionActive = false;
                    messageShown = true;
                    InputCanvas.showMessage(160, 100, 0, "\u4f7f\u7528\u6210\u529f", 1, false, 16);
                    return;
                }
                case 11:
                    dropConfirm = true;
                    selectionActive = false;
                    InputCanvas.showMessage(160, 119, 0, "\u662f\u5426@\u4e22\u5f03@\u8be5\u7ec4\u7269\u54c1\uff1f", 2, false, 11);
                    return;
                case 12:
                    amountInput = true;
                    InputCanvas.dialogChoice = 0;
                    InputCanvas.showMessage(160, 119, 30, null, 0, false, 11);
                    break;
                default:
                    break;
            }
        }

        private static boolean isCommandKey() {
            if (InputCanvas.identity(GameCanvas.heldKey) >= 1001 && InputCanvas.identity(GameCanvas.heldKey) <= 1035) {
                return true;
            }
            return false;
        }

        private void useSlot(int slot) {
            if (isPlayerBusy()) {
                return;
            }
            if (!slotsEnabled) {
                return;
            }
            if (charges[slot] == 0) {
                return;
            }
            lastSlot = slot;
            switch (charges[slot] >> 4) {
                case 1:
                    if (player.tryUseItem((byte) (charges[slot] & 0xf))) {
                        return;
                    }
                    break;
                case 2:
                    player.useGem((byte) (charges[slot] & 0xf));
                    break;
                default:
                    break;
            }
        }

        public static void turnAtExit() {
            player.setFacing(player.facing == 2 ? (byte) 3 : (byte) 2);
            switch (InputCanvas.linkFlags[InputCanvas.mapCursor] >> 2 * Actor.exitDir & 3) {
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
            InputCanvas.clearLink(Actor.exitDir);
        }

        private static boolean isPlayerBusy() {
            if (player == null) {
                return true;
            }
            if (player.dying) {
                return true;
            }
            if (player.frozen) {
                return true;
            }
            if (player.hurt) {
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
            if (snapshotPending) {
                savedLevel = actor.level;
                savedHp = actor.hp;
                savedMaxHp = Balance.maxHp(actor);
                savedExp = actor.exp;
                savedRank = actor.rank;
                snapshotShown = true;
                snapshotPending = false;
                snapshotTimer = 0;
            }
        }

        private static void initPanelHeight() {
            if (panelHeight < 0) {
                panelHeight = InputCanvas.fpSprites.getImage(45).getHeight() + 18;
            }
        }

        private static void drawBackground(int x, int y) {
            if (bgImage != null && barWidth >= bgImage.getWidth()) {
                GameCanvas.graphics.drawImage(bgImage, x, y, Graphics.LEFT | Graphics.TOP);
                return;
            }
            InputCanvas.drawPanel(InputCanvas.panelImage, x, y, barWidth, 35);
        }

        // Draws the gauge image and blacks out the part above value/max with slanted lines.
        private static void drawGauge(Image image, int x, int y, int value, int max, int slope) {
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
            if (frame) {
                GameCanvas.graphics.drawImage(InputCanvas.fpSprites.getImage(21), x - 1, y + 5 - 1, Graphics.LEFT | Graphics.TOP);
            }
            drawGauge(InputCanvas.fpSprites.getImage(20), x, y + 5, player.hp, Balance.maxHp(player), 34);
            int digit = InputCanvas.fpSprites.getImage(56).getWidth() / 11;
            if (showMax) {
                int numberX = x + 59 - digitWidth(player.hp, true) * digit - digitWidth(Balance.maxHp(player), true) * digit - digit;
                drawNumber(InputCanvas.fpSprites.getImage(56), player.hp, numberX, y,
                        InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
                int slashX = numberX + digitWidth(player.hp, true) * digit;
                GameCanvas.drawImageClipped(InputCanvas.fpSprites.getImage(56), slashX, y, digit * 10, 0, digit, 320);
                drawNumber(InputCanvas.fpSprites.getImage(56), Balance.maxHp(player), slashX + digit, y,
                        InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
                return;
            }
            int numberX = x + 59 - digitWidth(player.hp, true) * digit;
            drawNumber(InputCanvas.fpSprites.getImage(56), player.hp, numberX, y,
                    InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
        }

        private void drawMpBar(int x, int y, boolean frame, boolean showMax) {
            if (frame) {
                GameCanvas.graphics.drawImage(InputCanvas.fpSprites.getImage(67), x - 1, y + 5 - 1, Graphics.LEFT | Graphics.TOP);
            }
            drawGauge(InputCanvas.fpSprites.getImage(66), x, y + 5, player.mp, Balance.maxMp(player), 37);
            int digit = InputCanvas.fpSprites.getImage(56).getWidth() / 11;
            if (showMax) {
                int numberX = x + 59 - 3 - digitWidth(player.mp, true) * digit - digitWidth(Balance.maxMp(player), true) * digit - digit;
                drawNumber(InputCanvas.fpSprites.getImage(56), player.mp, numberX, y,
                        InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
                int slashX = numberX + digitWidth(player.mp, true) * digit;
                GameCanvas.drawImageClipped(InputCanvas.fpSprites.getImage(56), slashX, y, digit * 10, 0, digit, 320);
                drawNumber(InputCanvas.fpSprites.getImage(56), Balance.maxMp(player), slashX + digit, y,
                        InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
                return;
            }
            int numberX = x + 54 - 3 - digitWidth(player.mp, true) * digit;
            drawNumber(InputCanvas.fpSprites.getImage(56), player.mp, numberX, y,
                    InputCanvas.fpSprites.getImage(56).getWidth() / 11, 0, false);
        }

        public final void loadTextFromSetA(int id) {
            try {
                this.textFile = new TextFile(InputCanvas.dialogSprites.openText(id));
                InputCanvas.dialogSprites.closeArchive();
            } catch (Exception e) {
            }

            this.parseTextPage();
        }

        public final void loadTextFromSetB(int id) {
            try {
                this.textFile = new TextFile(InputCanvas.sayingSprites.openText(id));
                InputCanvas.sayingSprites.closeArchive();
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
            for (int j = 0; j < 2 && paintCount + j < buffer[0]; ++j) {
                drawRichText(menuItems[paintCount + j], 20, 272 + j * 19, 16777215, 20, (byte) 1);
            }
        }

        private static int indexOfChar(String value) {
            for (int i = 0; i < charTable.length; ++i) {
                if (value.equals(charTable[i])) {
                    return i;
                }
            }
            return -1;
        }

        private static int countKnownChars(String value) {
            int count = 0;
            for (int i = 0; i < value.length(); ++i) {
                if (indexOfChar(value.substring(i, i + 1)) > -1) {
                    ++count;
                }
            }
            return count;
        }

        private static int lastKnownCharIndex(String value) {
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
            switch (InputCanvas.identity(GameCanvas.heldKey)) {
                case -5:
                case -6:
                case 53:
                case 103:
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
		x = x << 20;
		long y = 0, r = 0;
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
            GameCanvas.graphics
                    .setClip(
                            2,
                            320
                                    - InputCanvas.fpSprites.getImage(75).getHeight()
                                    + 3,
                            238,
                            320);
            for (int j = 0; j < (240 - (
                    InputCanvas.fpSprites.getImage(75).getWidth() << 1)) / 2 + 1; j++) {
                GameCanvas.graphics.drawImage(
                        InputCanvas.fpSprites.getImage(77),
                        2 + InputCanvas.fpSprites.getImage(77).getWidth() * j,
                        320
                                - InputCanvas.fpSprites.getImage(75).getHeight()
                                + 3, Graphics.LEFT
                        | Graphics.TOP);
            }

            GameCanvas.graphics.setClip(0, 0, 240, 320);

            InputCanvas.fpSprites.getImage(75);

            GameCanvas.graphics.drawImage(InputCanvas.fpSprites.cornerImage, 0,
                    320, Graphics.BOTTOM | Graphics.LEFT);
            GameCanvas.drawSpriteMirrored(InputCanvas.fpSprites.cornerImage,
                    240,
                    320,
                    Graphics.BOTTOM | Graphics.RIGHT);

            GameCanvas.graphics
                    .setClip(
                            0,
                            320
                                    - InputCanvas.fpSprites.cornerImage.getHeight(),
                            240
                                    - InputCanvas.fpSprites.cornerImage.getWidth(),
                            320);

            for (int j = 0; j < (240 - (
                    InputCanvas.fpSprites.cornerImage.getWidth() << 1)) / 2 + 1; j++) {
                GameCanvas.graphics.drawImage(
                        InputCanvas.fpSprites.getImage(76),
                        InputCanvas.fpSprites.getImage(75).getWidth()
                                + InputCanvas.fpSprites.getImage(76).getWidth() * j,
                        320, Graphics.BOTTOM
                        | Graphics.LEFT);
            }
            GameCanvas.graphics
                    .setClip(0, 0, 240, 320);

            GameCanvas.drawSprite(InputCanvas.fpSprites.getImage(96),
                    1, 313 + (animFrame2
                    / 3 % 2),
                    Graphics.LEFT | Graphics.TOP, 5);
            animFrame2++;
        }

        public static boolean checkAutoTrigger() {
            boolean savePoint = false;
            if (!GameScreen.isSaving && GameScreen.active && InputCanvas.mapState[(InputCanvas.mapSize - 1)] == 2 && !GameScreen.isShopRefresh && !GameScreen.hurtFlag) {
                GameScreen.blinkCount += 1;
                if (GameScreen.blinkCount > 5) {
                    GameScreen.blinkCount = 0;
                    GameScreen.isSaving = true;
                }
            }
            if (GameScreen.active && InputCanvas.mapState[(InputCanvas.mapSize - 1)] == 2) {
                if (GameScreen.isSaving) {
                    savePoint = true;
                }
            }
            return savePoint;
        }

        private static boolean hasGem(int i) {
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
                return ItemData.itemUseCounts[GameScreen.charges[h] & 0xf] * 100 / (ItemData.itemSellPrices[GameScreen.charges[h] & 0xf] << 3);
            }
        }

        private static int gemBarX(int h) {
            if (gemPercent(h) > 0) {
                loadBarImages();
                return 192 + 100 + focusIndex2 * gemPercent(h) / 100;
            }
            return 0;
        }

        private static void loadBarImages() {
            if (gemWidth < 0 || focusIndex2 < 0) {
                gemWidth = InputCanvas.fpSprites.getImage(61).getWidth();
                focusIndex2 = InputCanvas.fpSprites.getImage(61).getHeight();
            }

        }

        private void drawSlots(boolean flag) {
            if (slotsVisible) {
                loadBarImages();
                int i;
                for (i = 0; i < 6; i++) {
                    GameCanvas.graphics.drawImage(
                            InputCanvas.fpSprites.getImage(61),
                            42 + i * 26,
                            !flag ? 147
                                    : 192 + 100, Graphics.LEFT
                            | Graphics.TOP);

                    if (flag) {
                        if (hasGem(i)) {
                            GameCanvas.graphics
                                    .setClip(
                                            42 + i * 26,
                                            192 + 100,
                                            gemWidth,
                                            gemBarX(i) - (192 + 100));
                            GameCanvas.graphics.drawImage(
                                    InputCanvas.fpSprites.getTintedImage(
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
                        if (i == InputCanvas.dialogChoice) {
                            GameScreen.drawSpinner(42 + gemWidth / 2 + i * 26,
                                    147 + focusIndex2 / 2 + 1);
                        }
                    }

                    if (GameScreen.charges[i] != 0) {
                        switch (GameScreen.charges[i] >> 4) {
                            case 1:
                                GameCanvas.graphics.drawImage(
                                        InputCanvas.iconSprites.getImage(37 + (GameScreen.charges[i] & 0xf)),
                                        42 + gemWidth / 2 + i * 26,
                                        (!flag ? 147 : 192 + 100) - 2 + focusIndex2, Graphics.HCENTER
                                        | Graphics.BOTTOM);
                                drawNumber(
                                        InputCanvas.fpSprites.getImage(54),
                                        ItemBag.getCount((byte) (GameScreen.charges[i] & 0xf)),
                                        40 + gemWidth - digitWidth(
                                                ItemBag.getCount((byte) (GameScreen.charges[i] & 0xf)), true)
                                                * (InputCanvas.fpSprites.getImage(54).getWidth() / 10)
                                                + i * 26,
                                        (!flag ? 147 : 192 + 100) - 1 - InputCanvas.fpSprites.getImage(54).getHeight() + focusIndex2,
                                        InputCanvas.fpSprites.getImage(54).getWidth() / 10,
                                        0,
                                        false);

                                break;
                            case 2:
                                GameCanvas.graphics.drawImage(InputCanvas.iconSprites.getImage(46 + (GameScreen.charges[i] & 0xf)),
                                        42 + (gemWidth) / 2 + i * 26,
                                        !flag ? 147 + focusIndex2 - 2
                                                : 192 + 100 + focusIndex2 - 2, Graphics.HCENTER
                                        | Graphics.BOTTOM);
                                if (flag) {
                                    if (hasGem(i)) {
                                        GameCanvas.graphics.setClip(42 + i * 26, 192 + 100,
                                                gemWidth, gemBarX(i) - (192 + 100));
                                        GameCanvas.graphics.drawImage(
                                                InputCanvas.iconSprites.getTintedImage(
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
                    GameCanvas.drawImageClipped(InputCanvas.fpSprites.getTintedImage(0, hasGem(i) && flag ? (byte) 127 : (byte) -1),
                            44 + i * 26,
                            !flag ? 147 + 1 + 1
                                    : 192 + 100 + 2, i
                            * 7, 0, 7,
                            7);

                    if (flag) {
                        if (cooldowns[i] < 6) {
                            int bgImageId = cooldowns[i];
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
            if (ax + aw < bx || bx + bw < ax || ay + ah < by || by + bh < ay) {
                return false;
            }
            return true;
        }

        // 几率判定
        public static boolean rollChance(int probability) {
            int roll = GameCanvas.randomInRange(0, 99);
            if (roll < probability) {
                return true;
            }
            return false;
        }

        public final void tickSubMenu() {
            if (isShopRefresh) {
                animator.step();
            }
        }

        public final void openSubMenu(int listType) {
            // Create a new ScriptLoader if not already created
            if (animator == null) {
                animator = new ScriptLoader(this);
            }
            animator.load(0);
        }

        public final void closeSubMenu() {
            isShopRefresh = false;
            if (animator != null) {
                animator.disable();
            }
            if (InputCanvas.getTrack(3) == 1) {
                requestScene(1);
            }
        }

        public final void pauseSubMenu() {
            animator.disable();
        }

        public final void resumeSubMenu() {
            animator.enable();
        }

        public final void showSubMenu(int step, boolean flag) {
            listOffset = step;
            InputCanvas.setTrack(3, 1);
            animator.jumpTo(step);
            animator.enable();
            isShopRefresh = true;
            if (flag) {
                animator.step();
            }
        }

        // Disposes every actor of the given group, then moves the remaining actors to the front.
        public static void removeGroup(byte group) {
            if (actors != null) {
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i] != null && actors[i].group == group) {
                        actors[i].dispose();
                        actors[i] = null;
                        actorCount--;
                    }
                }
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i] == null) {
                        for (int j = i + 1; j < actors.length; j++) {
                            if (i != j && actors[j] != null) {
                                actors[i] = actors[j];
                                actors[j] = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

        public static void setPieceImage(int index, int color, int level) {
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


}
