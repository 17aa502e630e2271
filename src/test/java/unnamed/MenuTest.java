/*
 * Drives the game's menu through the shared test host, which each test starts afresh. Each test
 * sends keys or menu choices, lets frames run, then checks the menu's choice and page, the sound
 * fields on GameCanvas, or whether the loop and the MIDlet have ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
    /**
     * Static so the anonymous listener can append to it; it is never cleared, so only the end of
     * the text is checked.
     */
    static String message = "";

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void aHeldKeyMovesOnceAndTheListWrapsAtItsEnds() throws Exception {
        GameCanvas.getInstance().showMenu();
        int choice = Host.menu().choice;
        // Press and release are sent by hand with five frames between, to show that a held key
        // moves the choice once and does not repeat.
        Host.display.keyPressed(-Input.keyCodes[14]);
        Host.deliver();
        Host.step(5);
        Host.display.keyReleased(-Input.keyCodes[14]);
        Host.deliver();
        // The list has seven items, so from choice 6 the expected result is (6 + 1) % 7 = 0.
        assertEquals((choice + 1) % 7, Host.menu().choice);
        while (Host.menu().choice != 0) {
            Host.press(14);
        }
        // Moving up from the first item wraps to the last, index 6, and the next move down wraps
        // back to 0.
        Host.press(13);
        assertEquals(6, Host.menu().choice);
        Host.press(14);
        assertEquals(0, Host.menu().choice);
    }

    @Test
    public void helpAndAboutShowTheirPagesUntilTheRightSoftKey() throws Exception {
        Host.choose(3);
        assertEquals(1, Host.menu().page);
        // The page counts as shown when the host reports drawing in a band 340 wide and one font
        // line high at (10, 10).
        assertTrue(Host.drawn(10, 10, 340, GameCanvas.fontHeight));
        Host.press(19);
        assertEquals(0, Host.menu().page);
        Host.choose(4);
        assertEquals(2, Host.menu().page);
        assertTrue(Host.drawn(10, 10, 340, GameCanvas.fontHeight));
        Host.press(19);
        assertEquals(0, Host.menu().page);
    }

    @Test
    public void soundItemSwitchesTheCutSound() throws Exception {
        // The first toggle leaves sound on at volume 100; the second turns it off, sets volume to
        // 0 and drops the player.
        Host.choose(2);
        assertEquals(1, GameCanvas.soundOn);
        assertEquals(100, GameCanvas.volume);
        Host.choose(0);
        Host.cut(0);
        assertEquals("/music/cut.wav", GameCanvas.soundPath);
        Host.hold(false); // the loop makes the player
        // The loop is released for 300 ms so it can create the player, then held again so the
        // checks see a stable state.
        Host.sleep(300);
        Host.hold(true);
        assertNotNull(GameCanvas.player);
        assertTrue(GameCanvas.running);
        Host.choose(2);
        assertEquals(0, GameCanvas.soundOn);
        assertEquals(0, GameCanvas.volume);
        assertNull(GameCanvas.player);
    }

    @Test
    public void moreGamesHandsThePublishersAddressToTheHostAndEnds() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                message += text;
            }
        });
        Host.choose(5);
        assertTrue(GameCanvas.exitRequested);
        Host.hold(false);
        Host.sleep(500);
        assertFalse(GameCanvas.running);
        assertTrue(message, message.endsWith("http://www.publisher.example"));
        // The current MIDlet is no longer BeginMidlet's instance once the MIDlet has ended.
        assertTrue(MIDletBridge.getCurrentMIDlet() != basic.BeginMidlet.instance);
    }

    @Test
    public void exitEndsTheLoopAndTheMidlet() throws Exception {
        Host.choose(6);
        Host.hold(false);
        Host.sleep(500);
        assertFalse(GameCanvas.running);
        // Unlike the more-games item, exit leaves exitRequested false.
        assertFalse(GameCanvas.exitRequested);
        assertTrue(MIDletBridge.getCurrentMIDlet() != basic.BeginMidlet.instance);
    }
}
