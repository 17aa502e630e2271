/*
 * Plays rounds through Host, which keeps the game loop held so that every frame comes from
 * Host.step or a delivered input event and can be inspected. Each test enters a mode with
 * Host.choose, cuts fruits of chosen kinds and checks the statics that GameState and GameCanvas
 * keep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;


public class GameStateTest {

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    public void sliceScoresAndSplitsTheFruit() throws Exception {
        Host.choose(0);
        assertEquals(1, GameCanvas.screenMode);
        Fruit fruit = Host.cut(3);
        assertEquals(1, fruit.state);
        // Kind 3 takes cutAt's plain slice branch, the one that scores.
        assertTrue(Host.game().score > 0);
        Host.step(3);
        assertTrue(fruit.mirrorX > fruit.posX);
    }

    @Test
    public void aSlicedBombKeepsItsCourse() throws Exception {
        Host.choose(0);
        Fruit fruit;
        int x;
        // Repeats until a fresh kind-8 fruit moves left by exactly 1 per draw, so the check below
        // has a known course.
        do {
            fruit = Host.fruit(8);
            fruit.draw(Host.screen.getGraphics());
            x = fruit.posX;
            fruit.draw(Host.screen.getGraphics());
        } while (fruit.posX - x != -1);
        fruit.slice(fruit.kind, null, 0, null, null);
        fruit.state = 1;
        fruit.draw(Host.screen.getGraphics());
        // x was read before the second draw, so one more draw after slicing should reach x - 2.
        assertEquals(x - 2, fruit.posX);
    }

    @Test
    public void bombsEndALifeRoundAtTheHitLimitAndAKeyReturnsToTheMenu() throws Exception {
        Host.choose(0);
        // One short of the limit, so a single kind-6 hit ends the round once its explosion plays
        // out within eight frames.
        GameState.hitCount = GameState.hitLimit - 1;
        Host.cut(6);
        Host.step(8);
        assertEquals(GameState.hitLimit, GameState.hitCount);
        assertEquals(90, GameState.energy);
        assertTrue(GameState.gameOver);
        assertEquals(1, GameState.phase);
        assertEquals(GameCanvas.blackColor, Host.pixel(60, 90)); // the notice
        // In phase 1 update returns before launching, so the count cannot grow.
        int launched = Host.game().fruits.size();
        Host.step(25);
        assertTrue(Host.game().fruits.size() <= launched);
        Host.press(17);
        assertEquals(0, GameCanvas.screenMode);
    }

    @Test
    public void iceSlowsTheGameForAWhile() throws Exception {
        Host.choose(0);
        Host.cut(7);
        Host.step(GameState.iceFrames / 2);
        Host.cut(7);
        // Delay is added only while slowFrames is 0, so the second ice restarts the count but
        // frameTime stays one iceDelay up, not two.
        assertEquals(GameCanvas.defaultFrameTime + GameState.iceDelay, GameCanvas.frameTime);
        Host.step(GameState.iceFrames - 8);
        assertEquals(GameCanvas.defaultFrameTime + GameState.iceDelay, GameCanvas.frameTime);
        Host.step(8);
        assertEquals(GameCanvas.defaultFrameTime, GameCanvas.frameTime);
    }

    @Test
    public void timeRoundCountsDownInRealTimeAndClocksGiveSecondsBack() throws Exception {
        Host.choose(1);
        Host.hold(false);
        long before = GameCanvas.elapsedTime;
        // With the loop free, about 2000 ms of wall time should add about as much to elapsedTime.
        Host.sleep(2000);
        long counted = GameCanvas.elapsedTime - before;
        Host.hold(true);
        assertTrue("counted " + counted, counted > 1800 && counted < 2300);
        GameCanvas.elapsedTime = 20000;
        Host.cut(8);
        assertTrue(GameCanvas.elapsedTime < 20000 - GameState.clockSeconds * 1000 + 1500);
        GameState.hitCount = 0;
        Host.cut(6);
        Host.step(8);
        assertEquals(1, GameState.hitCount);
        assertFalse(GameState.gameOver);
        // 59999 ms leaves secondsLeft at 60 - 59 = 1; one more ms gives 60 - 60 = 0 and ends the
        // round.
        GameCanvas.elapsedTime = GameState.roundSeconds * 1000 - 1;
        Host.step(1);
        assertFalse(GameState.gameOver);
        GameCanvas.elapsedTime++;
        Host.step(1);
        assertTrue(GameState.gameOver);
    }

    @Test
    public void pauseFreezesTheRoundUntilAKey() throws Exception {
        Host.choose(0);
        Fruit fruit = (Fruit) Host.game().fruits.elementAt(0);
        MIDletBridge.getMIDletAccess().pauseApp();
        Host.step(1);
        int y = fruit.posY;
        Host.step(4);
        assertTrue(GameState.paused);
        assertEquals(y, fruit.posY);
        // drawOverlay blacks out only even rows, so row 0 is black and row 1 keeps the 0x203040
        // background.
        assertEquals(0, Host.pixel(180, 0)); // dimmed
        assertEquals(0x203040, Host.pixel(180, 1));
        Host.press(14);
        assertFalse(GameState.paused);
        assertTrue(fruit.posY != y);
    }

    @Test
    public void leavingARoundAndChoosingAModeStartsAFreshOne() throws Exception {
        Host.choose(0);
        Host.cut(1);
        GameState.hitCount = 2;
        GameState.energy = 20;
        GameCanvas.addDelay(60);
        Host.press(18);
        assertEquals(0, GameCanvas.screenMode);
        Host.choose(0);
        GameState game = Host.game();
        assertEquals(1, GameCanvas.screenMode);
        assertEquals(0, game.score);
        assertEquals(0, GameState.hitCount);
        assertEquals(100, GameState.energy);
        assertTrue(game.fruits.size() <= 2);
        assertEquals(GameCanvas.defaultFrameTime, GameCanvas.frameTime);
        assertTrue(GameCanvas.elapsedTime < 1000);
    }
}
