/*
 * Runs the game loop on its own thread and routes drawing, sound and input. run() calls repaint()
 * each frame and sleeps out the rest of frameTime, and paint() draws the menu or updates and draws
 * GameState according to screenMode, then the touch buttons below the play area. Sounds are
 * requested through static fields by playSound() and setVolume() and opened by updateSound()
 * between frames. Key events, and touches on the drawn buttons mapped by getKeyCode(), update the
 * bitmask in Input.keyState. When running turns false the loop ends and the MIDlet quits, opening
 * url first if exitRequested is set.
 */
package unnamed;

import basic.BeginMidlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 显示面板类
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Defaults only; the constructor sets both to 360, the play area above the touch panel drawn
     * by drawButtons().
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static byte gameMode = 0;
    public static boolean isStarted = false;
    public static int redColor = 0xff0000;
    public static int whiteColor = 0xffffff;
    public static int blackColor = 0;
    public static byte screenMode = 0;
    /**
     * Target milliseconds per frame for run().
     */
    static int defaultFrameTime = 60;
    /**
     * Changed by addDelay() and restored by resetDelay().
     */
    public static int frameTime = defaultFrameTime;
    private static Thread gameThread;
    private GameState gameState;
    private Menu menu;
    public static boolean running = true;
    /**
     * Milliseconds of play counted by run() while GameState.phase is 0; startGame() zeroes it.
     */
    public static long elapsedTime;
    /**
     * While true, run() only idles in 1 ms sleeps; startGame() clears it.
     */
    private static boolean paused;
    public static boolean isReady = false;
    public static GameCanvas instance;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final int fontHeight = font.getHeight();
    public static final int charWidth = font.stringWidth("宽");
    /**
     * Entries are separated by the two characters slash and n, not by newline characters.
     */
    public static String helpText = "左软键:菜单/n右软键:返回/n确认:确定键/n方向键上,下:移动菜单选项/n触摸屏幕水果:切开水果/n生命模式切中地雷掉血,切中冰块游戏节奏变慢/n时间模式切中钟表会恢复部分时间/n本游戏建议竖屏使用";
    public static String aboutText = "示例发行商/n示例标语/nwww.publisher.example/n客服电话:/n000-0000000/n客服邮箱:/n service@publisher.example/n内容提供:/n示例开发商";
    /**
     * Set only by sizeChanged(); paint() covers the screen with a message whenever width exceeds
     * height.
     */
    int canvasWidth;
    int canvasHeight;
    /**
     * When set, run() opens url through the MIDlet before quitting.
     */
    public static boolean exitRequested = false;
    public static String url = "";
    static boolean soundLoaded = false;
    /**
     * Path of the last requested sound; it is kept after the player closes, so setVolume() can
     * reopen it.
     */
    public static String soundPath = null;
    public static byte soundOn = 0;
    /**
     * Set by playSound() and setVolume(), consumed by updateSound() on the game thread.
     */
    public static boolean soundPending = false;
    public static int lastX = 0;
    public static int lastY = 0;
    public static Player player;
    /**
     * 0 blocks updateSound(); stopSound(true) resets it to 0.
     */
    public static byte volume;
    private static VolumeControl volumeControl;
    public static byte loopCount;
    /**
     * Index of the touched on-screen button, or -1 when none is held.
     */
    public byte selectedButton = -1;
    public int buttonWidth;
    public int buttonHeight;
    public Sprite[] buttons = null;
    public static boolean touchEnabled = true;
    public static boolean touchMode = true;
    /**
     * -1 while no touch is down; pointerReleased() resets both.
     */
    public static int pointerX = -1;
    public static int pointerY = -1;
    /**
     * X where the current touch began, compared with pointerX to tell the swipe direction.
     */
    public static int pointerStartX = 1;

    public GameCanvas() {
        // running must be false so the guard in startGame() lets it start the thread.
        running = false;
        paused = true;
        screenWidth = 360;
        screenHeight = 360;
        instance = this;

        // Start the game thread immediately
        startGame();

        // Initialize the game components
        init();
    }

    /**
     * Lengthens each frame; example: frameTime 60 plus 40 gives 100 ms frames until resetDelay().
     */
    public static void addDelay(int delay) {
        frameTime += delay;
    }

    public static void resetDelay() {
        frameTime = defaultFrameTime;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public void init() {
        gameState = new GameState();
        menu = new Menu();
        gameState.start();
    }

    public void showMenu() {
        if (menu == null) {
            menu = new Menu();
        }
        menu.open();
        screenMode = 0; // menu screen
    }

    public void showAbout() {
        if (menu == null) {
            menu = new Menu();
        }
        menu.openAbout();
        screenMode = 0; // menu screen
    }

    protected void paint(Graphics g) {
        g.setFont(font);
        // Game state advances inside paint (update, then draw), so game speed follows how often
        // paint runs. Other screenMode values draw nothing here.
        switch (screenMode) {
            case 0: // menu screen
                menu.draw(g);
                break;
            case 1: // game screen
                gameState.update();
                gameState.draw(g);
                break;
            case 6: // exit
                stopGame();
                break;
        }

        // Buttons, pause overlay and the portrait check are drawn after the screen so they sit on
        // top.
        if (touchEnabled) {
            drawButtons(g);
        }
        if (GameState.paused) {
            GameState.drawOverlay(g);
        }
        // canvasWidth and canvasHeight stay 0 until sizeChanged() runs, so this cover only appears
        // after a landscape size has been reported.
        if (canvasWidth > canvasHeight) {
            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.setColor(blackColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(whiteColor);
            g.drawString("\u8bf7\u7528\u7ad6\u5c4f\u4f7f\u7528",
                    canvasWidth / 2, canvasHeight / 2,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected void sizeChanged(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
        super.sizeChanged(w, h);
    }

    public void run() {
        // Loops until stopGame() clears running, then leaves the MIDlet.
        while (running) {
            if (!paused) {
                long start = System.currentTimeMillis();

                repaint();

                long end = System.currentTimeMillis();
                // The whole frame is added, and only in phase 0. repaint() only queues the paint,
                // so a frame lasts frameTime unless repaint() itself takes longer.
                if (GameState.phase == 0) {
                    elapsedTime += Math.max(end - start, frameTime);
                }

                // Example: frameTime 60 and a 5 ms repaint give a 55 ms sleep; an 80 ms repaint
                // gives none.
                long sleep = 0L;
                // Queued sounds open here, on this thread, between frames.
                updateSound();
                if (end - start < frameTime) {
                    sleep = frameTime - (end - start);
                }
                try {
                    Thread.sleep(sleep);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // After the loop ends, url is opened if exitRequested is set, then the MIDlet quits.
        if (exitRequested) {
            try {
                BeginMidlet.instance.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
        BeginMidlet.instance.quit();
    }

    public static void playSound(String path, int loop) {
        // Null or empty paths are ignored.
        if (path == null || path.equals("")) {
            return;
        }
        // The current player is released first; the new one is only created by updateSound() on
        // the next frame, and only if volume is non-zero.
        if (player != null) {
            try {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.close();
                player = null;
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        soundPath = path;
        // loop is stored as a byte.
        loopCount = (byte) loop;
        soundPending = true;
    }

    public static void stopSound(boolean forceClose) {
        try {
            if (player != null) {
                // forceClose releases the player and zeroes volume, so nothing plays until
                // setVolume() gives a non-zero level; otherwise the player only stops and
                // resumeSound() can restart it.
                if (forceClose) {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    }
                    if (player.getState() == Player.PREFETCHED) {
                        player.deallocate();
                    }
                    player.close();
                    player = null;
                    volumeControl = null;
                    volume = 0;
                } else {
                    player.stop();
                }
            }
        } catch (Exception e) {
        }
        // Any queued request is dropped either way, and errors are ignored.
        soundPending = false;
    }

    public static void resumeSound() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public static void setVolume(int val) {
        // Does nothing before any sound has been requested.
        if (soundPath == null) {
            return;
        }
        // Example: setVolume(100) with no live player queues soundPath, which updateSound() starts
        // at level 100 on the next frame; 0 closes the player.
        if (val != 0) {
            volume = (byte) val;
            if (volumeControl != null) {
                volumeControl.setLevel(val);
            } else {
                soundPending = true;
            }
        } else {
            stopSound(true);
        }
    }

    private void updateSound() {
        if (soundPending && volume != 0) {
            try {
                // The wav is loaded from the path as a class resource, realized and prefetched
                // before start, with the loop count set first.
                player = Manager.createPlayer(getClass()
                        .getResourceAsStream(soundPath),
                        "audio/x-wav");
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }
                if (player.getState() == Player.REALIZED) {
                    player.prefetch();
                }

                player.setLoopCount(loopCount);
                player.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // VolumeControl is fetched from each new player and set to the stored volume.
            if (player != null) {
                volumeControl = (VolumeControl) player.getControl("VolumeControl");
                volumeControl.setLevel(volume);
            }
            // Cleared even after a failure, so a bad path is not retried each frame.
            soundPending = false;
        }
    }

    public void keyPressed(int keyCode) {
        // Codes are folded to positive so negative device codes match the table.
        keyCode = Math.abs(keyCode);

        // Bit 0 is cleared on any press and set on any release; each matched table index i above 0
        // sets or clears bit i.
        Input.keyState &= ~1;

        // The search runs from the top and stops at index 1, so index 0 never matches and the
        // highest duplicate wins.
        for (int i = Input.keyCodes.length - 1; i > 0; --i) {
            if (Input.keyCodes[i] == keyCode) {
                Input.keyState |= 1 << i;
                break;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        keyCode = Math.abs(keyCode);
        Input.keyState |= 1;

        for (int i = Input.keyCodes.length - 1; i > 0; --i) {
            if (Input.keyCodes[i] == keyCode) {
                Input.keyState &= ~(1 << i);
                break;
            }
        }
    }

    public void startGame() {
        // Guards against starting a second thread.
        if (running) {
            return;
        }

        paused = false;
        elapsedTime = 0;
        running = true;
        gameThread = new Thread(this);
        Input.start();
        gameThread.start();
    }

    public static void stopGame() {
        // run() finishes its current pass, leaves its loop and quits the MIDlet.
        running = false;
    }

    public void showNotify() {
    }

    public void hideNotify() {
        // Same as pauseApp(): stops input and flags the game paused.
        if (running) {

            Input.stop();
            GameState.paused = true;
        }
    }

    public void drawButtons(Graphics g) {
        // Built once: eight sprites from one template, each placed around y 370, below the
        // 360-pixel play area. Example: button 1 sits at (buttonWidth/2 + 139, 445).
        if (buttons == null) {
            buttons = new Sprite[8];
            buttons[0] = Utils.loadSprite("/touch.sprite", "/touch.png");
            buttonWidth = buttons[0].getWidth();
            buttonHeight = buttons[0].getHeight();

            for (int i = 0; i < buttons.length; ++i) {
                if (i != 0) {
                    buttons[i] = new Sprite(buttons[0]);
                }

                int px = buttonWidth / 2;
                int py = 370;

                switch (i) {
                    case 0:
                        px += 24;
                        py += 17;
                        break;
                    case 1:
                        px += 139;
                        py += 75;
                        break;
                    case 2:
                        px += 247;
                        py += 17;
                        break;
                    case 3:
                        px += 40;
                        py += 128;
                        break;
                    case 4:
                        px += 139;
                        py += 128;
                        break;
                    case 5:
                        px += 239;
                        py += 128;
                        break;
                    case 6:
                        px += 139;
                        py += 233;
                        break;
                    case 7:
                        px += 139;
                        py += 181;
                        break;
                }
                buttons[i].setPosition(px, py);
            }
        }
        // Clears a 280-pixel black panel below the play area, then clips button drawing to its
        // first 210 rows.
        g.setClip(0, screenHeight, screenWidth, 280);
        g.setColor(blackColor);
        g.fillRect(0, screenHeight, screenWidth, 280);

        g.setClip(0, screenHeight, screenWidth, 210);
        for (int i = 0; i < buttons.length; ++i) {
            // The held button shows frame i + 8, so the sheet needs frames 0 to 15.
            if (i == selectedButton) {
                buttons[i].setFrame(i + 8);
            } else {
                buttons[i].setFrame(i);
            }
            buttons[i].drawAt(g, buttons[i].getX(), buttons[i].getY());
        }
        // Restores the play-area clip for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);

    }

    public static int getPointerX() {
        return pointerX;
    }

    public static int getPointerY() {
        return pointerY;
    }

    protected void pointerPressed(int x, int y) {
        // Only the first contact of a touch sets pointerStartX, since pointerX is -1 until then.
        if (pointerX == -1) {
            pointerStartX = x;
        }

        pointerX = x;
        pointerY = y;

        if (buttons != null && touchEnabled) {
            int i = 0;
            while (i < buttons.length) {
                // A 10 x 10 box at the pointer is tested against each button's rectangle, centred
                // on its position; the first hit becomes a key press and ends the search.
                if (Input.hitTest(x, y, 10, 10, buttons[i].getX() - buttonWidth / 2,
                        buttons[i].getY() - buttonHeight / 2, buttons[i].getWidth(),
                        buttons[i].getHeight())) {
                    selectedButton = (byte) i;
                    keyPressed(getKeyCode(selectedButton));
                    return;
                }
                ++i;
            }
        }
        // Touches outside the buttons leave no button selected.
        selectedButton = -1;
    }

    /**
     * A drag goes on as a touch, so pointerStartX keeps its first contact. A drag that began on a
     * button is left to its release.
     */
    protected void pointerDragged(int x, int y) {
        if (selectedButton == -1) {
            pointerPressed(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        pointerX = -1;
        pointerY = -1;
        pointerStartX = -1;

        // With no button held, getKeyCode(-1) gives 0, so the release sets bit 0 and only clears a
        // bit for a table entry equal to 0.
        keyReleased(getKeyCode(selectedButton));

        selectedButton = -1;
    }

    public int getKeyCode(int button) {
        // Buttons map to Input.keyCodes indices; any other value returns 0.
        switch (button) {
            case 0:
                return Input.keyCodes[18];
            case 1:
                return Input.keyCodes[13];
            case 2:
                return Input.keyCodes[19];
            case 3:
                return Input.keyCodes[15];
            case 4:
                return Input.keyCodes[17];
            case 5:
                return Input.keyCodes[16];
            case 6:
                return Input.keyCodes[1];
            case 7:
                return Input.keyCodes[14];
            case 8:
                return Input.keyCodes[10];
        }
        return 0;
    }
}
