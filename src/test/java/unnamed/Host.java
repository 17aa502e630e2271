package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real basic.BeginMidlet in MicroEmulator with no window, as org.microemu.app.Headless
 * does, on the system class loader so that the tests see the game's statics. The host's own thread
 * paints the canvas; the tests send input through the host's display, as its window would.
 */
class Host {
    static DisplayAccess display;

    static void start() {
        if (display != null) {
            if (GameCanvas.running) {
                return;
            }
            // A MIDlet started again in the same VM begins where a new one would.
            GameCanvas.screenMode = 0;
            GameCanvas.exitRequested = false;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640",
                "basic.BeginMidlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        frames(3);
    }

    static GameState game() throws Exception {
        Field field = GameCanvas.class.getDeclaredField("gameState");
        field.setAccessible(true);
        return (GameState) field.get(GameCanvas.getInstance());
    }

    /** Waits about n frames of the game loop. */
    static void frames(int n) {
        sleep(n * GameCanvas.frameTime + 30);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases the key of Input.keyCodes[index]. */
    static void press(int index) {
        display.keyPressed(-Input.keyCodes[index]);
        frames(2);
        display.keyReleased(-Input.keyCodes[index]);
        frames(1);
    }

    /** From the main list, moves down to an item and chooses it with the fire key. */
    static void choose(int item) {
        GameCanvas.getInstance().showMenu();
        frames(1);
        while (GameCanvas.screenMode == 0 && menuChoice() != item) {
            press(14);
        }
        press(17);
    }

    static int menuChoice() {
        try {
            Field field = GameCanvas.class.getDeclaredField("menu");
            field.setAccessible(true);
            return ((Menu) field.get(GameCanvas.getInstance())).choice;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints one frame into an image, as the host's display would, and gives its pixel at x, y. */
    static int pixel(int x, int y) {
        Image image = Image.createImage(360, 640);
        GameCanvas.getInstance().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Drags the pointer after a fruit until it is hit, for at most a second. */
    static void swipe(Fruit fruit) {
        display.pointerPressed(fruit.posX, fruit.posY);
        for (int i = 0; i < 200 && fruit.state == 0; i++) {
            display.pointerDragged(fruit.posX, fruit.posY);
            sleep(5);
        }
        display.pointerReleased(fruit.posX, fruit.posY);
    }
}
