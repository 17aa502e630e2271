package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 游戏状态类: 出水果、切水果、特效、计分和弹窗
 */
public class GameState {
    /**
     * Set by the host's pause; drawOverlay() clears it again on a key or touch.
     */
    public static boolean paused = false;
    public static int hitCount = 0;
    public static int hitLimit = 3;
    public static boolean gameOver = false;
    public static int energy = 100;
    /**
     * 0 while a round is played, 1 while it is paused or over. The clock runs only in phase 0.
     */
    public static int phase = 0;
    /**
     * Seconds of a round in time mode, and the seconds a cut clock gives back.
     */
    static final int roundSeconds = 60;
    static final int clockSeconds = 5;
    /**
     * Cut ice lengthens every frame by iceDelay milliseconds for iceFrames frames.
     */
    static final int iceDelay = 60;
    static final int iceFrames = 80;
    /**
     * A new launch every launchFrames frames.
     */
    static final int launchFrames = 20;
    /**
     * 0 shows no popup; draw() knows only kind 1.
     */
    private static int popupKind = 0;
    private static int popupX;
    private static int popupWidth;
    private static int popupMarginX;
    private static int popupMarginY;
    private static int popupY;

    /**
     * Indexed by fruit kind 0 to 8. Launches pick 0 to 7, and kind 8 appears only in place of 7 in
     * time mode.
     */
    private static Sprite[] kinds = new Sprite[9];
    private static Sprite splash;
    private static Sprite burst;
    private static Sprite card;
    /**
     * Loaded last in start(), so a non-null value means every sprite above is loaded.
     */
    private static Image digits;
    Vector fruits = new Vector();
    int score = 0;
    /**
     * Counts only the frames that reach the launch step, so pauses, game over and the menu keys do
     * not advance launches.
     */
    private int frames = 0;
    /**
     * Frames left of the ice slowdown; 0 while the game runs at its normal pace.
     */
    private int slowFrames = 0;
    /**
     * A key or the pointer was down in the last frame.
     */
    private boolean held = false;

    /**
     * Loads the sprites the first time, and begins a fresh round in the mode GameCanvas.gameMode
     * names.
     */
    public void start() {
        if (digits == null) {
            for (int i = 0; i < kinds.length; i++) {
                kinds[i] = Utils.loadSprite("/fruit" + i + ".sprite", "/sprites.png");
            }
            splash = Utils.loadSprite("/splash.sprite", "/sprites.png");
            burst = Utils.loadSprite("/burst.sprite", "/sprites.png");
            card = Utils.loadSprite("/card.sprite", "/sprites.png");
            digits = Utils.loadImage("/ui/sgz.png");
        }
        // The shared effects stay hidden until a slice rewinds them.
        while (!burst.isFinished()) {
            burst.animate();
        }
        while (!card.isFinished()) {
            card.animate();
        }
        hitCount = 0;
        energy = 100;
        gameOver = false;
        phase = 0;
        popupKind = 0;
        GameCanvas.elapsedTime = 0;
        // -1 makes the first touch of the round start a new path instead of joining the last
        // round's point.
        GameCanvas.lastX = -1;
        // Ends a slowdown that a round left unfinished may have left in place.
        GameCanvas.resetDelay();
    }

    /**
     * kind 1 is the game-over notice, a box centred at x, width plus a margin on each side wide,
     * whose text starts at y.
     */
    public static void showPopup(int kind, int x, int width, int marginX, int marginY, int y) {
        popupKind = kind;
        popupX = x;
        popupWidth = width;
        popupMarginX = marginX;
        popupMarginY = marginY;
        popupY = y;
    }

    public void update() {
        boolean input = keyOrTouch();
        // True only on the first frame of a press, so a key or touch still held when the round
        // ends does not leave the notice at once.
        boolean pressed = input && !held;
        held = input;
        phase = paused || gameOver ? 1 : 0;
        if (phase != 0) {
            if (gameOver && pressed) {
                GameCanvas.getInstance().showMenu();
            }
            return;
        }
        // The left soft key (菜单) and the right soft key (返回) both lead to the menu.
        if ((Input.keyState & (1 << 18 | 1 << 19)) != 0) {
            GameCanvas.getInstance().showMenu();
            return;
        }
        // Menu.choose sets gameMode to 0 for the life mode and to 2 for the time mode.
        if (GameCanvas.gameMode == 2 && secondsLeft() == 0) {
            gameOver = true;
            // On a 360 by 640 screen the box runs from x 50 to 310, and its text starts at y 213.
            showPopup(1, GameCanvas.screenWidth / 2, GameCanvas.screenWidth / 2, 40, 40,
                    GameCanvas.screenHeight / 3);
            return;
        }
        // Counts down once per played frame; the normal delay returns on the frame it reaches 0,
        // iceFrames frames after the last ice cut.
        if (slowFrames > 0 && --slowFrames == 0) {
            GameCanvas.resetDelay();
        }
        int x = GameCanvas.pointerX;
        int y = GameCanvas.pointerY;
        if (x != -1) {
            // The pointer's path since the last frame is followed in steps of 10 pixels.
            int fromX = GameCanvas.lastX == -1 ? x : GameCanvas.lastX;
            int fromY = GameCanvas.lastX == -1 ? y : GameCanvas.lastY;
            // From (0, 0) to (35, 12): steps = 35 / 10 + 1 = 4, so boxes are cut at x 0, 8, 17, 26
            // and 35, never more than 10 pixels apart.
            int steps = Math.max(Math.abs(x - fromX), Math.abs(y - fromY)) / 10 + 1;
            for (int s = 0; s <= steps; s++) {
                cutAt(fromX + (x - fromX) * s / steps, fromY + (y - fromY) * s / steps);
            }
        }
        // -1 while the pointer is up, so the next touch starts a fresh path.
        GameCanvas.lastX = x;
        GameCanvas.lastY = y;
        // Launched after the cuts, so that a new fruit is placed by its first draw before it can be hit.
        if (frames++ % launchFrames == 0) {
            for (int n = Utils.random(1, 2); n > 0; n--) {
                // In time mode kind 7 is swapped for 8, so ice comes only in life rounds and
                // clocks only in time rounds.
                int kind = Utils.random(0, 7);
                if (kind == 7 && GameCanvas.gameMode == 2) {
                    kind = 8;
                }
                fruits.addElement(new Fruit((byte) kind, kinds[kind]));
            }
        }
        // A fruit is dropped once it has fallen a screen's height below the play area.
        for (int i = fruits.size() - 1; i >= 0; i--) {
            if (((Fruit) fruits.elementAt(i)).posY > GameCanvas.screenHeight * 2) {
                fruits.removeElementAt(i);
            }
        }
    }

    /**
     * Cuts every whole fruit under a 10 by 10 box at x, y.
     */
    private void cutAt(int x, int y) {
        for (int i = 0; i < fruits.size(); i++) {
            Fruit fruit = (Fruit) fruits.elementAt(i);
            // A fruit leaves state 0 on its first cut, so the overlapping boxes of one swipe never
            // cut it twice.
            if (fruit.state != 0 || !fruit.intersects(x - 5, y - 5, 10, 10)) {
                continue;
            }
            fruit.state = 1;
            if (fruit.kind == 6) {
                // The explosion plays out, then Fruit.draw() calls hurtPlayer().
                fruit.setHitMode(1);
                fruit.setFrame(1);
            } else if (fruit.kind >= 7) {
                // Each cut plays its own copy of burst; the copy starts finished, as start() left
                // burst, so it must be rewound to show.
                Sprite effect = new Sprite(burst);
                Utils.recycle(effect);
                fruit.cut(0, splash, effect);
                if (fruit.kind == 7) {
                    // More ice while slowed lengthens the while, not the frames.
                    if (slowFrames == 0) {
                        GameCanvas.addDelay(iceDelay);
                    }
                    slowFrames = iceFrames;
                } else {
                    // Clamped at 0: a clock cut at 3000 ms leaves 0, not -2000, so secondsLeft()
                    // never passes roundSeconds.
                    GameCanvas.elapsedTime = Math.max(0, GameCanvas.elapsedTime - clockSeconds * 1000);
                }
            } else {
                // Only kinds 0 to 5 score.
                fruit.slice(fruit.kind, splash, 0, burst, card);
                score++;
            }
        }
    }

    /**
     * Whether a key is held or the pointer is down.
     */
    private static boolean keyOrTouch() {
        // Bit 0 only marks that every key is released, so it is masked off.
        return (Input.keyState & ~1) != 0 || GameCanvas.pointerX != -1;
    }

    static int secondsLeft() {
        // elapsedTime 59999 gives 60 - 59 = 1 second and 60000 gives 0; a round shows 60 for its
        // first 999 ms.
        return (int) Math.max(0, roundSeconds - GameCanvas.elapsedTime / 1000);
    }

    public void draw(Graphics g) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        // The clip is reset so the whole screen is cleared whatever clip an earlier painter left.
        g.setClip(0, 0, width, height);
        g.setColor(0x203040);
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < fruits.size(); i++) {
            ((Fruit) fruits.elementAt(i)).draw(g);
        }
        // burst and card draw over the fruit, and only while a slice has left them unfinished.
        Sprite[] effects = {burst, card};
        for (int i = 0; i < effects.length; i++) {
            if (!effects[i].isFinished()) {
                effects[i].animate();
                effects[i].drawAt(g, effects[i].getX(), effects[i].getY());
            }
        }

        // The digit strip holds ten cells, so a cell is a tenth of its width.
        Utils.drawText(g, digits, score + "", 10, 10, digits.getWidth() / 10, digits.getHeight());
        g.setColor(GameCanvas.whiteColor);
        String status = GameCanvas.gameMode == 0 ? "失误:" + hitCount + "/" + hitLimit
                : "时间:" + secondsLeft();
        g.drawString(status, width - 10, 10, Graphics.RIGHT | Graphics.TOP);
        g.drawString("能量:" + energy, width - 10, 10 + GameCanvas.fontHeight,
                Graphics.RIGHT | Graphics.TOP);
        g.drawString("菜单", 5, height - 5, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);

        if (popupKind == 1) {
            g.setColor(GameCanvas.blackColor);
            // The box is width plus both margins wide, and two text lines plus both margins high.
            g.fillRect(popupX - popupWidth / 2 - popupMarginX, popupY - popupMarginY,
                    popupWidth + 2 * popupMarginX, 2 * GameCanvas.fontHeight + 2 * popupMarginY);
            g.setColor(GameCanvas.whiteColor);
            g.drawString("游戏结束", popupX, popupY, Graphics.HCENTER | Graphics.TOP);
            g.drawString("得分:" + score, popupX, popupY + GameCanvas.fontHeight,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Dims the screen with the pause notice. A key or a touch resumes the game.
     */
    public static void drawOverlay(Graphics g) {
        // Input.start() clears the key that resumed, so it is not read as held in the next frame.
        if (keyOrTouch()) {
            paused = false;
            Input.start();
            return;
        }
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        g.setClip(0, 0, width, height);
        // Every other line is blacked out, as the host draws no alpha blending.
        g.setColor(GameCanvas.blackColor);
        // Rows 0, 2, 4 and so on turn black; odd rows keep the frame underneath.
        for (int y = 0; y < height; y += 2) {
            g.drawLine(0, y, width, y);
        }
        g.setColor(GameCanvas.whiteColor);
        g.drawString("游戏暂停", width / 2, height / 2 - GameCanvas.fontHeight,
                Graphics.HCENTER | Graphics.TOP);
        g.drawString("按任意键继续", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
    }
}
