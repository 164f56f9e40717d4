/*
 * Sets up and runs the game screen. initialize reads the tile image, the unit image and the tile
 * grid from one data pack, in that order. It then builds the hero, a foe and two extra sprites,
 * fills their stats and the shared bag from a text table, queues the music and starts a loop
 * thread. The loop animates the units, feeds the sound queue and repaints every 80 ms until its
 * field is cleared; paint draws the map, the units and a stats panel below them. Keys scroll the
 * map or equip the bag's items on the hero in turn, and the pound key ends the game.
 */
package velravan;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's screen: loads the map, the units and the bag, runs the game loop and takes the keys.
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Map size in pixels at 16 per tile; a grid 40 tiles wide gives 640.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int spriteCount; // how many units stand in sprites
    /**
     * Units the loop animates and paint draws, with the hero at index 0; the order also decides
     * which row of the unit table each one takes.
     */
    public static Unit[] sprites;
    /**
     * Drawn and animated only while its shown flag is set; it is not in sprites, so the table
     * gives it no stats.
     */
    public static AnimatedSprite ally;
    public static boolean allyShown;
    public static AnimatedSprite companion;
    public static boolean companionShown;
    /**
     * Pixels the map scrolls for each direction key.
     */
    public static int moveStep = 8;
    public static Vector bag = new Vector(); // an item's count is how many of it the bag holds
    private static final String[] statNames = {"攻击", "速度", "生命", "移动", "先攻", "护甲", "闪避"};
    /**
     * Shared by readInt and readBytes; initialize opens it and closes it once the grid is read.
     */
    private static DataInputStream pack;
    /**
     * Static so pauseGame can be called without the canvas; while it is set the loop still wakes
     * every 80 ms but skips animation, sound and repaint.
     */
    private static volatile boolean paused;
    private final MyMidlet midlet;
    /**
     * Cleared by the pound key or an interrupt to end the loop; run checks it on each pass.
     */
    private volatile Thread loop;
    TiledMap map;
    private Hero hero;
    /**
     * Turn counter for equipNext, taken modulo the bag's size.
     */
    private int bagIndex;
    String message = "";

    public GameCanvas(MyMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }

    static int readInt() throws IOException {
        return pack.readInt();
    }

    static void readBytes(byte[] data) throws IOException {
        pack.readFully(data);
    }

    // Takes an item back into the bag, counted in with the bag's item of the same id.
    static void returnToBag(Equipment item) {
        // Merges by id: if the bag holds id 3 with count 2, returning id 3 with count 1 leaves
        // count 3, and the returned object itself is not kept; an item with no match is added as
        // it is.
        for (int i = 0; i < bag.size(); ++i) {
            Equipment held = (Equipment) bag.elementAt(i);
            if (held.getItemId() == item.getItemId()) {
                held.setCount(held.getCount() + item.getCount());
                return;
            }
        }
        bag.addElement(item);
    }

    public final void initialize() {
        // Both images are read from the pack ahead of the grid, so these calls must keep this
        // order.
        pack = new DataInputStream("".getClass().getResourceAsStream("/" + GameConfig.mapName + ".dat"));
        Image tiles = new PngImage().loadPngImage(0);
        Image units = new PngImage().loadPngImage(1);
        byte[][] tileIds = null;
        try {
            // The pack gives the column count, then the row count, then each row's tile ids as one
            // byte per column.
            int cols = readInt();
            tileIds = new byte[readInt()][cols];
            for (int row = 0; row < tileIds.length; ++row) {
                readBytes(tileIds[row]);
            }
            pack.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The width comes from the first row, since every row was allocated with the same column
        // count.
        mapPixelWidth = tileIds[0].length * 16;
        mapPixelHeight = tileIds.length * 16;
        this.map = new TiledMap(GameConfig.screenWidth, 0, 0);
        this.map.setMap(tiles, tileIds);

        this.hero = new Hero("/unit.ani", units);
        this.hero.setPosition(64, 64);
        this.hero.setSequence(0);
        Unit foe = new Unit("/unit.ani", units);
        foe.setPosition(160, 96);
        foe.setSequence(1);
        // The hero must stay at index 0 and the foe at 1, because table rows are applied to units
        // by this index.
        sprites = new Unit[] {this.hero, foe};
        spriteCount = sprites.length;
        ally = new AnimatedSprite("/unit.ani", units);
        ally.setPosition(80, 64);
        ally.setSequence(2);
        allyShown = true;
        companion = new AnimatedSprite("/unit.ani", units);
        companion.setPosition(64, 80);
        companion.setSequence(3);
        companionShown = true;

        // the units' stats, then the bag: "name=numbers" a row
        String[] rows = RpgUtil.splitString(RpgUtil.readResourceText("/unit.txt").trim(), '\n');
        // A row whose index is below spriteCount sets that unit's eight values; each later row
        // becomes a bag item with twelve values, so the table must list the units first.
        for (int i = 0; i < rows.length; ++i) {
            String[] cells = RpgUtil.splitString(rows[i].trim(), '=');
            int[] v = RpgUtil.parseIntArray(RpgUtil.splitString(cells[1], ','));
            if (i < spriteCount) {
                Unit unit = sprites[i];
                unit.setUnitName(cells[0]);
                unit.attack = v[0];
                unit.speed = v[1];
                unit.baseHp = v[2];
                unit.moveLimit = v[3];
                unit.initiative = v[4];
                unit.armor = v[5];
                unit.evasion = v[6];
                unit.level = v[7];
            } else {
                Equipment item = new Equipment();
                item.setName(cells[0]);
                item.setItemId(v[0]);
                item.setType(v[1]);
                item.setGrade(v[2]);
                item.setOwner(v[3]);
                item.setCount(v[4]);
                item.setAttack(v[5]);
                item.setSpeed(v[6]);
                item.setHp(v[7]);
                item.setMove(v[8]);
                item.setInitiative(v[9]);
                item.setArmor(v[10]);
                item.setEvasion(v[11]);
                bag.addElement(item);
            }
        }

        // Only queues the tune; the loop's first SoundManager.update starts it.
        SoundManager.init(0);
        SoundManager.loadSound(0, "theme.mid", "audio/midi", false);
        SoundManager.queuePlay(0, 0, 0, 0);
        // Cleared before the thread starts, so the first pass already animates.
        paused = false;
        this.loop = new Thread(this);
        this.loop.start();
    }

    public static void pauseGame() {
        paused = true;
        SoundManager.pauseAll();
    }

    public final void resumeGame() {
        paused = false;
        SoundManager.queueResumeAll();
    }

    public final void run() {
        // Runs until keyPressed or an interrupt clears the field; the 80 ms sleep paces about
        // twelve frames a second.
        while (this.loop != null) {
            if (!paused) {
                for (int i = 0; i < spriteCount; ++i) {
                    sprites[i].updateAnimation();
                }
                if (allyShown) {
                    ally.updateAnimation();
                }
                if (companionShown) {
                    companion.updateAnimation();
                }
                SoundManager.update();
                this.repaint();
            }
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                // An interrupt ends the loop just as the pound key does.
                this.loop = null;
            }
        }
    }

    protected final void paint(Graphics g) {
        // Map first, then the units, then the ally and companion on top.
        this.map.render(g, 0, 0);
        for (int i = 0; i < spriteCount; ++i) {
            sprites[i].draw(g);
        }
        if (allyShown) {
            ally.draw(g);
        }
        if (companionShown) {
            companion.draw(g);
        }

        // The panel fills the canvas below the map's height.
        int top = GameConfig.screenHeight;
        int lineHeight = RpgUtil.getFontHeight() + 2;
        PngImage.drawColorStrip(g, 0, top, this.getWidth(), this.getHeight() - top, 0x102040);
        // Reopens the clip to the whole canvas so the panel text is not cut by whatever clip the
        // drawing above left.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        RpgUtil.drawOutlinedText(g, 8, top + 4, this.hero.getUnitName(), 0xFFE080);
        int[] stats = {this.hero.getAttack(), this.hero.getSpeed(), this.hero.getMaxHp(), this.hero.getMoveLeft(),
                this.hero.getInitiative(), this.hero.getArmor(), this.hero.getEvasion()};
        // Two columns 116 px apart, one row per pair, starting a line below the name: stat 3 lands
        // at x 124, y top + 8 + 2 line heights, and the seventh stat ends on row 4.
        for (int i = 0; i < stats.length; ++i) {
            RpgUtil.drawShadowText(g, 8 + i % 2 * 116, top + 8 + (i / 2 + 1) * lineHeight,
                    statNames[i] + " " + stats[i], GameConfig.whiteColor);
        }
        // Placed one line below the last stat row.
        RpgUtil.drawWrappedText(g, this.message, 8, top + 12 + 5 * lineHeight, this.getWidth() - 16, 0xFFFF00, 0, 0);
    }

    protected final void keyPressed(int keyCode) {
        // Checked before getGameAction, so pound quits whatever game action the device maps it to;
        // clearing loop stops the thread.
        if (keyCode == KEY_POUND) {
            this.loop = null;
            this.midlet.destroyApp(true);
            return;
        }
        switch (this.getGameAction(keyCode)) {
            case UP:
                this.map.scroll(0, -moveStep);
                break;
            case DOWN:
                this.map.scroll(0, moveStep);
                break;
            case LEFT:
                this.map.scroll(-moveStep, 0);
                break;
            case RIGHT:
                this.map.scroll(moveStep, 0);
                break;
            case FIRE:
                this.equipNext();
                break;
        }
        // Repaints after every key, including keys that map to no action.
        this.repaint();
    }

    // Fire: equips the bag's items in turn on the hero.
    private void equipNext() {
        // An empty bag would make the modulo below divide by zero.
        if (bag.isEmpty()) {
            this.message = "背包里没有物品";
            return;
        }
        // The modulo keeps the index in range as the bag shrinks.
        Equipment item = (Equipment) bag.elementAt(this.bagIndex % bag.size());
        this.message = this.hero.equip(item).message;
        // Advances only if the item is still in the bag. When equipping takes out the item's last
        // copy, the next item slides into this index, so staying put keeps the turn. With A (count
        // 2) and B (count 1) at 0 and 1, the first press leaves A and moves to 1; the second
        // removes B and stays at 1, which now holds the third item.
        if (bag.contains(item)) {
            ++this.bagIndex;
        }
    }
}
