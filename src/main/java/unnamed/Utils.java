package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 工具类
 */
public class Utils {
    private static Random random = new Random();

    /**
     * A whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        // random(1, 2) takes nextInt(2), 0 or 1, and adds 1. A max below min makes nextInt throw.
        return min + random.nextInt(max - min + 1);
    }

    public static Image loadImage(String path) {
        try {
            // On a read failure the trace is printed and null returned.
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A .sprite file is lines of numbers: the first gives the cell width and height, and each
     * following line, from frame 0 on, the cells that frame shows in turn.
     */
    public static Sprite loadSprite(String spritePath, String imagePath) {
        Vector lines = new Vector();
        Vector numbers = new Vector();
        // -1 while no digit has been read since the last number ended.
        int number = -1;
        try {
            InputStream in = Utils.class.getResourceAsStream(spritePath);
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    // "12 7" reads 1, then 12, and the space stores 12.
                    number = Math.max(number, 0) * 10 + c - '0';
                    continue;
                }
                if (number >= 0) {
                    numbers.addElement(new Integer(number));
                    number = -1;
                }
                // Only lines that held numbers are kept, so blank lines do not shift frame
                // numbers; -1 keeps a last line with no newline.
                if ((c == '\n' || c == -1) && numbers.size() > 0) {
                    int[] line = new int[numbers.size()];
                    for (int i = 0; i < line.length; i++) {
                        line[i] = ((Integer) numbers.elementAt(i)).intValue();
                    }
                    lines.addElement(line);
                    numbers.removeAllElements();
                }
            } while (c != -1);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int[] size = (int[]) lines.elementAt(0);
        int[][] frames = new int[lines.size() - 1][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (int[]) lines.elementAt(i + 1);
        }
        return new Sprite(loadImage(imagePath), size[0], size[1], frames);
    }

    /**
     * Draws the digits of text from a strip of ten cells, 0 to 9, left to right from x, y. Other
     * characters leave their place empty.
     */
    public static void drawText(Graphics g, Image image, String text, int x, int y,
            int cellWidth, int cellHeight) {
        for (int i = 0; i < text.length(); i++) {
            // '7' - '0' is 7, so the cell starts at 7 * cellWidth; a space gives -16 and is
            // skipped.
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                g.drawRegion(image, digit * cellWidth, 0, cellWidth, cellHeight, 0,
                        x + i * cellWidth, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Rewinds a shared effect sprite so that it plays again at its new place.
     */
    public static void recycle(Sprite sprite) {
        // Setting the same frame again rewinds it and clears finished.
        sprite.setFrame(sprite.frame);
    }
}
