/*
 * Starts the MIDlet through the test host and checks what it paints: the menu highlight and the
 * fire button in portrait, and only the notice in landscape.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StartTest {

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void midletShowsTheMenuAndTheButtonPanel() throws Exception {
        assertTrue(GameCanvas.running);
        assertSame(GameCanvas.getInstance(), Host.display.getCurrent());
        GameCanvas.getInstance().showMenu();
        Host.step(1);
        // The highlight row is found from the choice, so choice 0 gives y = 40.
        int highlight = 40 + Host.menu().choice * (GameCanvas.fontHeight + 8);
        assertEquals(GameCanvas.redColor, Host.pixel(100, highlight));
        assertEquals(0x606060, Host.pixel(179, 498)); // the fire button
    }

    @Test
    public void landscapeDisplayShowsOnlyTheNotice() {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.sizeChanged(640, 360);
        try {
            Host.step(1);
            assertEquals(0, Host.pixel(100, 40));
        } finally {
            canvas.sizeChanged(360, 640);
        }
        Host.step(1);
        assertEquals(0x606060, Host.pixel(179, 498));
    }
}
