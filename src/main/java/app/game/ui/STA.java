/*
 * MIDlet entry point. The constructor builds a SplashCanvas, which makes itself current and runs
 * its own thread. startApp and pauseApp route to the splash while SplashCanvas.running is true,
 * and otherwise to the game canvas.
 */
package app.game.ui;

import app.support.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * midlet主类
 */
public class STA extends MIDlet {

    public static STA instance;
    /** 游戏画布 */
    private static GameCanvas gameScreen;

    /** Splash 界面 */
    private SplashCanvas splash;

    /** midlet main */
    public STA() {
        splash = new SplashCanvas(this);
    }

    public void startApp() {
        if (SplashCanvas.running) {
            // 显示 Splash
            Display.getDisplay(this).setCurrent(splash);
        } else {
            startGame();
        }
    }

    public void pauseApp() {
        if (SplashCanvas.running) {
            if (null != splash) {
                splash.hideNotify();
            }
        } else {
            if (null != gameScreen) {
                gameScreen.hideNotify();
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        // not needed
    }

    public final void startGame() {
        // The first call builds the GameCanvas, makes it current and starts its thread; later
        // calls, such as a resume, only call showNotify.
        if (null != gameScreen) {
            gameScreen.showNotify();
        } else {
            splash = null;
            instance = this;
            gameScreen = new GameCanvas();
            Display.getDisplay(this).setCurrent(gameScreen);
            // 启动画布
            new Thread(gameScreen).start();
        }
    }
}
