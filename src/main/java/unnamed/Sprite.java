package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 精灵类: 一张图切成等大的格子, 每个帧号是一串轮流显示的格子
 */
public class Sprite {
    private Image image;
    private int width;
    private int height;
    /**
     * frames[n] lists the cells that frame n shows in turn, counted along the rows of the image.
     */
    private int[][] frames;
    /**
     * An index into frames; set it through setFrame() so that the step is rewound too.
     */
    int frame = 0;
    /**
     * The cell of the frame being shown: -1 until the first animate().
     */
    private int step = -1;
    private boolean finished = false;
    private int x = 0;
    private int y = 0;

    Sprite(Image image, int width, int height, int[][] frames) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.frames = frames;
    }

    /**
     * Shares the image and the frames; the frame, step and place are the copy's own.
     */
    public Sprite(Sprite sprite) {
        // Changing the copy's frame, step or place leaves the source untouched.
        this(sprite.image, sprite.width, sprite.height, sprite.frames);
        frame = sprite.frame;
        step = sprite.step;
        finished = sprite.finished;
        x = sprite.x;
        y = sprite.y;
    }

    public void setFrame(int n) {
        frame = n;
        step = -1;
        finished = false;
    }

    /**
     * Moves to the next cell of the frame, and after the last one back to the first.
     */
    public void animate() {
        int[] cells = frames[frame];
        // A frame of four cells shows 0, 1, 2, 3 and is finished on the fourth call; a one-cell
        // frame on the first.
        step = (step + 1) % cells.length;
        if (step == cells.length - 1) {
            // finished stays true through later loops until setFrame().
            finished = true;
        }
    }

    /**
     * True once the last cell of the frame has been shown.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Draws the current cell centred at x, y, within the clip the caller has set.
     */
    public void drawAt(Graphics g, int x, int y) {
        // Before the first animate() the step is -1, so cell 0 shows.
        int cell = frames[frame][Math.max(step, 0)];
        // With an image 200 wide and cells 40 by 40 there are 5 columns, so cell 7 is cut from 80,
        // 40.
        int columns = image.getWidth() / width;
        g.drawRegion(image, cell % columns * width, cell / columns * height, width, height, 0,
                x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
