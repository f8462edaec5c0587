package app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet app.game.ui.STA in MicroEmulator's headless host (240x320 device,
 * record stores in memory), presses the phone's keys and reads the game's state. The game's classes
 * live in the emulator's MIDlet class loader, so its statics are reached by reflection.
 */
public final class Phone {

    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static MIDlet midlet;

    /** Starts the game once per JVM, answers the sound question (off) and waits for the title menu. */
    public static synchronized void boot() throws Exception {
        boot(new String[0]);
    }

    /** Starts the game with extra emulator arguments placed before the MIDlet (e.g. --propertiesjad FILE). */
    public static synchronized void boot(String[] extra) throws Exception {
        // Later calls return at once, and their extra arguments are ignored.
        if (midlet != null) {
            return;
        }
        // The five fixed options, then the extra ones, then the MIDlet class last; with two extra
        // arguments the array has 8 slots: 0-4 fixed, 5-6 extra, 7 the class.
        final String[] args = new String[extra.length + 6];
        System.arraycopy(new String[] {"--quiet", "--rms", "memory", "--device", "org/microemu/device/large/device.xml"}, 0, args, 0, 5);
        System.arraycopy(extra, 0, args, 5, extra.length);
        args[args.length - 1] = "app.game.ui.STA";
        // Headless.main runs on its own thread so this one can poll for the MIDlet meanwhile.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        }).start();
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        waitFor("the sound question", new Check() {
            public boolean ok() throws Exception {
                return !((Boolean) get("app.game.ui.SplashCanvas", "showSplash")).booleanValue();
            }
        }, 10000);
        // A paused splash takes SOFT_LEFT first; SOFT_RIGHT then answers the sound question.
        if (((Boolean) get("app.game.ui.SplashCanvas", "paused")).booleanValue()) {
            press(SOFT_LEFT);
        }
        press(SOFT_RIGHT);
        waitFor("the title menu", new Check() {
            public boolean ok() throws Exception {
                // Both must hold: scene 0, and loadState below -1.
                return intOf("app.game.ui.MainGame", "scene") == 0 && intOf("app.game.ui.LoadingScreen", "loadState") < -1;
            }
        }, 40000);
        frames(3);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits about n frames of the game loop (70 ms each). */
    public static void frames(int n) throws InterruptedException {
        // 75 ms, 5 ms above a frame, so each wait spans at least one frame; frames(3) sleeps 225
        // ms.
        Thread.sleep(75L * n);
    }

    /** Presses a key on the current screen, waits until a game frame has taken it, releases it. */
    public static void press(final int key) throws Exception {
        Object screen = Display.getDisplay(midlet).getCurrent();
        boolean canvas = screen.getClass().getName().equals("app.support.GameCanvas");
        // Up to 20 tries of up to 400 ms each, so about 8 s before the key is released anyway,
        // with no error if no frame took it.
        for (int tries = 0; tries < 20; tries++) {
            invoke(screen, "keyPressed", key);
            // Screens other than GameCanvas get a single press, with no check that it was taken.
            if (!canvas) {
                break;
            }
            // a key pressed while a frame is being drawn is dropped by GameCanvas.paint: press again
            long end = System.currentTimeMillis() + 400;
            while (intOf("app.support.GameCanvas", "heldKey") != key && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            if (intOf("app.support.GameCanvas", "heldKey") == key) {
                break;
            }
        }
        frames(1);
        invoke(screen, "keyReleased", key);
        frames(1);
    }

    /** Holds a key down for n frames (walking), then releases it. */
    public static void hold(int key, int n) throws Exception {
        Object screen = Display.getDisplay(midlet).getCurrent();
        invoke(screen, "keyPressed", key);
        frames(n);
        invoke(screen, "keyReleased", key);
        frames(1);
    }

    public static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * If no class up the hierarchy declares the method, it returns without pressing anything.
     */
    private static void invoke(Object target, String name, int key) throws Exception {
        Class c = target.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, new Class[] {int.class});
                m.setAccessible(true);
                m.invoke(target, new Object[] {Integer.valueOf(key)});
                return;
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
    }

    /** Invokes an instance method of the game by name and argument count. */
    public static Object callOn(Object target, String name, Object[] args) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                // The first match by name and count wins, subclass before superclass; among
                // same-count overloads, getDeclaredMethods order decides.
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    return onGameThread(ms[i], target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** From the title: a new game through the intro and the opening script into the tutorial map (map 1). */
    public static void newGame() throws Exception {
        press(FIRE);
        // Up to 40 presses, stopping once register 1 of the script interpreter is 1.
        for (int i = 0; i < 40 && ((int[]) get("script.ScriptInterpreter", "registers"))[1] != 1; i++) {
            press(FIRE);
            frames(4);
        }
        waitFor("the first map", new Check() {
            public boolean ok() throws Exception {
                return intOf("app.game.ui.GameScreen", "currentScene") == 1 && ((int[]) get("script.ScriptInterpreter", "registers"))[1] == 1;
            }
        }, 5000);
    }

    /** A new game, then the tutorial's own ending (script op 44: MainGame.enterMap to the village). */
    public static void newGameInVillage() throws Exception {
        newGame();
        enterMap(0, 500, 275, 2);
        waitFor("the village", new Check() {
            public boolean ok() throws Exception {
                return intOf("app.game.ui.GameScreen", "currentScene") == 1 && !((Boolean) get("app.game.ui.GameScreen", "isShopRefresh")).booleanValue();
            }
        }, 10000);
    }

    /** Walks up to the nearest monster of the stage and attacks it until it is down, the hero kept standing; returns it. */
    public static Object fight(int stage) throws Exception {
        Object hero = get("app.game.ui.GameScreen", "player");
        Object target = null;
        int hp = 0, idle = 0;
        for (int i = 0; i < 600 && (target == null || num(target, "health") > 0); i++) {
            Object[] actors = (Object[]) get("app.game.ui.GameScreen", "panels");
            // the hero is kept standing, above any one blow: a boss's blow is more than a low level's whole HP, and a fall sends him to the village
            setInt(hero, "health", 100000);
            int px = num(hero, "posX"), py = num(hero, "posY");
            // Post-increment: a new target is picked once idle passes 40, and idle resets whenever
            // the target's health drops.
            if (target == null || idle++ > 40) {
                // the nearest; another one when the last was not struck for 40 rounds (a wall between them)
                Object last = target;
                // Larger than any distance on a map, so the first live monster of the stage is
                // always taken.
                int best = 1 << 30;
                for (int k = 0; k < actors.length; k++) {
                    Object a = actors[k];
                    // Only the last target is excluded, so one behind a wall can be picked again
                    // on the next change.
                    if (a != null && a != last && num(a, "stage") == stage && num(a, "health") > 0) {
                        // Manhattan distance: hero at (100, 50), monster at (130, 40) gives 40.
                        int d = Math.abs(num(a, "posX") - px) + Math.abs(num(a, "posY") - py);
                        if (d < best) {
                            best = d;
                            target = a;
                        }
                    }
                }
                idle = 0;
            } else if (num(target, "health") < hp) {
                idle = 0;
            }
            hp = num(target, "health");
            int ax = num(target, "posX"), ay = num(target, "posY");
            // Rows are matched first, within 8 px, then columns, within 36 px, and only then does
            // the hero attack.
            if (Math.abs(ay - py) > 8) {
                hold(ay < py ? UP : DOWN, 2);
                if (num(hero, "posY") == py) {
                    // Unmoved: a sidestep of 8 frames, i % 8 < 4 giving four rounds one way and
                    // four the other.
                    hold(i % 8 < 4 ? LEFT : RIGHT, 8);
                }
            } else if (Math.abs(ax - px) > 36) {
                hold(ax < px ? LEFT : RIGHT, 2);
                if (num(hero, "posX") == px) {
                    // blocked: round the obstacle
                    hold(i % 8 < 4 ? UP : DOWN, 8);
                }
            } else {
                // One frame toward the monster turns the hero to face it before FIRE.
                hold(ax < px ? LEFT : RIGHT, 1);
                press(FIRE);
            }
        }
        if (num(target, "health") > 0) {
            throw new AssertionError("the monster is still up");
        }
        return target;
    }

    /** A numeric field of a game object, declared in its class or a superclass. */
    public static int num(Object o, String f) throws Exception {
        return ((Number) get(o, f)).intValue();
    }

    /** MainGame.enterMap, as script op 44 and the world map call it: the map's rooms, the hero at (x, y). */
    public static void enterMap(int map, int x, int y, int facing) throws Exception {
        // Facing is passed as a byte and the last argument as TRUE, as the method takes them.
        callOn(get("app.game.ui.GameScreen", "board"), "enterMap",
                new Object[] {Integer.valueOf(map), Integer.valueOf(x), Integer.valueOf(y), Byte.valueOf((byte) facing), Boolean.TRUE});
    }

    /** The map's last room, its boss room (shortcut: MainGame.enterRoom instead of the doors of its cleared rooms), the hero kept standing. */
    public static void enterBossRoom(int map) throws Exception {
        // above any one blow, as in fight: the first room's monsters, or the boss before a fight begins, can fell a low level within these frames
        setInt(get("app.game.ui.GameScreen", "player"), "health", 100000);
        enterMap(map, 141, 240, 3);
        frames(10);
        set("app.game.ui.MainGame", "mapCursor", Integer.valueOf(intOf("app.game.ui.MainGame", "mapSize") - 1));
        call("app.game.ui.MainGame", "enterRoom", new Object[] {Integer.valueOf(360), Integer.valueOf(240)});
        frames(10);
    }

    /** Sets an int field of a game object, declared in its class or a superclass. */
    public static void setInt(Object target, String name, int value) throws Exception {
        // The first class up the hierarchy declaring the field is set; none found throws.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Puts the hero below the villager standing at (x, 190), opens its menu (scene 45) and chooses the action. */
    public static void openNpcMenu(int x, int action) throws Exception {
        openNpcMenu(x, 190, action);
    }

    /** The same for the villager standing at (x, y). */
    public static void openNpcMenu(int x, int y, int action) throws Exception {
        fireAt(x, y);
        byte[] actions = (byte[]) get("app.game.ui.GameScreen", "actionList");
        // At most 6 DOWN presses; if the action is not in the list, FIRE still goes to whatever
        // entry is selected.
        for (int k = 0; k < 6 && actions[intOf("app.game.ui.GameScreen", "actionIndex")] != action; k++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Puts the hero below the villager standing at (x, y), facing it, and presses fire (its menu, scene 45). */
    public static void fireAt(int x, int y) throws Exception {
        // Ten pixels below the villager, so the UP frame after it turns the hero to face it.
        callOn(get("app.game.ui.GameScreen", "player"), "setPosition", new Object[] {Integer.valueOf(x), Integer.valueOf(y + 10)});
        hold(UP, 1);
        frames(10);
        press(FIRE);
    }

    /** The villager's menu, its talk (action 14), and FIRE through the messages of the script it runs. */
    public static void talkTo(int x, int y) throws Exception {
        openNpcMenu(x, y, 14);
        // Up to 12 rounds, until the game is back in scene 1 with no shop refresh pending.
        for (int i = 0; i < 12 && (intOf("app.game.ui.GameScreen", "currentScene") != 1 || ((Boolean) get("app.game.ui.GameScreen", "isShopRefresh")).booleanValue()); i++) {
            frames(6);
            press(FIRE);
        }
    }

    public static Class type(String name) throws Exception {
        // The MIDlet's own loader once booted, so the game's classes and statics are the ones the
        // running game uses.
        return Class.forName(name, true, midlet != null ? midlet.getClass().getClassLoader() : Phone.class.getClassLoader());
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static Object get(Object target, String name) throws Exception {
        Class c = target.getClass();
        // The walk goes up to Object; the last NoSuchFieldException is rethrown.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    public static int intOf(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    /** Calls a static method of the game; arguments are matched by count and primitive types. */
    public static Object call(String cls, String name, Object[] args) throws Exception {
        Method[] ms = type(cls).getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                return onGameThread(ms[i], null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** Invokes the method between two frames, on the thread that runs them (Display.callSerially), and waits for it. */
    private static Object onGameThread(final Method m, final Object target, final Object[] args) throws Exception {
        // Slot 0 holds the return value, slot 1 the exception thrown by invoke, slot 2 the done
        // flag; slot 1 keeps an InvocationTargetException as thrown, not its cause.
        final Object[] result = new Object[3];
        m.setAccessible(true);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (result) {
                    try {
                        result[0] = m.invoke(target, args);
                    } catch (Exception e) {
                        result[1] = e;
                    }
                    result[2] = Boolean.TRUE;
                    result.notifyAll();
                }
            }
        });
        synchronized (result) {
            long end = System.currentTimeMillis() + 10000;
            // The flag is read under the same lock the game thread sets it under, waiting in 100
            // ms slices for up to 10 s.
            while (result[2] == null && System.currentTimeMillis() < end) {
                result.wait(100);
            }
        }
        if (result[2] == null) {
            throw new AssertionError("the game thread did not run " + m.getName());
        }
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return result[0];
    }
}
