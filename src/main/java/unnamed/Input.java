package unnamed;

/*
 按键状态类
 */
public class Input {

    /**
     * Bit 0 is set while every key is released; bit i is set while the key of keyCodes[i] is held.
     */
    public static int keyState = 1;

    /**
     * Key codes without sign, by index: 1–9 the digits 1 to 9, 10 the digit 0, 11 '*', 12 '#',
     * 13 up, 14 down, 15 left, 16 right, 17 fire, 18 left soft key, 19 right soft key. Index 0 is
     * unused.
     */
    public static int[] keyCodes = {0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 42, 35,
            1, 2, 3, 4, 5, 6, 7};

    /**
     * Input starts with no key held.
     */
    public static void start() {
        // keyState 1 is bit 0 alone: no key held.
        keyState = 1;
    }

    /**
     * Lets go of every key, so none stays held while the game is hidden.
     */
    public static void stop() {
        start();
    }

    /**
     * Whether two rectangles overlap. Edges that only touch do not count.
     */
    public static boolean hitTest(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        // Boxes at x 0 and 10, both 10 wide, fail 10 < 10 and so do not overlap.
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }
}
