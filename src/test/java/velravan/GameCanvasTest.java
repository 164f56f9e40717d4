/*
 * Drives the real MIDlet in the emulator. It covers the game's statics after start, pausing and
 * resuming the loop and music through the MIDlet's life cycle, and quitting with the pound key. It
 * also covers scrolling with the direction keys and equipping with fire. Each test starts a fresh
 * MIDlet, waits for its canvas and quits it afterwards.
 */
package velravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

@RunWith(MidletRunner.class)
public class GameCanvasTest {
    private MyMidlet midlet;
    private MIDletAccess access;
    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        // The bag is static and initialize only adds to it, so it is emptied before each start to
        // keep its size at the table's four items.
        GameCanvas.bag.removeAllElements();
        this.midlet = new MyMidlet();
        this.access = MIDletBridge.getMIDletAccess(this.midlet);
        this.access.startApp();
        // Polls up to 40 times, 25 ms apart, about a second in all, for the canvas to become
        // current.
        for (int i = 0; i < 40 && this.canvas == null; ++i) {
            Thread.sleep(25L);
            this.canvas = (GameCanvas) Display.getDisplay(this.midlet).getCurrent();
        }
    }

    // Quits, and waits for the game loop to end, so that it leaves the next test's game alone.
    @After
    public void quit() throws Exception {
        // A null context means the test already quit the MIDlet, so pound is not pressed again.
        if (MIDletBridge.getMIDletContext(this.midlet) != null) {
            this.canvas.keyPressed(Canvas.KEY_POUND);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MIDletThread-")) {
                thread.join(5000L);
            }
        }
    }

    static Player music() throws Exception {
        // Reads SoundManager's private player array by reflection and returns slot 0, where the
        // theme is loaded; the slot may still be null.
        Field players = SoundManager.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(null))[0];
    }

    // Waits for the game loop to step the foe's frame and for the music to reach the state.
    private static boolean running(int frame, int musicState) throws Exception {
        // Up to 40 polls, 25 ms apart; true once the foe has left the given frame and the music is
        // in the given state.
        for (int i = 0; i < 40; ++i) {
            if (GameCanvas.sprites[1].getFrame() != frame && music() != null && music().getState() == musicState) {
                return true;
            }
            Thread.sleep(25L);
        }
        return false;
    }

    @Test
    public void startPauseResumeQuit() throws Exception {
        // 640 is 40 tiles of 16 pixels each way; the bag holds the four rows that follow the two
        // unit rows.
        assertEquals(640, GameCanvas.mapPixelWidth);
        assertEquals(640, GameCanvas.mapPixelHeight);
        assertEquals(2, GameCanvas.spriteCount);
        assertEquals("凌风", GameCanvas.sprites[0].getUnitName());
        assertEquals(30, GameCanvas.sprites[0].getAttack());
        assertEquals(4, GameCanvas.bag.size());
        assertTrue(running(GameCanvas.sprites[1].getFrame(), Player.STARTED));

        // After settling, the foe's frame must not move for 300 ms, several loop periods, and the
        // paused player drops back to PREFETCHED.
        this.access.pauseApp();
        Thread.sleep(100L);
        int frame = GameCanvas.sprites[1].getFrame();
        Thread.sleep(300L);
        assertEquals(frame, GameCanvas.sprites[1].getFrame());
        assertEquals(Player.PREFETCHED, music().getState());

        // Starting the app again resumes both the loop and the music.
        this.access.startApp();
        assertTrue(running(frame, Player.STARTED));

        // Pound destroys the MIDlet at once, and the loop stops stepping frames.
        this.canvas.keyPressed(Canvas.KEY_POUND);
        assertNull(MIDletBridge.getMIDletContext(this.midlet));
        Thread.sleep(100L);
        frame = GameCanvas.sprites[1].getFrame();
        Thread.sleep(300L);
        assertEquals(frame, GameCanvas.sprites[1].getFrame());
    }

    @Test
    public void directionKeysScrollTheMapUnderTheUnits() {
        AnimatedSprite[] units = {GameCanvas.sprites[0], GameCanvas.sprites[1], GameCanvas.ally, GameCanvas.companion};
        // Right, right, left and down, down, up net one step each way.
        int[] keys = {Canvas.RIGHT, Canvas.RIGHT, Canvas.LEFT, Canvas.DOWN, Canvas.DOWN, Canvas.UP};
        for (int i = 0; i < keys.length; ++i) {
            this.canvas.keyPressed(this.canvas.getKeyCode(keys[i]));
        }
        assertEquals(GameCanvas.moveStep, this.canvas.map.getOffsetX());
        assertEquals(GameCanvas.moveStep, this.canvas.map.getOffsetY());
        for (int i = 0; i < units.length; ++i) {
            // The scroll shifts every unit's screen position by the map's offset, the ally and
            // companion included.
            assertEquals(units[i].getX() - GameCanvas.moveStep, units[i].getScreenX());
            assertEquals(units[i].getY() - GameCanvas.moveStep, units[i].getScreenY());
        }
    }

    @Test
    public void fireEquipsTheBagsItemsInTurn() {
        int fire = this.canvas.getKeyCode(Canvas.FIRE);
        Hero hero = (Hero) GameCanvas.sprites[0];
        Equipment sword = (Equipment) GameCanvas.bag.elementAt(0);
        Equipment armor = (Equipment) GameCanvas.bag.elementAt(1);
        // The first press equips the bag's first item, leaving one copy and raising attack from
        // the table's 30 to 42.
        this.canvas.keyPressed(fire);
        assertEquals("已装备上铁剑", this.canvas.message);
        assertEquals(1, sword.getCount());
        assertEquals(42, hero.getAttack());

        // The second press equips the next item, whose last copy leaves the bag, so the turn stays
        // on index 1.
        this.canvas.keyPressed(fire);
        assertEquals("已装备上皮甲", this.canvas.message);
        assertEquals(140, hero.getMaxHp());
        assertFalse(GameCanvas.bag.contains(armor));

        // By the fourth press the turn reaches an item the hero refuses.
        this.canvas.keyPressed(fire);
        this.canvas.keyPressed(fire);
        assertEquals("不可装备!", this.canvas.message);

        // An emptied bag gives the empty-bag message instead of reaching the modulo.
        GameCanvas.bag.removeAllElements();
        this.canvas.keyPressed(fire);
        assertEquals("背包里没有物品", this.canvas.message);
    }
}
