/*
 * Runs the main list and the help and about pages. Each draw() reads the keys newly pressed since
 * its last call, acts on them and then paints the current page. On the list, up and down move the
 * highlight with wrap-around, and fire or the left soft key runs choose(), which starts a round,
 * toggles sound, changes page or sets GameCanvas.screenMode. On a text page only the right soft
 * key acts, returning to the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 菜单类: 主菜单、帮助和关于
 */
public class Menu {
    private static final String[] items = {"生命模式", "时间模式", "音效", "帮助", "关于", "更多游戏", "退出"};
    /**
     * 0 the main list, 1 the help page, 2 the about page.
     */
    int page = 0;
    int choice = 0;
    /**
     * Input.keyState as last read, so that a held key counts only once.
     */
    private int lastKeys;

    public Menu() {
        open();
    }

    /**
     * Records the keys down now, so one still held from the last screen is not read as a fresh
     * press.
     */
    public void open() {
        page = 0;
        lastKeys = Input.keyState;
    }

    public void openAbout() {
        page = 2;
        lastKeys = Input.keyState;
    }

    public void draw(Graphics g) {
        // Bits set now but not at the last call: keyState going from 1 to 1 << 14 gives 1 << 14,
        // one step down.
        int pressed = Input.keyState & ~lastKeys;
        lastKeys = Input.keyState;
        // lastKeys is already updated, so the key that ends a pause does not also act on the list.
        if (GameState.paused) {
            pressed = 0;
        }
        if (page != 0) {
            if ((pressed & 1 << 19) != 0) {
                page = 0;
            }
        } else if ((pressed & 1 << 13) != 0) {
            // Adding items.length - 1 keeps the sum non-negative: from 0 this gives (0 + 6) % 7 =
            // 6, the last item.
            choice = (choice + items.length - 1) % items.length;
        } else if ((pressed & 1 << 14) != 0) {
            choice = (choice + 1) % items.length;
        } else if ((pressed & (1 << 17 | 1 << 18)) != 0) {
            choose();
        }

        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        g.setClip(0, 0, width, height);
        g.setColor(GameCanvas.blackColor);
        g.fillRect(0, 0, width, height);
        int lineHeight = GameCanvas.fontHeight + 8;
        if (page == 0) {
            for (int i = 0; i < items.length; i++) {
                int y = 40 + i * lineHeight;
                if (i == choice) {
                    g.setColor(GameCanvas.redColor);
                    g.fillRect(width / 4, y - 4, width / 2, lineHeight);
                }
                String item = items[i];
                if (i == 2) {
                    item += GameCanvas.soundOn == 1 ? ":开" : ":关";
                }
                g.setColor(GameCanvas.whiteColor);
                g.drawString(item, width / 2, y, Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString("确定", 5, height - 5, Graphics.LEFT | Graphics.BOTTOM);
            return;
        }
        // The text breaks at "/n", and a line wider than the screen goes on below.
        String text = page == 1 ? GameCanvas.helpText : GameCanvas.aboutText;
        g.setColor(GameCanvas.whiteColor);
        int perLine = (width - 20) / GameCanvas.charWidth;
        int y = 10;
        int start = 0;
        // After the last segment end is text.length(), so start passes it by 2 and the loop ends.
        // An empty segment, as between "/n/n", draws nothing and adds no height.
        while (start <= text.length()) {
            int end = text.indexOf("/n", start);
            if (end < 0) {
                end = text.length();
            }
            for (int i = start; i < end; i += perLine) {
                g.drawString(text.substring(i, Math.min(end, i + perLine)), 10, y,
                        Graphics.LEFT | Graphics.TOP);
                y += GameCanvas.fontHeight;
            }
            start = end + 2;
        }
        g.drawString("返回", width - 5, height - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void choose() {
        switch (choice) {
            case 0: // 生命模式
            case 1: // 时间模式
                // Choice 0 gives mode 0 and choice 1 gives mode 2, the value GameState treats as
                // the timed round.
                GameCanvas.gameMode = (byte) (choice * 2);
                GameCanvas.getInstance().init();
                GameCanvas.screenMode = 1;
                break;
            case 2: // 音效
                if (GameCanvas.soundOn == 0) {
                    GameCanvas.soundOn = 1;
                    GameCanvas.volume = 100;
                } else {
                    // stopSound() zeroes volume only when a player exists.
                    GameCanvas.soundOn = 0;
                    GameCanvas.volume = 0;
                    GameCanvas.stopSound(true);
                }
                break;
            case 3: // 帮助
                page = 1;
                break;
            case 4: // 关于
                GameCanvas.getInstance().showAbout();
                break;
            case 5: // 更多游戏: the publisher's address in aboutText
                GameCanvas.url = "http://www.publisher.example";
                GameCanvas.exitRequested = true;
                GameCanvas.screenMode = 6;
                break;
            case 6: // 退出
                GameCanvas.screenMode = 6;
                break;
        }
    }
}
