package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real basic.BeginMidlet in MicroEmulator with no window, as org.microemu.app.Headless
 * does, on the system class loader so that the tests see the game's statics. Input goes through
 * the host's display, as from its window. The tests hold the game loop and paint its frames
 * themselves, so that each frame is theirs to check.
 */
class Host {
    static DisplayAccess display;
    static Image screen;

    static void start() throws Exception {
        // Headless.main runs once a VM; later tests reuse its display.
        if (display != null) {
            if (GameCanvas.running) {
                hold(true);
                return;
            }
            // A MIDlet started again in the same VM begins where a new one would.
            GameCanvas.screenMode = 0;
            GameCanvas.exitRequested = false;
        }
        // The system class loader lets the tests read the same statics as the game; the device
        // screen is 360 by 640.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640",
                "basic.BeginMidlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        screen = Image.createImage(360, 640);
        hold(true);
        // Paints a first frame so the canvas has drawn once.
        step(1);
    }

    /** Holds the game loop, or lets it run again. */
    static void hold(boolean hold) throws Exception {
        // GameCanvas's private paused field holds its loop; the sleep gives the loop time to see
        // it.
        field("paused").setBoolean(null, hold);
        sleep(50);
    }

    static Field field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static GameState game() throws Exception {
        return (GameState) field("gameState").get(GameCanvas.getInstance());
    }

    static Menu menu() throws Exception {
        return (Menu) field("menu").get(GameCanvas.getInstance());
    }

    /** Paints n frames, as the game loop would. */
    static void step(int n) {
        for (int i = 0; i < n; i++) {
            // Frames go into the off-screen image so their pixels can be read back.
            GameCanvas.getInstance().paint(screen.getGraphics());
        }
    }

    /** The pixel at x, y of the last frame painted. */
    static int pixel(int x, int y) {
        return pixel(screen, x, y);
    }

    /** Whether the last frame painted anything but black in the rectangle. */
    static boolean drawn(int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the host's event thread hand on what was sent, then paints a frame. */
    static void deliver() {
        // 30 ms for the event thread before the frame that reads the event.
        sleep(30);
        step(1);
    }

    /** Presses and releases the key of Input.keyCodes[index]. */
    static void press(int index) {
        // The host takes the negated key codes, which keyCodes lists without sign.
        display.keyPressed(-Input.keyCodes[index]);
        deliver();
        display.keyReleased(-Input.keyCodes[index]);
        deliver();
    }

    /** From the main list, moves down to an item and chooses it with the fire key. */
    static void choose(int item) throws Exception {
        GameCanvas.getInstance().showMenu();
        step(1);
        // Moving down wraps, so any item is reached.
        while (menu().choice != item) {
            press(14);
        }
        press(17);
    }

    static Fruit fruit(int kind) {
        return new Fruit((byte) kind, Utils.loadSprite("/fruit" + kind + ".sprite", "/sprites.png"));
    }

    /** Launches a fruit of the kind alone into the round, and swipes after it until it is hit. */
    static Fruit cut(int kind) throws Exception {
        Fruit fruit = fruit(kind);
        game().fruits.removeAllElements();
        game().fruits.addElement(fruit);
        // Three frames, so the fruit has been placed by its first draw before the swipe.
        step(3);
        display.pointerPressed(fruit.posX, fruit.posY);
        deliver();
        // The fruit moves between frames, so the drag follows it for up to ten frames.
        for (int i = 0; i < 10 && fruit.state == 0; i++) {
            display.pointerDragged(fruit.posX, fruit.posY);
            deliver();
        }
        display.pointerReleased(fruit.posX, fruit.posY);
        deliver();
        return fruit;
    }
}
