/*
 * Runnable that performs the pending load, then stops loading.
 */
package app.support;

import app.game.ui.LoadingScreen;

// 加载用线程类
public final class CleanupTask implements Runnable {
    public final void run() {
        LoadingScreen.runPendingLoad();
        LoadingScreen.stopLoad();
    }
}
