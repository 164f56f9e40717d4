/*
 * Rebuilds PNG images from a compact stored form and draws translucent coloured strips.
 * loadPngImage reads one length-prefixed block through GameCanvas. It splices that block's pieces
 * between fixed header and chunk bytes held in this instance's arrays, then passes the result to
 * Image.createImage. drawColorStrip fills an offscreen image with a colour, runs it through
 * makeTransparent to lower its alpha, and draws it, tiling tall strips.
 */
package velravan;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PngImage {
    /**
     * The seven arrays are filled once in the constructor and only read afterward; loadPngImage
     * copies them verbatim into every image it builds.
     */
    private byte[] pngSignature = new byte[8];
    private byte[] ihdrHead = new byte[8];
    private byte[] ihdrColorInfo = new byte[4];
    private byte[] plteType = new byte[4];
    private byte[] idatType = new byte[4];
    private byte[] iendChunk = new byte[12];
    private byte[] trnsChunk = new byte[13];

    PngImage() {
        this.pngSignature[0] = -119;
        this.pngSignature[1] = 80;
        this.pngSignature[2] = 78;
        this.pngSignature[3] = 71;
        this.pngSignature[4] = 13;
        this.pngSignature[5] = 10;
        this.pngSignature[6] = 26;
        this.pngSignature[7] = 10;
        this.ihdrHead[0] = 0;
        this.ihdrHead[1] = 0;
        this.ihdrHead[2] = 0;
        this.ihdrHead[3] = 13;
        this.ihdrHead[4] = 73;
        this.ihdrHead[5] = 72;
        this.ihdrHead[6] = 68;
        this.ihdrHead[7] = 82;
        this.ihdrColorInfo[0] = 3;
        this.ihdrColorInfo[1] = 0;
        this.ihdrColorInfo[2] = 0;
        this.ihdrColorInfo[3] = 0;
        this.plteType[0] = 80;
        this.plteType[1] = 76;
        this.plteType[2] = 84;
        this.plteType[3] = 69;
        this.idatType[0] = 73;
        this.idatType[1] = 68;
        this.idatType[2] = 65;
        this.idatType[3] = 84;
        this.iendChunk[0] = 0;
        this.iendChunk[1] = 0;
        this.iendChunk[2] = 0;
        this.iendChunk[3] = 0;
        this.iendChunk[4] = 73;
        this.iendChunk[5] = 69;
        this.iendChunk[6] = 78;
        this.iendChunk[7] = 68;
        this.iendChunk[8] = -82;
        this.iendChunk[9] = 66;
        this.iendChunk[10] = 96;
        this.iendChunk[11] = -126;
        this.trnsChunk[0] = 0;
        this.trnsChunk[1] = 0;
        this.trnsChunk[2] = 0;
        this.trnsChunk[3] = 1;
        this.trnsChunk[4] = 116;
        this.trnsChunk[5] = 82;
        this.trnsChunk[6] = 78;
        this.trnsChunk[7] = 83;
        this.trnsChunk[8] = 0;
        this.trnsChunk[9] = 64;
        this.trnsChunk[10] = -26;
        this.trnsChunk[11] = -40;
        this.trnsChunk[12] = 102;
    }

    // Rebuilds a full PNG from stripped chunk data; variant 1 also inserts a tRNS chunk.
    public final Image loadPngImage(int variant) {
        // Only 0 and 1 are accepted; any other value throws IllegalArgumentException before any
        // input is read.
        if (variant >= 0 && variant <= 1) {
            Image image = null;

            try {
                int length = GameCanvas.readInt();
                byte[] data = new byte[length];
                GameCanvas.readBytes(data);
                // The stored block keeps the PNG chunk lengths, data and CRCs but drops the type
                // tags and some fixed IHDR bytes. The palette length sits at offset 13, and the
                // image-data length sits right after the palette and its 4-byte CRC.
                int paletteLength = RpgUtil.readBigEndianInt(data, 13);
                int idatLength = RpgUtil.readBigEndianInt(data, 21 + paletteLength);
                int total;
                if (variant > 0) {
                    // Adds the 8-byte signature and the 25-byte IHDR chunk (33), 12 bytes of
                    // length, type and CRC around each chunk's data, and the 12-byte end chunk.
                    // With a 48-byte palette and 500 data bytes, variant 0 gives 33+60+512+12 =
                    // 617, and variant 1 adds 13 for 630.
                    total = 33 + (12 + paletteLength) + 13 + (12 + idatLength) + 12;
                } else {
                    total = 33 + (12 + paletteLength) + (12 + idatLength) + 12;
                }

                byte[] png = new byte[total];
                System.arraycopy(this.pngSignature, 0, png, 0, 8);
                System.arraycopy(this.ihdrHead, 0, png, 8, 8);
                // IHDR data is rebuilt from the first 9 stored bytes plus the 4 fixed bytes, and
                // the stored CRC that follows them lands at offset 29.
                System.arraycopy(data, 0, png, 16, 9);
                System.arraycopy(this.ihdrColorInfo, 0, png, 25, 4);
                System.arraycopy(data, 9, png, 29, 4);
                System.arraycopy(data, 13, png, 33, 4);
                System.arraycopy(this.plteType, 0, png, 37, 4);
                System.arraycopy(data, 17, png, 41, paletteLength);
                // pos tracks the next free output byte; after the last copy it equals total, so
                // the image is decoded from exactly the bytes written.
                int pos = 41 + paletteLength;
                System.arraycopy(data, 17 + paletteLength, png, pos, 4);
                pos += 4;
                if (variant > 0) {
                    System.arraycopy(this.trnsChunk, 0, png, pos, 13);
                    pos += 13;
                }

                System.arraycopy(data, 21 + paletteLength, png, pos, 4);
                pos += 4;
                System.arraycopy(this.idatType, 0, png, pos, 4);
                pos += 4;
                System.arraycopy(data, 25 + paletteLength, png, pos, idatLength);
                pos += idatLength;
                System.arraycopy(data, 25 + paletteLength + idatLength, png, pos, 4);
                pos += 4;
                System.arraycopy(this.iendChunk, 0, png, pos, 12);
                pos += 12;
                image = Image.createImage(png, 0, pos);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return image;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns a new RGB image with alpha processing on. Every pixel not equal to whiteColor is
     * ANDed with alphaMask; with the 0x88FFFFFF mask used below, an opaque 0xFF336699 becomes
     * 0x88336699. If getRGB throws, the trace is printed and the loop runs on the array as it
     * stands.
     */
    private static Image makeTransparent(Image source, int alphaMask) {
        int width = source.getWidth();
        int height = source.getHeight();
        int size = width * height;
        int[] pixels = new int[size];

        try {
            source.getRGB(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i = 0; i < size; ++i) {
            if (pixels[i] == GameConfig.whiteColor) {
                pixels[i] = pixels[i];
            } else {
                pixels[i] &= alphaMask;
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public static void drawColorStrip(Graphics graphics, int x, int y, int width, int height, int color) {
        // The clip is set to the full screen width and 320 rows, and for tiled strips it is left
        // narrowed to the last piece on return, so callers must set their own clip again
        // afterward.
        graphics.setClip(0, 0, GameConfig.screenWidth, 320);
        boolean tiled = false;
        int fullCount = 0;
        int rest = 0;
        // tall strips are drawn as repeated 30-pixel pieces
        if (height > 30) {
            tiled = true;
            // Example: a height of 70 gives two full pieces and a rest of 10. A height of 60 gives
            // a rest of 0, so the final draw below is clipped away entirely.
            fullCount = height / 30;
            rest = height % 30;
            height = 30;
        }

        // Only one piece of at most 30 rows is created and made translucent, and that same image
        // is reused for every tile.
        Image strip = Image.createImage(width, height);
        Graphics stripGraphics = strip.getGraphics();
        stripGraphics.setColor(color);
        stripGraphics.fillRect(0, 0, width, height);
        Image translucent = makeTransparent(strip, 0x88FFFFFF);
        if (tiled) {
            for(int i = 0; i < fullCount; ++i) {
                graphics.drawImage(translucent, x, y, Graphics.TOP | Graphics.LEFT);
                y += 30;
            }

            graphics.setClip(x, y, width, rest);
            // The last piece is drawn 30 minus rest rows higher, so only its bottom rest rows fall
            // inside the clip. For a height of 70 starting at y 0, that is a draw at y 40 clipped
            // to rows 60 through 69.
            graphics.drawImage(translucent, x, y - 30 + rest, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(translucent, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }
}
