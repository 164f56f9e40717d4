/*
 * Loads a binary animation resource into packed short arrays of image regions, frames and
 * sequences, then plays one sequence at a time and draws the current frame's parts from one shared
 * image. The constructor reads everything up front. setSequence picks a sequence and resets the
 * position within it, and updateAnimation moves that position on by wall-clock time. draw,
 * getBottomY and collidesWith all turn the position into a frame index through currentFrame. Each
 * packed array keeps its own counts in leading header slots, and every lookup computes offsets
 * from those slots.
 */
package velravan;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * An animated sprite, loaded from a binary animation resource.
 * Binary format (big-endian):
 *   - regionCount (short total)
 *   - regionCount entries of {srcX, srcY, srcWidth, srcHeight} (4 shorts each)
 *   - frameCount (byte total)
 *   - for each frame: {partCount, collisionCount, eventCount} (3 shorts),
 *     then 4 more shorts (the first one is the bottom offset)
 *     - for each part: {regionIndex, partX, partY, partTransform}
 *       (3 shorts + 1 byte)
 *     - for each collision box: {x, y, width, height} (4 shorts)
 *     - for each event: 2 shorts
 *   - sequenceCount (byte total)
 *   - for each sequence: {frameCount, delayType, transformType}
 *     (1 short + 2 bytes)
 *     - for delayType==1: frameCount pairs of {frameIndex, delay}
 *     - otherwise: just frameCount frame indices
 */
public class AnimatedSprite
{
    /**
     * One packed array per sequence: [0] array length, [1] number of entries, [2] delay type, [3]
     * sequence transform, then from index 4 either plain frame indices or frameIndex/delay pairs
     * when the delay type is 1.
     */
    private short[][] sequences;
    private int sequenceCount;
    /**
     * One packed array per frame: [0] array length, [1] part count, [2] collision box count, [3]
     * event count, [4] bottom offset plus three more header shorts, then 4 shorts per part from
     * index 8, 4 per collision box after the parts, and 2 per event last.
     */
    private short[][] frames;
    private int frameCount;
    /**
     * Each entry is srcX, srcY, width, height inside the shared image; frame parts refer to an
     * entry by its index.
     */
    private short[][] regions;
    private int regionCount;
    /**
     * Index into sequences of the sequence being played; starts at 0.
     */
    private int sequence;
    /**
     * Position within the current sequence, not an index into frames; currentFrame maps it to one.
     */
    int frame;
    private Image image;
    int x, y;
    boolean visible;
    /**
     * Time in milliseconds at which the current entry's delay started counting.
     */
    private long lastTime;
    /**
     * Cleared on a sequence change, so the next updateAnimation restarts the delay clock from its
     * own time.
     */
    private boolean timerStarted;
    private boolean paused;
    /**
     * When false, the sequence stops on its last entry and advanceFrame sets finished and hides
     * the sprite.
     */
    private boolean looping;
    boolean finished;
    /**
     * Subtracted from x and y to get the drawing position, so x,y can act as an anchor point
     * inside the sprite.
     */
    private int offsetX, offsetY;

    /**
     * Clears finished whenever the looping mode is set, so a newly set or restarted sequence is
     * not reported as done.
     */
    private void setLooping(boolean l)
    {
        looping = l;
        finished = false;
    }


    public AnimatedSprite(String animName, Image theImage)
    {
        loadData(animName, theImage);
    }


    //Animation file loader
    private void loadData(String animName, Image theImage)
    {
        try
        {
            InputStream animStream;
            // Class.getResourceAsStream resolves a name without a leading slash relative to the
            // java.lang package, since the lookup goes through String's class.
            animStream = "".getClass().getResourceAsStream(animName);
            DataInputStream animData;
            animData = new DataInputStream(animStream);

            //Image regions
            regionCount = animData.readShort();

            regions = new short[regionCount][4];

            for (int i = 0; i < regionCount; i++)
            {
                regions[i][0] = animData.readShort();
                regions[i][1] = animData.readShort();
                regions[i][2] = animData.readShort();
                regions[i][3] = animData.readShort();
            }

            //Frame definitions
            frameCount = animData.readByte();
            // The frame count was read as a signed byte, so a count above 127 comes out negative
            // and this array creation throws, which the catch below reports.
            frames = new short[frameCount][];

            for (int i = 0; i < frameCount; i++)
            {
                short partCount = animData.readShort();
                short collCount = animData.readShort();
                short eventCount = animData.readShort();

                // Header of 8 shorts plus 4 per part, 4 per collision box and 2 per event; e.g. 2
                // parts, 1 box and 0 events give 8 + 8 + 4 + 0 = 20 shorts, with the box starting
                // at index 16.
                frames[i] = new short[8 + (partCount << 2) +
                           (collCount << 2) + (eventCount << 1)];

                frames[i][0] = (short) frames[i].length; //Total size
                frames[i][1] = partCount;
                frames[i][2] = collCount;
                frames[i][3] = eventCount;

                frames[i][4] = animData.readShort(); //Bottom offset
                frames[i][5] = animData.readShort();
                frames[i][6] = animData.readShort();
                frames[i][7] = animData.readShort();

                // n walks through the packed array; after each loop below it points at the start
                // of the next section.
                int n = 8;

                for (int j = 0; j < partCount; j++)
                {
                    frames[i][n + 0] = animData.readShort();
                    frames[i][n + 1] = animData.readShort();
                    frames[i][n + 2] = animData.readShort();
                    // The part transform is a single byte in the file and is widened into the
                    // short array.
                    frames[i][n + 3] = animData.readByte();

                    n += 4;
                }

                for (int j = 0; j < collCount; j++)
                {
                    frames[i][n + 0] = animData.readShort();
                    frames[i][n + 1] = animData.readShort();
                    frames[i][n + 2] = animData.readShort();
                    frames[i][n + 3] = animData.readShort();

                    n += 4;
                }

                for(int j = 0; j < eventCount; j++)
                {
                    frames[i][n + 0] = animData.readShort();
                    frames[i][n + 1] = animData.readShort();

                    n += 2;
                }
            }

            //Animation definitions
            sequenceCount = animData.readByte();

            int seqLength;
            byte delayType;
            sequences = new short[sequenceCount][];

            for (int i = 0; i < sequenceCount; i++)
            {
                seqLength = animData.readShort();

                // Delay type 1 needs two shorts per entry (frame index and a delay in
                // milliseconds); any other type needs one.
                if ((delayType = animData.readByte()) == 1)
                {
                    // E.g. 3 entries with delays give 4 + 6 = 10 shorts; entry k's frame index
                    // sits at 4 + 2k and its delay at 4 + 2k + 1.
                    sequences[i] = new short[4 + (seqLength << 1)];
                }
                else
                {
                    sequences[i] = new short[4 + seqLength];
                }

                //The first entry is sequence.length, the second notes how
                //many frames the sequence has.
                sequences[i][0] = (short) sequences[i].length;
                sequences[i][1] = (short) seqLength;
                sequences[i][2] = delayType; //Tells whether to
                                                     //use indexed delays
                sequences[i][3] = animData.readByte(); //Transform

                int n = 4;

                if (delayType == 1) //Set up indexed delays (frame|delay)
                {
                    for (int j = 0; j < seqLength; j++)
                    {
                        sequences[i][n] = animData.readShort();
                        sequences[i][n + 1] = animData.readShort();

                        n += 2;
                    }
                }
                else //Or just frame indices
                {
                    for (int j = 0; j < seqLength; j++)
                    {
                        sequences[i][n] = animData.readShort();

                        n++;
                    }
                }
            }

            // A null image leaves the field unchanged, which is null for a new sprite.
            if (theImage != null)
            {
                image = theImage;
            }

            // visible is set only after every section has been read; if reading throws, the catch
            // prints the stack trace and the sprite stays hidden with whatever arrays were filled
            // so far.
            visible = true;
            animData.close();
            animStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public final void setPosition(int theX, int theY)
    {
        this.x = theX;
        this.y = theY;
    }


    public final void translate(int dx, int dy)
    {
        x += dx;
        y += dy;
    }


    /**
     * Logical position minus the offset, the same origin draw uses.
     */
    public final int getScreenX()
    {
        return x - offsetX;
    }


    public final int getScreenY()
    {
        return y - offsetY;
    }


    public final int getX()
    {
        return x;
    }


    public final int getY()
    {
        return y;
    }


    public final void setVisible(boolean iVis)
    {
        visible = iVis;
    }


    public final boolean isVisible()
    {
        return visible;
    }


    /**
     * On resuming from a pause lastTime is reset, so time spent paused does not count toward the
     * current entry's delay.
     */
    public final void setRunning(boolean isRunning)
    {
        if (paused && isRunning)
        {
            lastTime = System.currentTimeMillis();
        }

        this.paused = !isRunning;
    }


    private boolean isRunning()
    {
        return(!paused);
    }


    public final void setX(int iX)
    {
        this.x = iX;
    }


    public final void setY(int iY)
    {
        this.y = iY;
    }


    /**
     * Reselecting the sequence already playing keeps the current position and only restores
     * looping and visibility, so calling this every tick does not restart the animation; this path
     * skips the bounds check.
     */
    public final void setSequence(int seqNum)
    {
        if (seqNum == sequence)
        {
            setLooping(true);
            visible = true;
            return;
        }

        if ((seqNum < 0) || (seqNum >= sequenceCount))
        {
            throw new IndexOutOfBoundsException();
        }

        // Switching resets the position to the first entry and clears timerStarted so the next
        // update restarts the delay clock.
        sequence = seqNum;
        frame = 0;
        timerStarted = false;
        visible = true;

        setLooping(true);
    }


    /**
     * Unlike the one-argument form, this always restarts from the first entry, even when seqNum
     * equals the current sequence.
     */
    public final void setSequence(int seqNum, boolean loops)
    {
        if ((seqNum < 0) || (seqNum >= sequenceCount))
        {
            throw new IndexOutOfBoundsException();
        }

        sequence = seqNum;
        frame = 0;
        timerStarted = false;
        visible = true;

        setLooping(loops);
    }


    public final int getSequence()
    {
        return sequence;
    }


    public final int getFrame()
    {
        return frame;
    }


    /**
     * Looping wraps with modulo, e.g. with 3 entries position 2 goes to 0; non-looping keeps frame
     * on the last entry while marking finished and hiding the sprite.
     */
    private void advanceFrame()
    {
        if (looping)
        {
            frame = (frame + 1) % getFrameCount();
            timerStarted = false;
            finished = false;
        }
        else
        {
            if (frame < (getFrameCount() - 1))
            {
                frame++;
                finished = false;
            }
            else
            {
                finished = true;
                visible = false;
            }
        }
    }


    /**
     * Advances at most one entry per call, so a long gap between calls does not skip frames.
     */
    public final void updateAnimation()
    {
        if (!isRunning()) return;

        final long now = System.currentTimeMillis();

        if (isRunning())
        {
            if (isPerFrameTiming())
            {
                if (!timerStarted)
                {
                    timerStarted = true;
                    lastTime = now;
                }

                // Elapsed time is checked against the current entry's delay, e.g. delay 100,
                // lastTime 1000, now 1150 advances and sets lastTime to 1150; the call that starts
                // the timer sees 0 elapsed and advances only on a delay of 0 or less.
                if ((now - lastTime) >= sequences[sequence][4 + (frame << 1) + 1])
                {
                    advanceFrame();
                    lastTime = now;
                }
            }
            else
            {
                if (!timerStarted)
                {
                    timerStarted = true;
                    lastTime = now;
                }

                // Unless the clock moves backward, now - lastTime is at least 0, so sequences
                // without per-entry delays advance one entry on every call, including the call
                // that starts the timer.
                if ((now - lastTime) >= 0)
                {
                    advanceFrame();
                    lastTime = now;
                }
            }
        }
    }


    /**
     * Reads the frame index for the current position, with a stride of 2 for sequences with delays
     * and 1 otherwise.
     */
    private int currentFrame()
    {
        if (isPerFrameTiming())
        {
            return sequences[sequence][4 + (frame << 1)];
        }

        return sequences[sequence][4 + frame];
    }


    private int getFrameCount()
    {
        return sequences[sequence][1];
    }


    private boolean isPerFrameTiming()
    {
        return(sequences[sequence][2] == 1);
    }


    /**
     * Collision boxes start after the parts at 8 + 4 * partCount, and box k's x is at that base +
     * 4k. The result adds x but not offsetX, so boxes share the space of x,y rather than screen
     * space.
     */
    private int getHitX(int whichHit)
    {
        int currentFrame = currentFrame();

        if ((whichHit < 0) || (whichHit >= frames[currentFrame][2]))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        return frames[currentFrame][8 + (frames[currentFrame][1] << 2) +
               (whichHit << 2)] + x;
    }

    private int getHitY(int whichHit)
    {
        int currentFrame = currentFrame();

        if ((whichHit < 0) || (whichHit >= frames[currentFrame][2]))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        // +1 selects the box's y; +2 and +3 in the methods below are width and height, returned
        // without adding the position.
        return frames[currentFrame][8 + (frames[currentFrame][1] << 2) +
               (whichHit << 2) + 1] + y;
    }


    private int getHitWidth(int whichHit)
    {
        int currentFrame = currentFrame();

        if ((whichHit < 0) || (whichHit >= frames[currentFrame][2]))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        return frames[currentFrame][8 + (frames[currentFrame][1] << 2) +
               (whichHit << 2) + 2];
    }


    private int getHitHeight(int whichHit)
    {
        int currentFrame = currentFrame();

        if ((whichHit < 0) || (whichHit >= frames[currentFrame][2]))
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        return frames[currentFrame][8 + (frames[currentFrame][1] << 2) +
               (whichHit << 2) + 3];
    }


    private int getHitCount()
    {
        return frames[currentFrame()][2];
    }


    /**
     * Returns false when either sprite is hidden or its current frame has no collision boxes;
     * otherwise it compares only the first box of each sprite's current frame.
     */
    public final boolean collidesWith(AnimatedSprite otherSprite)
    {
        if (!otherSprite.visible || !visible) return false;
        if ((getHitCount() == 0) || (otherSprite.getHitCount() == 0))
        {
            return false;
        }

        int ax, ay, bx, by, ah, bh2, aw, bw2;

        ax = otherSprite.getHitX(0);
        ay = otherSprite.getHitY(0);
        aw = otherSprite.getHitWidth(0);
        ah = otherSprite.getHitHeight(0);

        int i = 0;

        if (!visible) return false;

        bx = getHitX(i);
        by = getHitY(i);
        bw2 = getHitWidth(i);
        bh2 = getHitHeight(i);

        switch (1)
        {
            case 1:

                //Rectangle/rectangle overlap
                return rectsOverlap(bx, by, bw2, bh2, ax, ay, aw, ah);

            case 2:

                //Other rectangle fully inside this one
                return (ay >= by) && (ay + ah <= by + bh2) &&
                       (ax >= bx) && (ax + aw <= bx + bw2);

            default:
                throw new ArithmeticException();
        }
    }


    /**
     * Edges are inclusive: a box at x 0 with width 10 reaches 10, so a box starting at x 10 counts
     * as overlapping.
     */
    private static boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                        int bx, int by, int bw2, int bh2)
    {
        if (((ax + aw) >= bx) && (ax <= (bx + bw2)) && ((ay + ah) >= by) &&
                (ay <= (by + bh2)))
        {
            return true;
        }

        return false;
    }


    public final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }


    public final void moveOffset(int x, int y)
    {
        offsetX += x;
        offsetY += y;
    }


    public final int getOffsetX()
    {
        return offsetX;
    }


    public final int setOffsetX(int offX)
    {
        offsetX = offX;
        return offsetX;
    }


    public final int getOffsetY()
    {
        return offsetY;
    }


    public final int setOffsetY(int offY)
    {
        offsetY = offY;
        return offsetY;
    }


    /**
     * Bottom offset from header slot 4 of the current frame, moved into screen space the same way
     * as getScreenY.
     */
    public final int getBottomY()
    {
        return frames[currentFrame()][4] + y - offsetY;
    }


    //Painting method
    public final void draw(Graphics g)
    {
        if (g == null) throw new NullPointerException();
        if (!visible) return;

        int drawX = x - offsetX;
        int drawY = y - offsetY;

        //Save clipping values
        int clipX, clipY, clipWidth, clipHeight;

        // The current clip is read so that parts lying wholly outside it are skipped; the clip
        // itself is never changed.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();

        int frameIndex;
        int partCount;
        int n;

        int partX;
        int partY;
        int regionIndex;
        int xform;

        int regX, regY, regWidth, regHeight;

//Sets n at the location of the first frame part
        frameIndex = currentFrame();
        partCount = frames[frameIndex][1];
        n = 8;

        // A sequence transform of 0 draws each part at its stored offset with its own transform;
        // any other value repositions each part and combines the two transforms.
        if (sequences[sequence][3] == 0)
        {
            for (int i = 0; i < partCount; i++)
            {
                regionIndex = frames[frameIndex][n + 0];
                partX = drawX + frames[frameIndex][n + 1];
                partY = drawY + frames[frameIndex][n + 2];
                xform = frames[frameIndex][n + 3];

                //Get region attributes
                regX = regions[regionIndex][0];
                regY = regions[regionIndex][1];
                regWidth = regions[regionIndex][2];
                regHeight = regions[regionIndex][3];

                if (rectsOverlap(partX, partY, regWidth, regHeight,
                                 clipX, clipY, clipWidth, clipHeight))
                {
                    drawRegion(g, image, regX, regY, regWidth, regHeight,
                               xform, partX, partY, Graphics.TOP
                               | Graphics.LEFT);
                }

                n += 4;
            }
        }
        else
        {
//n is already correct
            for (int i = 0; i < partCount; i++)
            {
                regionIndex = frames[frameIndex][n + 0]; //Region index
                partX = drawX + frames[frameIndex][n + 1]; //Part X
                partY = drawY + frames[frameIndex][n + 2]; //Part Y
                xform = frames[frameIndex][n + 3]; //Part transform

                regX = regions[regionIndex][0]; //Region X
                regY = regions[regionIndex][1];
                regWidth = regions[regionIndex][2];
                regHeight = regions[regionIndex][3];

                // offX and offY are the negated part offsets, e.g. a part stored at +4 gives offX
                // = -4.
                int offX = drawX - partX;
                int offY = drawY - partY;
                // Indexed by part transform, then by sequence transform; the result is the
                // transform passed to drawRegion.
                int newXFrm = GameConfig.combinedTransforms[xform][sequences[sequence][3]];

                // Each case places the region's top-left corner where the sequence transform moves
                // the part relative to drawX,drawY; values 0 to 7 are handled, and any other value
                // keeps the stored position.
                switch (sequences[sequence][3])
                {
                    case(0):

                        break;
                    case(1):
                        partY = drawY - (regHeight - offY);
                        break;
                    case(2):
                        // Mirrors across drawX: a part at offset 4 with width 10 and drawX 100
                        // moves to 86, covering 86 to 96 instead of 104 to 114.
                        partX = drawX - (regWidth - offX);
                        break;
                    case(3):
                        partX = drawX - (regWidth - offX);
                        partY = drawY - (regHeight - offY);
                        break;
                    case(4):
                        // Cases 4 to 7 swap the x and y offsets, and where an axis is also flipped
                        // they subtract the region height from x and the width from y.
                        partX = drawX - offY;
                        partY = drawY - offX;
                        break;
                    case(5):
                        partX = drawX - (regHeight - offY);
                        partY = drawY - offX;
                        break;
                    case(6):
                        partX = drawX - offY;
                        partY = drawY - (regWidth - offX);
                        break;
                    case(7):
                        partX = drawX - (regHeight - offY);
                        partY = drawY - (regWidth - offX);
                        break;
                }

                if (rectsOverlap(partX, partY, regWidth, regHeight,
                                 clipX, clipY, clipWidth, clipHeight))
                {
                    drawRegion(g, image, regX, regY, regWidth, regHeight,
                               newXFrm, partX, partY, Graphics.TOP
                               | Graphics.LEFT);
                }

                n += 4;
            }
        }
    }


    //The anchor argument is ignored; parts are always drawn top-left anchored
    private static void drawRegion(Graphics g, Image imgSrc,
                                   int xSrc, int ySrc,
                                   int wSrc, int hSrc,
                                   int iTransform,
                                   int iX, int iY,
                                   int iAnchor)
    {
g.drawRegion (imgSrc, xSrc, ySrc, wSrc, hSrc, iTransform, iX, iY, Graphics.TOP | Graphics.LEFT);
    }


}
