/*
 * Checks AnimatedSprite against the unit animation resource: frame timing and the end of a
 * non-looping sequence, the sequence range, box collision and mirrored drawing. Sprites built with
 * a null image serve wherever nothing is drawn.
 */
package velravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class AnimatedSpriteTest {
    // The resource's sequences: 0 has per-frame delays of 400 ms, 1 has two frames and is mirrored.
    private static AnimatedSprite sprite(Image image) {
        return new AnimatedSprite("/unit.ani", image);
    }

    @Test
    public void stepsFramesByTheirDelaysAndEndsHiddenWithoutLooping() throws Exception {
        AnimatedSprite hero = sprite(null);
        hero.setSequence(0);
        // Two updates with no pause stay on frame 0, since 400 ms has not passed.
        hero.updateAnimation();
        hero.updateAnimation();
        assertEquals(0, hero.getFrame());
        Thread.sleep(450L);
        hero.updateAnimation();
        assertEquals(1, hero.getFrame());

        // Sequence 1 moves a frame on each update with no wait; without looping, the update after
        // its last frame hides the sprite.
        hero.setSequence(1, false);
        hero.updateAnimation();
        assertEquals(1, hero.getFrame());
        assertTrue(hero.isVisible());
        hero.updateAnimation();
        assertFalse(hero.isVisible());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void setSequenceOutOfRangeThrows() {
        // Four sequences exist, 0 to 3, so index 4 is out of range.
        sprite(null).setSequence(4);
    }

    @Test
    public void collidesWhereTheBoxesOverlap() {
        AnimatedSprite one = sprite(null);
        AnimatedSprite two = sprite(null);
        two.setPosition(10, 10);
        // Both start at 0,0; an offset of 10 each way still overlaps, 20 across does not, and a
        // hidden sprite never collides.
        assertTrue(one.collidesWith(two));
        two.setPosition(20, 0);
        assertFalse(one.collidesWith(two));
        two.setPosition(0, 0);
        two.setVisible(false);
        assertFalse(one.collidesWith(two));
    }

    @Test
    public void drawsAMirroredSequenceLeftOfItsPosition() {
        Image sheet = Image.createImage(64, 32);
        Graphics sheetGraphics = sheet.getGraphics();
        sheetGraphics.setColor(0xFF0000);
        // Only the right half of the sheet's top row is red.
        sheetGraphics.fillRect(32, 0, 32, 16);
        AnimatedSprite foe = sprite(sheet);
        foe.setSequence(1);
        foe.setPosition(40, 0);
        Image screen = Image.createImage(80, 16);
        foe.draw(screen.getGraphics());
        // Reads row 8 of the screen: red runs from 24 to 39, so the mirrored 16-pixel frame ends
        // just left of x 40.
        int[] row = new int[80];
        screen.getRGB(row, 0, 80, 0, 8, 80, 1);
        assertEquals(0xFFFFFFFF, row[23]);
        assertEquals(0xFFFF0000, row[24]);
        assertEquals(0xFFFF0000, row[39]);
        assertEquals(0xFFFFFFFF, row[40]);
    }
}
