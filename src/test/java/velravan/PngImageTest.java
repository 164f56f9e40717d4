/*
 * Checks how PngImage reads the two images at the start of the data pack, and which variants it
 * accepts.
 */
package velravan;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class PngImageTest {
    // Opens the data pack as GameCanvas.initialize does, for GameCanvas.readInt and readBytes.
    static void openPack() throws Exception {
        Field pack = GameCanvas.class.getDeclaredField("pack");
        pack.setAccessible(true);
        pack.set(null, new DataInputStream("".getClass().getResourceAsStream("/lunhui.dat")));
    }

    private static int alpha(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Top byte of the ARGB pixel.
        return pixel[0] >>> 24;
    }

    @Test
    public void loadsThePackedImagesAndVariantOneSeesThroughIndexZero() throws Exception {
        openPack();
        Image tiles = new PngImage().loadPngImage(0);
        Image units = new PngImage().loadPngImage(1);
        // Tiles are 64 × 16, four 16-pixel tiles in a row; units are 64 × 32.
        assertEquals(64, tiles.getWidth());
        assertEquals(16, tiles.getHeight());
        assertEquals(64, units.getWidth());
        assertEquals(32, units.getHeight());
        assertEquals(0, alpha(units, 0, 0));
        assertEquals(255, alpha(units, 8, 10));

        // Skipping the first image's int length and bytes leaves the unit image next; read as
        // variant 0, its corner pixel is opaque where variant 1 left it clear.
        openPack();
        GameCanvas.readBytes(new byte[GameCanvas.readInt()]);
        assertEquals(255, alpha(new PngImage().loadPngImage(0), 0, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesOtherVariants() {
        // Variant 2 is refused.
        new PngImage().loadPngImage(2);
    }
}
