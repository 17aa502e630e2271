package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameStateTest {

    @Before
    public void start() {
        Host.start();
    }

    /** Launches a fruit of the kind into the running round and swipes it. */
    static Fruit cut(int kind) throws Exception {
        Fruit fruit = new Fruit((byte) kind, Utils.loadSprite("/fruit" + kind + ".sprite", "/sprites.png"));
        Host.game().fruits.addElement(fruit);
        Host.frames(3);
        Host.swipe(fruit);
        assertEquals(1, fruit.state);
        return fruit;
    }

    @Test
    public void sliceScoresAndSplitsTheFruit() throws Exception {
        Host.choose(0);
        assertEquals(1, GameCanvas.screenMode);
        Fruit fruit = cut(3);
        assertTrue(Host.game().score > 0);
        Host.frames(3);
        assertTrue(fruit.mirrorX > fruit.posX);
    }

    @Test
    public void bombsEndALifeRoundAtTheHitLimitAndAKeyReturnsToTheMenu() throws Exception {
        Host.choose(0);
        GameState.hitCount = GameState.hitLimit - 1;
        cut(6);
        Host.frames(8);
        assertEquals(GameState.hitLimit, GameState.hitCount);
        assertEquals(90, GameState.energy);
        assertTrue(GameState.gameOver);
        assertEquals(1, GameState.phase);
        assertEquals(GameCanvas.blackColor, Host.pixel(60, 90)); // the notice
        int launched = Host.game().fruits.size();
        Host.frames(25);
        assertTrue(Host.game().fruits.size() <= launched);
        Host.press(17);
        assertEquals(0, GameCanvas.screenMode);
    }

    @Test
    public void iceSlowsTheGameForAWhile() throws Exception {
        Host.choose(0);
        cut(7);
        assertEquals(GameCanvas.defaultFrameTime + GameState.iceDelay, GameCanvas.frameTime);
        Host.sleep(GameState.iceFrames * GameCanvas.frameTime + 500);
        assertEquals(GameCanvas.defaultFrameTime, GameCanvas.frameTime);
    }

    @Test
    public void timeRoundCountsDownInRealTimeAndClocksGiveSecondsBack() throws Exception {
        Host.choose(1);
        long before = GameCanvas.elapsedTime;
        Host.sleep(2000);
        long counted = GameCanvas.elapsedTime - before;
        assertTrue("counted " + counted, counted > 1800 && counted < 2300);
        GameCanvas.elapsedTime = 20000;
        cut(8);
        assertTrue(GameCanvas.elapsedTime < 20000 - GameState.clockSeconds * 1000 + 1500);
        GameState.hitCount = 0;
        cut(6);
        Host.frames(8);
        assertEquals(1, GameState.hitCount);
        assertFalse(GameState.gameOver);
        GameCanvas.elapsedTime = GameState.roundSeconds * 1000 - 300;
        Host.frames(10);
        assertTrue(GameState.gameOver);
        assertEquals(0, GameState.secondsLeft());
    }

    @Test
    public void pauseFreezesTheRoundUntilAKey() throws Exception {
        Host.choose(0);
        Fruit fruit = (Fruit) Host.game().fruits.elementAt(0);
        MIDletBridge.getMIDletAccess().pauseApp();
        Host.frames(1);
        int y = fruit.posY;
        Host.frames(4);
        assertTrue(GameState.paused);
        assertEquals(y, fruit.posY);
        Host.press(14);
        assertFalse(GameState.paused);
        assertTrue(fruit.posY != y);
    }

    @Test
    public void leavingARoundAndChoosingAModeStartsAFreshOne() throws Exception {
        Host.choose(0);
        cut(1);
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
