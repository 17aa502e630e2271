/*
 * Checks input through Host and the emulator's display: panel buttons and the pointer setting
 * Input.keyState and GameCanvas's pointer fields, one drag cutting every fruit on its path, and
 * the helpers hitTest, Utils.random and Sprite animation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class InputTest {

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void panelButtonHoldsItsKeyAndPressedLookUntilLifted() {
        Host.display.pointerPressed(179, 445); // button 1, up
        Host.deliver();
        // Bit 13 is the up key, and the button shows its pressed shade until lifted.
        assertEquals(1 << 13, Input.keyState);
        assertEquals(0xd0d0d0, Host.pixel(179, 445));
        Host.display.pointerReleased(179, 445);
        Host.deliver();
        // Only bit 0, the all-released bit, remains.
        assertEquals(1, Input.keyState);
        assertEquals(0x606060, Host.pixel(179, 445));
    }

    @Test
    public void dragMovesThePointerAndKeepsItsStart() {
        Host.display.pointerPressed(50, 100);
        Host.deliver();
        Host.display.pointerDragged(200, 120);
        Host.deliver();
        assertEquals(200, GameCanvas.pointerX);
        assertEquals(120, GameCanvas.pointerY);
        assertEquals(50, GameCanvas.pointerStartX);
        Host.display.pointerReleased(200, 120);
        Host.deliver();
        assertEquals(-1, GameCanvas.pointerX);
    }

    @Test
    public void swipeCutsEveryFruitItCrossesWithTheSplashItsWay() throws Exception {
        Host.choose(0);
        GameState game = Host.game();
        game.fruits.removeAllElements();
        Fruit first = Host.fruit(0);
        Fruit second = Host.fruit(2);
        game.fruits.addElement(first);
        game.fruits.addElement(second);
        Host.step(12);
        Fruit left = first.posX < second.posX ? first : second;
        Fruit right = left == first ? second : first;
        // The drag arrives as one event, and update walks the line from 45 pixels left of one
        // fruit to the other in 10-pixel steps, hitting both.
        Host.display.pointerPressed(left.posX - 45, left.posY);
        Host.deliver();
        Host.display.pointerDragged(right.posX, right.posY);
        Host.deliver();
        Host.display.pointerReleased(right.posX, right.posY);
        Host.deliver();
        assertEquals(1, left.state);
        assertEquals(1, right.state);
        Image image = Image.createImage(360, 640);
        left.draw(image.getGraphics());
        right.draw(image.getGraphics());
        // Both show the splash colour of frame 0 at first, and six more draws play the left one
        // past it.
        assertEquals(0xff4080, Host.pixel(image, left.posX + 5, left.posY)); // frame 0
        assertEquals(0xff4080, Host.pixel(image, right.posX + 5, right.posY));
        for (int i = 0; i < 6; i++) {
            left.draw(image.getGraphics());
        }
        assertTrue(Host.pixel(image, left.posX + 5, left.posY) != 0xff4080); // played out
    }

    @Test
    public void hitTestCountsOverlapButNotTouchingEdges() {
        assertTrue(Input.hitTest(0, 0, 10, 10, 9, 9, 10, 10));
        // x2 < x + w is 10 < 10, which is false, so edges that only touch do not overlap.
        assertFalse(Input.hitTest(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(Input.hitTest(0, 0, 10, 10, 0, 10, 10, 10));
        assertTrue(Input.hitTest(5, 5, 1, 1, 0, 0, 10, 10));
    }

    @Test
    public void randomIncludesBothEnds() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 200; i++) {
            int n = Utils.random(1, 2);
            assertTrue(n == 1 || n == 2);
            // seen is indexed by the value itself, so index 0 stays unused.
            seen[n] = true;
        }
        assertTrue(seen[1] && seen[2]);
    }

    @Test
    public void spriteFramePlaysItsCellsThenLoops() {
        Sprite sprite = Utils.loadSprite("/fruit6.sprite", "/sprites.png");
        sprite.setFrame(1); // the explosion, four cells
        for (int i = 0; i < 3; i++) {
            sprite.animate();
            assertFalse(sprite.isFinished());
        }
        // Taken after the third cell, the copy keeps its own step and flag, so the fourth
        // animate() finishes only the original.
        Sprite copy = new Sprite(sprite);
        sprite.animate();
        assertTrue(sprite.isFinished());
        assertFalse(copy.isFinished());
        // recycle() rewinds to step -1, so the next animate() shows cell 0 and is not finished.
        Utils.recycle(sprite);
        sprite.animate();
        assertFalse(sprite.isFinished());
    }
}
