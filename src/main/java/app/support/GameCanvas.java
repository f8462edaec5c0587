/*
 * Runs the game canvas: run() asks for a repaint about every 70 ms until stop() is called, and
 * each paint either draws the pause screen, runs one MainGame frame, or moves LoadingScreen
 * forward. Key events only record codes in static fields, and paint takes them in once per frame.
 * The static draw helpers share one Graphics that is set only while paint runs, and one reusable
 * Sprite. It also keeps the single current music track and a 2398-byte save buffer, which
 * loadRecord fills before the packed-int helpers read or write it and saveRecord stores.
 */
package app.support;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import app.game.ui.LoadingScreen;
import app.game.ui.MainGame;
import app.game.ui.STA;

public final class GameCanvas extends FullCanvas implements Runnable {

	// 绘图用的默认字体及其高度，游戏内部逻辑坐标固定为 240×320
	public static Font font;
	/**
	 * Height of the chosen font, set once in the static initializer.
	 */
	public static int fontHeight;

	// 本帧新按下的键值（每帧由 nextKey 刷新，放开时清除）
	public static int heldKey;

	// 当前按住的键值（按下时写入，放开时清除）
	public static int keyCode;

	// 放开的按键
	private static int releasedKey;

	// 至上次按键已过帧数
	private static int idleFrames;

	// 供 keyPressed 事件函数写入的键值，然后在 paint 的时候刷新到 heldKey 中
	private static int nextKey;

	// 游戏主流程
	private static MainGame scene;

	/**
	 * Set by stop(); run() checks it once per frame and then ends the MIDlet.
	 */
	private static boolean stopped;

	// 暂停（从后台回到前台前均暂停）
	private static boolean paused;

	// 为 true 时，暂停状态下绘制暂停画面并等待按键恢复
	private static boolean active;

	/**
	 * Holds paint's Graphics only while paint runs and is nulled at its end, so the static draw
	 * helpers work only during a frame.
	 */
	public static Graphics graphics;

	// 绘制 Sprite 时使用的的全局唯一 Sprite 实例
	private static Sprite sprite;

	// 初始化 Sprite 控件时生成的默认 Image
	private static Image spriteImage;

	// 30×30 的黑色 Image
	private static Image blankImage;

	// 绘图缓存
	private static int[] buffer;

	// 当前播放的音乐（同时只能播放一个）
	public static SoundPlayer music;
	/**
	 * True only after playMusic starts a looped track; resumeGame uses it to decide whether to
	 * restart music after a pause, so a track started by playMusicWithLoop is not replayed.
	 */
	private static boolean musicPlaying;
	/**
	 * Level passed to VolumeControl, which takes 0 to 100; 0 makes both play methods return at
	 * once.
	 */
	public static int volume;

	private static Random random;

	private static long timestamp;

	/**
	 * The whole save record; readPackedInt and writePackedInt index into it up to 2398 bytes.
	 */
	private static byte[] saveData;

	/**
	 * Counts game frames so System.gc runs every 50.
	 */
	private int frameCount;

	static {
		// 从小、中、大三种字体中选出高度最接近 18 像素的一种
		int[] heights = new int[3];
		heights[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		heights[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
		heights[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
		// minDiff starts at 100, so the first size normally becomes the initial best, and the
		// strict < keeps the smaller size on a tie; e.g. heights 14, 20, 22 give differences 4, 2,
		// 4, so medium is chosen.
		int minDiff = 100;
		int best = -1;
		for (int i = 0; i < 3; i++) {
			if (Math.abs(heights[i] - 18) < minDiff) {
				best = i;
				minDiff = Math.abs(heights[i] - 18);
			}
		}
		// best indexes the three sizes in the order their heights were measured.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				best == 0 ? Font.SIZE_SMALL : best == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		fontHeight = font.getHeight();
		blankImage = null;
		buffer = null;
		volume = 80;
	}

	public GameCanvas() {
		scene = new MainGame(this);
		// Every key field starts at 268435455, the value keyReleased stores, so the first frame
		// sees no key.
		nextKey = releasedKey = heldKey = keyCode = 268435455;
		idleFrames = 0;
		stopped = false;
		random = new Random(System.currentTimeMillis());

		// The buffer and the black image are static, so they are created only by the first
		// instance.
		if (buffer == null)
			buffer = new int[900];
		if (blankImage == null) {
			blankImage = Image.createImage(30, 30);
			blankImage.getGraphics().setColor(0);
			blankImage.getGraphics().fillRect(0, 0, 30, 30);
		}

		// setActive also resumes at once if a pause is still pending.
		setActive(true);
		getWidth();
		getHeight();

	}

	public static void stop() {
		stopped = true;
	}

	/**
	 * Each pass asks for a repaint and then sleeps in 10 ms slices until 70 ms after the pass
	 * began, so a pass never takes less than 70 ms.
	 */
	public synchronized void run() {
		try {
			while (!stopped) {

				// 每帧约 70 毫秒，分段休眠直到到达结束时间
				long endTime = System.currentTimeMillis() + 70L;
				repaint();
				while (endTime > System.currentTimeMillis())
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}

			}
		} catch (Exception e) {
		}

		// Reached when stopped is set or an exception leaves the loop; the MIDlet is ended through
		// the STA instance.
		STA.instance.notifyDestroyed();
	}

	/**
	 * Does nothing, so after hideNotify the game stays paused until paint sees the left soft key
	 * or setActive is called.
	 */
	public void showNotify() {
	}

	// 从暂停状态恢复
	private static void resumeGame() {

		// 重新播放音乐
		if (paused && volume != 0 && music != null && musicPlaying)
			playMusic(music);

		// restartMusic runs on every resume, whatever the checks above decided.
		MainGame.restartMusic();

		paused = false;
		if (scene != null)
			scene.onResume();

	}

	/**
	 * Stores whether the pause screen is shown; whatever value is passed, a pending pause is
	 * resumed at once.
	 */
	public static void setActive(boolean wantActive) {
		active = wantActive;
		if (paused)
			resumeGame();
	}

	public void hideNotify() {
		// 进入后台时暂停并停止音乐
		paused = true;
		stopMusic();
	}

	/**
	 * Only records the code; paint copies nextKey into heldKey in the next game frame, while
	 * keyCode stays set until release.
	 */
	protected void keyPressed(int keyCode) {
		nextKey = keyCode;
		GameCanvas.keyCode = keyCode;
		idleFrames = 0;
	}

	/**
	 * heldKey and keyCode clear at once, but releasedKey is kept so the next game frame can see
	 * that a release happened and reset it.
	 */
	protected void keyReleased(int keyCode) {
		releasedKey = keyCode;
		heldKey = 268435455;
		GameCanvas.keyCode = 268435455;
	}

	/**
	 * Every path clears nextKey, so each press is taken in by at most one frame.
	 */
	public void paint(Graphics g) {

		graphics = g;

		// 绘制 Sprite 时使用的 Sprite 实例
		if (sprite == null) {
			// A 10×10 placeholder that the draw helpers put back into the sprite after each draw.
			spriteImage = Image.createImage(10, 10);
			sprite = new Sprite(spriteImage);
		}

		// Resets the clip to the fixed 240×320 logical screen, which drawImageClipped also
		// restores.
		graphics.setClip(0, 0, 240, 320);

		// 用于绘制游戏内容的默认字体
		graphics.setFont(font);

		// With active false, a paused game falls through and keeps running frames.
		if (paused && active) {
			LoadingScreen.drawPaused();

			// 按左软键恢复
			if (nextKey == -6)
				resumeGame();
			// Keys pressed while paused are dropped, so the resume key is not also handled as game
			// input.
			nextKey = releasedKey = keyCode = 268435455;
			return;
		}

		// Game frames run only while loadState is negative; any other value makes this paint call
		// enterLoading instead.
		if (LoadingScreen.loadState < 0) {
			// changeScene runs before this frame's press is copied into heldKey, and render then
			// sees it.
			scene.changeScene();
			heldKey = nextKey;
			nextKey = 268435455;

			scene.render(graphics); // 渲染当前场景
			idleFrames++;

			// 若本帧有按键放开，清除放开键与按住键
			if (releasedKey != 268435455) {
				releasedKey = 268435455;
				keyCode = 268435455;
			}

			// At 70 ms per frame, 50 frames is about 3.5 seconds between collections.
			if (++frameCount >= 50) {
				frameCount = 0;
				System.gc();
			}

		} else
			try {
				LoadingScreen.enterLoading();
			} catch (Exception e) {
				new StringBuffer().append("Loading Err @ ").append(LoadingScreen.loadState).toString();
			}
		nextKey = 268435455;

		graphics = null;
	}

	/***********************************************************************************************
	 * 画面、图像等的绘制
	 **********************************************************************************************/

	public static void fillScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 240, 320);
	}

	// 在指定区域输出部分图像
	public static void drawImageClipped(Image src, int x, int y, int cx, int cy, int cw, int ch) {
		// The clip limits drawing to a cw×ch box at (x, y), and shifting the image by (cx, cy)
		// puts that source region in the box; e.g. cx 30, cy 0 and a 30×30 box show the second
		// 30-pixel cell of a strip.
		graphics.setClip(x, y, cw, ch);
		graphics.drawImage(src, x - cx, y - cy, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/********************************************************************************
	 * <p>
	 * Sprite 功能绘制图片用方法
	 * </p>
	 *******************************************************************************/

	// 按锚点定位并以指定变换绘制图像
	public static void drawSprite(Image image, int x, int y, int anchor, int transform) {

		// The anchor becomes a top-left point from the untransformed size; e.g. HCENTER|BOTTOM at
		// (120, 300) with a 40×20 image gives (100, 280), and an anchor with no bit or several
		// bits on one axis leaves that coordinate as given.
		int oriX, oriY;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		oriX = x;
		oriY = y;

		switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
			case Graphics.HCENTER:
				oriX = x - (imageWidth >> 1);
				break;
			case Graphics.LEFT:
				break;
			case Graphics.RIGHT:
				oriX = x - imageWidth;
				break;

		}

		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
			case Graphics.TOP:
				break;
			case Graphics.VCENTER:
				oriY = y - (imageHeight >> 1);
				break;
			case Graphics.BOTTOM:
				oriY = y - imageHeight;
				break;
		}

		// The shared sprite takes the image for this one paint and then goes back to the
		// placeholder and TRANS_NONE, so the next call starts from the same state.
		sprite.setImage(image, imageWidth, imageHeight);
		sprite.setTransform(transform);
		sprite.setPosition(oriX, oriY);
		sprite.paint(graphics);
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawImage(Image image, int x, int y, int transform) {
		// drawSprite with a top-left anchor.
		drawSprite(image, x, y, Graphics.TOP | Graphics.LEFT, transform);
	}

	/********************************************************************************
	 * <p>
	 * 其他 Sprite 变换用途方法
	 * </p>
	 *******************************************************************************/

	public static void drawSpriteMirrored(Image image, int x, int y, int anchor) {

		// The same anchor handling as drawSprite, with the transform fixed to TRANS_MIRROR.
		int oriX, oriY;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		oriX = x;
		oriY = y;

		sprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
			case Graphics.HCENTER:
				oriX = x - (imageWidth >> 1);
				break;
			case Graphics.LEFT:
				break;
			case Graphics.RIGHT:
				oriX = x - imageWidth;
				break;

		}

		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
			case Graphics.TOP:
				break;
			case Graphics.VCENTER:
				oriY = y - (imageHeight >> 1);
				break;
			case Graphics.BOTTOM:
				oriY = y - imageHeight;
				break;
		}

		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(oriX, oriY);
		sprite.paint(graphics);
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawSpriteRotated180(Image image, int x, int y, int anchor) {

		// The same as drawSprite, with the transform fixed to TRANS_MIRROR_ROT180.
		int oriX, oriY;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		oriX = x;
		oriY = y;

		sprite.setImage(image, imageWidth, imageHeight);
		switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
			case Graphics.HCENTER:
				oriX = x - (imageWidth >> 1);
				break;
			case Graphics.LEFT:
				break;
			case Graphics.RIGHT:
				oriX = x - imageWidth;
				break;

		}

		switch (anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) {
			case Graphics.TOP:
				break;
			case Graphics.VCENTER:
				oriY = y - (imageHeight >> 1);
				break;
			case Graphics.BOTTOM:
				oriY = y - imageHeight;
				break;
		}

		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(oriX, oriY);
		sprite.paint(graphics);
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}

	/***********************************************************************************************
	 * 音频播放
	 **********************************************************************************************/

	public static void playMusic(SoundPlayer music) {
		// Returns before stopMusic, so a zero volume leaves the current track untouched.
		if (volume == 0)
			return;

		// Disposes the previous track and clears music and musicPlaying, so if realize or
		// playLooped throws, no track is recorded.
		stopMusic();

		if (music == null)
			return;

		try {
			music.realize();
			music.playLooped();
			GameCanvas.music = music;
			musicPlaying = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing when no track or player is set, or when the player offers no VolumeControl.
	 */
	public static void applyVolume() {
		try {
			if (music != null && music.player != null) {
				VolumeControl vc = (VolumeControl) music.player.getControl("VolumeControl");
				if (vc != null)
					vc.setLevel(volume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the track once through playOnce and leaves musicPlaying false, so resumeGame does not
	 * restart it.
	 */
	public static void playMusicWithLoop(SoundPlayer music, boolean loop) {
		if (volume == 0)
			return;

		stopMusic();

		if (music == null)
			return;

		try {
			music.realize();
			music.playOnce();
			GameCanvas.music = music;
		} catch (Exception e) {
		}
	}

	/**
	 * Dispose failures are ignored, so the reference and flag are still cleared.
	 */
	public static void stopMusic() {
		if (music != null) {
			try {
				music.dispose();
			} catch (Exception e) {
			}
			music = null;
		}
		musicPlaying = false;
	}
	
	/**
	 * Unlike stopMusic, this keeps the reference and musicPlaying as they are.
	 */
	public static void closeMusic(){
		try {
			if (music != null) {
				music.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***********************************************************************************************
	 * 算法类函数
	 **********************************************************************************************/

	public static int randomInRange(int min, int max) {
		// Inclusive range: for min 3 and max 5, nextInt 7 gives 7 % 3 + 3 = 4; max - min + 1 must
		// be positive.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public static int wrapIncrement(int i, int len, boolean bFromZero) {
		// On reaching len it wraps to 0 or stays at len - 1; e.g. i 4 and len 5 give 0 with
		// bFromZero, otherwise 4.
		return ++i >= len ? (bFromZero ? 0 : len - 1) : i;
	}

	public static int wrapDecrement(int i, int len, boolean bFromEnd) {
		// i 0 gives len - 1 with bFromEnd, otherwise 0.
		return --i < 0 ? (bFromEnd ? len - 1 : 0) : i;
	}

	public static long getTimestamp() {
		return timestamp;
	}

	/***********************************************************************************************
	 * 数据存取类函数
	 **********************************************************************************************/

	public static void saveRecord() {
		// Overwrites record 1 with the whole buffer, so loadRecord must run first to create the
		// record and set saveData; exceptions are swallowed, so a failed save is silent.
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("sg_S-Normal", true);
			if (store == null)
				return;

			store.setRecord(1, saveData, 0, saveData.length);

			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {

		}
	}

	public static void loadRecord() {
		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore("sg_S-Normal", true);
			if (store == null)
				return;

			// 未记录则新建记录
			if (store.getNumRecords() == 0)	{
				saveData = null;
				// A new store gets a zeroed record, which RMS numbers 1, so every packed field
				// then reads 0.
				saveData = new byte[2398];
				store.addRecord(saveData, 0, 2398);
			}
			else {

				// 读取记录
				saveData = null;
				saveData = store.getRecord(1);

			}

			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {

		}

	}

	/**
	 * The low 4 bits of packedInfo give a byte length and the rest a start offset; entry
	 * recordOffset is read little-endian at start + recordOffset × len, e.g. 0x123 is start 18,
	 * length 3, and entry 2 reads bytes 24 to 26.
	 */
	public static int readPackedInt(int packedInfo, int recordOffset) {
		int start = packedInfo >> 4;
		int len = packedInfo & 15;
		int val = 0;
		int offset = start + recordOffset * len;
		// Fields starting past the buffer read as 0, and bytes past 2398 are left out.
		if (offset >= 2398)
			return 0;
		
		int i;
		for (i = offset; i < 2398 && i - offset < len; ++i)
			val |= (saveData[i] & 0xFF) << ((i - offset) << 3);
			
		return val;
	}

	/**
	 * Stores the low len bytes of val little-endian at the position readPackedInt uses; higher
	 * bytes are dropped, and changes stay in memory until saveRecord.
	 */
	public static void writePackedInt(int val, int packedInfo, int recordOffset) {
		int start = packedInfo >> 4;
		int len = packedInfo & 15;
		int offset = start + recordOffset * len;
		if (offset >= 2398)
			return;

		int i;
		for (i = offset; i < 2398 && i - offset < len; ++i) {
			saveData[i] = (byte) (val & 0xFF);
			val >>= 8;
		}
	}

}
