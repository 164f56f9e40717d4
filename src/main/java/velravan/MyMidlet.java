/*
 * Creates and initializes one GameCanvas on first start, resumes it on later starts, and shows it;
 * pausing calls the static GameCanvas.pauseGame.
 */
package velravan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet {
    private GameCanvas canvas = null;

    public MyMidlet() {
    }

    protected void startApp() {
        // startApp runs again after a pause, so a null canvas marks the first start.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.initialize();
        } else {
            this.canvas.resumeGame();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        // Tells the platform that destruction is complete.
        this.notifyDestroyed();
    }

    protected void pauseApp() {
        if (this.canvas != null) {
            GameCanvas.pauseGame();
        }

    }
}
