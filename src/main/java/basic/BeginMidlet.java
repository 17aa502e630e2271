/*
 * MIDlet entry point: the constructor keeps itself in the static instance and shows a new
 * GameCanvas. Pausing stops input and flags the game paused only while the canvas loop runs, and
 * quit() ends the MIDlet through destroyApp().
 */
package basic;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameState;
import unnamed.Input;

public class BeginMidlet extends MIDlet {
    public static BeginMidlet instance;

    public BeginMidlet() {
        instance = this;
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected void startApp() {
    }

    protected void pauseApp() {
        if (GameCanvas.running) {
            Input.stop();
            GameState.paused = true;
        }
    }

    public void quit() {
        try {
            destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
