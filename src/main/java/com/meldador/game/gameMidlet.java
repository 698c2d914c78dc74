/*
 * Entry point that builds one GameMain canvas on the first startApp and shows it on every start,
 * passing pause to the canvas and destroy to the shared static cleanup.
 */
package com.meldador.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvasBase;
import unnamed.GameMain;

public class gameMidlet extends MIDlet {
    private boolean started = false;
    private GameCanvasBase gameScreen;

    
    public void startApp() throws MIDletStateChangeException {
        // The started flag makes a resume after pause reuse gameScreen instead of building a
        // second game.
        if (!started) {
            started = true;
            gameScreen = new GameMain(this);
        } 
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void pauseApp() {
        gameScreen.hideNotify();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameCanvasBase.cleanup();
    }
}
