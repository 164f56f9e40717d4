/*
 * Checks TiledMap against the map in the data pack. After scrolling, a render must match the tiles
 * drawn one by one at the same offset. Scrolling must stop at the map's edges and still pass its
 * offset to the units.
 */
package velravan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TiledMapTest {
    private Image tiles;
    private byte[][] ids;
    private TiledMap map;
    private Unit unit;

    @Before
    public void loadTheMap() throws Exception {
        PngImageTest.openPack();
        this.tiles = new PngImage().loadPngImage(0);
        // Skips the unit image's length and bytes to reach the grid, which initialize reaches by
        // loading both images.
        GameCanvas.readBytes(new byte[GameCanvas.readInt()]);
        int cols = GameCanvas.readInt();
        this.ids = new byte[GameCanvas.readInt()][cols];
        for (int row = 0; row < this.ids.length; ++row) {
            GameCanvas.readBytes(this.ids[row]);
        }
        GameCanvas.mapPixelWidth = cols * 16;
        GameCanvas.mapPixelHeight = this.ids.length * 16;
        this.unit = new Unit("/unit.ani", null);
        // A single unit in sprites gives scroll one unit to move.
        GameCanvas.sprites = new Unit[] {this.unit};
        GameCanvas.spriteCount = 1;
        this.map = new TiledMap(GameConfig.screenWidth, 0, 0);
        this.map.setMap(this.tiles, this.ids);
    }

    private void assertShowsTheMapAt(int offsetX, int offsetY) {
        Image shown = Image.createImage(240, 320);
        this.map.render(shown.getGraphics(), 0, 0);
        Image expected = Image.createImage(240, 320);
        Graphics g = expected.getGraphics();
        for (int row = 0; row < this.ids.length; ++row) {
            for (int col = 0; col < this.ids[row].length; ++col) {
                // Tile ids index the one-row strip at 16 pixels each; tiles outside the 240 × 320
                // image are clipped.
                g.drawRegion(this.tiles, this.ids[row][col] * 16, 0, 16, 16, 0,
                        col * 16 - offsetX, row * 16 - offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
        int[] shownPixels = new int[240 * 320];
        int[] expectedPixels = new int[240 * 320];
        shown.getRGB(shownPixels, 0, 240, 0, 0, 240, 320);
        expected.getRGB(expectedPixels, 0, 240, 0, 0, 240, 320);
        assertArrayEquals(expectedPixels, shownPixels);
    }

    @Test
    public void renderRefillsTheBufferPastItsMargin() {
        // Five steps of 8 each way reach 40, 40; the same steps back return to 0, 0.
        for (int i = 0; i < 5; ++i) {
            this.map.scroll(8, 0);
            this.map.scroll(0, 8);
        }
        assertShowsTheMapAt(40, 40);
        for (int i = 0; i < 5; ++i) {
            this.map.scroll(-8, 0);
            this.map.scroll(0, -8);
        }
        assertShowsTheMapAt(0, 0);
    }

    @Test
    public void scrollClampsAtTheRightAndBottomAndIgnoresNegativeOffsets() {
        // At the origin a negative step leaves both offsets, and the unit's, at 0.
        this.map.scroll(-8, 0);
        this.map.scroll(0, -8);
        assertEquals(0, this.map.getOffsetX());
        assertEquals(0, this.map.getOffsetY());
        assertEquals(0, this.unit.getOffsetY());

        for (int i = 0; i < 100; ++i) {
            this.map.scroll(8, 0);
        }
        // The unit's offset is reset, so the next scroll must set it again even though the map no
        // longer moves.
        this.unit.setOffsetX(0);
        this.map.scroll(8, 0);
        // 800 pixels of steps stop at 640 − 240 = 400, the map's width less the screen's.
        assertEquals(640 - 240, this.map.getOffsetX());
        assertEquals(640 - 240, this.unit.getOffsetX());
        assertShowsTheMapAt(640 - 240, 0);

        for (int i = 0; i < 100; ++i) {
            this.map.scroll(0, 8);
        }
        this.unit.setOffsetY(0);
        this.map.scroll(0, 8);
        // The vertical limit is 640 − 160 = 480, so the view scrolls as if it were 160 pixels
        // tall.
        assertEquals(640 - 160, this.map.getOffsetY());
        assertEquals(640 - 160, this.unit.getOffsetY());
    }
}
