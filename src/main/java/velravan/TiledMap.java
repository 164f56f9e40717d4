/*
 * Scrolls a tile map using a wrap-around offscreen buffer, one margin larger than the view, that
 * is copied to the screen. setMap must be called before render or scroll; it stores the tile sheet
 * and id grid and paints the buffer from the map's top-left corner. scroll moves the map offset
 * and shifts the GameCanvas sprites, ally and companion to match. It then repaints one tile column
 * or row into the buffer slot that has just left view. render copies the buffer in up to four
 * pieces so the wrap seam lands in the right place on screen.
 */
package velravan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledMap {
    private final int bufWidth;
    private final int bufHeight;
    private final int bufCols;
    private final int bufRows;
    private final int viewWidth;
    private final int viewHeight;
    private final int margin;
    private int tileSize;
    private Image buffer;
    private Graphics bufferGraphics;
    private int tilesPerRow;
    private int mapCols;
    private int mapRows;
    private int maxScrollX;
    private int maxScrollY;
    private int offsetX;
    private int offsetY;
    /**
     * Map-pixel position of the tile held in the buffer's leftmost column and top row; taken
     * modulo the buffer size, it gives where that tile sits inside the wrapped buffer.
     */
    private int bufStartX;
    private int bufStartY;
    private Image tileImage;
    private byte[][] tileIds;
    /**
     * Scratch values rewritten by each render call and not read anywhere else.
     */
    private int modX;
    private int modY;
    private int remWidth;
    private int remHeight;

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    /**
     * The view size is rounded up to whole 16-pixel tiles and the 32-pixel margin is added. A
     * width of 240 gives a 272-pixel buffer of 17 columns, and the fixed 320-pixel height gives
     * 352 pixels and 22 rows.
     */
    public TiledMap(int viewWidth, int reservedX, int reservedY) {
        this.viewWidth = viewWidth;
        this.viewHeight = 320;
        this.tileSize = 16;
        this.margin = 32;

        // round the view size up to whole tiles
        int width;
        for(width = 0; width < this.viewWidth; width += this.tileSize) {
        }

        this.bufWidth = this.margin + width;

        int height;
        for(height = 0; height < this.viewHeight; height += this.tileSize) {
        }

        this.bufHeight = this.margin + height;
        this.bufCols = this.bufWidth / this.tileSize;
        this.bufRows = this.bufHeight / this.tileSize;
        this.buffer = Image.createImage(this.bufWidth, this.bufHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    public final void setMap(Image tiles, byte[][] ids) {
        this.tileImage = tiles;
        this.tileIds = ids;
        this.mapRows = this.tileIds.length;
        // The column count is taken from row 0, so the grid is treated as rectangular and must
        // have at least one row.
        this.mapCols = this.tileIds[0].length;
        // The scroll limits come from the map's pixel size kept in GameCanvas, and the vertical
        // limit uses GameConfig.screenHeight rather than viewHeight.
        this.maxScrollX = GameCanvas.mapPixelWidth - this.viewWidth;
        this.maxScrollY = GameCanvas.mapPixelHeight - GameConfig.screenHeight;
        this.tilesPerRow = tiles.getWidth() / this.tileSize;

        // Every map cell is drawn at its map position. Cells past the buffer's edge fall outside
        // it and leave no mark, so only the top-left bufCols by bufRows tiles end up stored.
        for(int row = 0; row < this.mapRows; ++row) {
            for(int col = 0; col < this.mapCols; ++col) {
                int srcX = this.getSrcX(row, col);
                int srcY = this.getSrcY(row, col);
                int x = col * this.tileSize;
                int y = row * this.tileSize;
                // Clipping to one cell and offsetting the whole sheet by the tile's source
                // position makes exactly that tile appear in the cell.
                this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
                this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 0);
            }
        }

    }

    public final void render(Graphics graphics, int x, int y) {
        // The offset modulo the buffer size is where the view's top-left corner falls in the
        // wrapped buffer; with bufWidth 272 and offsetX 50, modX is 50 and remWidth is 222.
        this.modX = this.offsetX % this.bufWidth;
        this.modY = this.offsetY % this.bufHeight;
        this.remWidth = this.bufWidth - this.modX;
        this.remHeight = this.bufHeight - this.modY;
        // The four copies are the main part, the part wrapped from the buffer's left edge, the
        // part wrapped from its top, and the corner. With offsetX 50, the second copy takes 18
        // columns from buffer x 0 to screen x 222; pieces with a width or height of zero or less
        // are skipped.
        this.drawClipped(graphics, this.buffer, this.modX, this.modY, this.remWidth, this.remHeight, 0, 0, 0, 0);
        this.drawClipped(graphics, this.buffer, 0, this.modY, this.viewWidth - this.remWidth, this.remHeight, 0, this.remWidth, 0, 0);
        this.drawClipped(graphics, this.buffer, this.modX, 0, this.remWidth, this.viewHeight - this.remHeight, 0, 0, this.remHeight, 0);
        this.drawClipped(graphics, this.buffer, 0, 0, this.viewWidth - this.remWidth, this.viewHeight - this.remHeight, 0, this.remWidth, this.remHeight, 0);
    }

    public final void scroll(int dx, int dy) {
        int newX = dx + this.offsetX;
        int newY = dy + this.offsetY;
        // A move that would make either coordinate negative is dropped, and nothing changes.
        if (newX >= 0 && newY >= 0) {
            int index;
            // When the X limit is passed, only X is clamped and the sprites receive the new X
            // offset. Y is left unchanged and no buffer refill happens on this call; the next
            // branch does the same for Y.
            if (newX > this.maxScrollX) {
                this.offsetX = this.maxScrollX;

                for(index = 0; index < GameCanvas.spriteCount; ++index) {
                    GameCanvas.sprites[index].setOffsetX(this.offsetX);
                }

                if (GameCanvas.allyShown) {
                    GameCanvas.ally.setOffsetX(this.offsetX);
                }

                if (GameCanvas.companionShown) {
                    GameCanvas.companion.setOffsetX(this.offsetX);
                }

            } else if (newY > this.maxScrollY) {
                this.offsetY = this.maxScrollY;

                for(index = 0; index < GameCanvas.spriteCount; ++index) {
                    GameCanvas.sprites[index].setOffsetY(this.offsetY);
                }

                if (GameCanvas.allyShown) {
                    GameCanvas.ally.setOffsetY(this.offsetY);
                }

                if (GameCanvas.companionShown) {
                    GameCanvas.companion.setOffsetY(this.offsetY);
                }

            } else {
                // Sprites move by GameCanvas.moveStep in the sign of each nonzero component,
                // whatever the size of dx or dy.
                if (dx < 0) {
                    for(index = 0; index < GameCanvas.spriteCount; ++index) {
                        GameCanvas.sprites[index].moveOffset(-GameCanvas.moveStep, 0);
                    }

                    if (GameCanvas.allyShown) {
                        GameCanvas.ally.moveOffset(-GameCanvas.moveStep, 0);
                    }

                    if (GameCanvas.companionShown) {
                        GameCanvas.companion.moveOffset(-GameCanvas.moveStep, 0);
                    }
                } else if (dx > 0) {
                    for(index = 0; index < GameCanvas.spriteCount; ++index) {
                        GameCanvas.sprites[index].moveOffset(GameCanvas.moveStep, 0);
                    }

                    if (GameCanvas.allyShown) {
                        GameCanvas.ally.moveOffset(GameCanvas.moveStep, 0);
                    }

                    if (GameCanvas.companionShown) {
                        GameCanvas.companion.moveOffset(GameCanvas.moveStep, 0);
                    }
                }

                if (dy < 0) {
                    for(index = 0; index < GameCanvas.spriteCount; ++index) {
                        GameCanvas.sprites[index].moveOffset(0, -GameCanvas.moveStep);
                    }

                    if (GameCanvas.allyShown) {
                        GameCanvas.ally.moveOffset(0, -GameCanvas.moveStep);
                    }

                    if (GameCanvas.companionShown) {
                        GameCanvas.companion.moveOffset(0, -GameCanvas.moveStep);
                    }
                } else if (dy > 0) {
                    for(index = 0; index < GameCanvas.spriteCount; ++index) {
                        GameCanvas.sprites[index].moveOffset(0, GameCanvas.moveStep);
                    }

                    if (GameCanvas.allyShown) {
                        GameCanvas.ally.moveOffset(0, GameCanvas.moveStep);
                    }

                    if (GameCanvas.companionShown) {
                        GameCanvas.companion.moveOffset(0, GameCanvas.moveStep);
                    }
                }

                this.offsetX = newX;
                this.offsetY = newY;
                // refill the wrapped buffer with the column or row that scrolled into view
                if (newX > this.bufStartX + this.margin) {
                    // Example: with bufStartX 0 and bufWidth 272, newX 33 passes the 32-pixel
                    // margin, so map column 17 is painted at buffer x 0 over the old column 0 and
                    // bufStartX becomes 16. Past the last map column nothing is drawn and
                    // bufStartX stays put.
                    if ((index = (this.bufStartX + this.bufWidth) / this.tileSize) < this.mapCols) {
                        this.drawColumn(index, this.getStartRow(), this.getRemRows(), this.getModX(), this.getModY());
                        this.bufStartX += this.tileSize;
                    }
                }

                if (newX < this.bufStartX) {
                    // Scrolling back steps the start back one tile first, so the column coming
                    // into view is painted at its own slot in the wrap.
                    this.bufStartX -= this.tileSize;
                    this.drawColumn(this.getStartCol(), this.getStartRow(), this.getRemRows(), this.getModX(), this.getModY());
                }

                // At most one column and one row are refilled per call.
                if (newY > this.bufStartY + this.margin) {
                    if ((index = (this.bufStartY + this.bufHeight) / this.tileSize) < this.mapRows) {
                        this.drawRow(this.getStartCol(), index, this.getRemCols(), this.getModX(), this.getModY());
                        this.bufStartY += this.tileSize;
                    }
                }

                if (newY < this.bufStartY) {
                    this.bufStartY -= this.tileSize;
                    this.drawRow(this.getStartCol(), this.getStartRow(), this.getRemCols(), this.getModX(), this.getModY());
                }

            }
        }
    }

    private int getSrcX(int row, int col) {
        // Tile ids count across the sheet row by row; with a 128-pixel-wide sheet, tilesPerRow is
        // 8 and id 11 maps to source x 48 and y 16.
        return this.tileIds[row][col] % this.tilesPerRow * this.tileSize;
    }

    private int getSrcY(int row, int col) {
        return this.tileIds[row][col] / this.tilesPerRow * this.tileSize;
    }

    private void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int reserved, int destX, int destY, int anchor) {
        // Sizes are capped at the view size because a wrap piece can be wider than the view, as
        // when remWidth is 244 and viewWidth is 240.
        if (width > 0 && height > 0) {
            if (width > this.viewWidth) {
                width = this.viewWidth;
            }

            if (height > this.viewHeight) {
                height = this.viewHeight;
            }

            graphics.drawRegion(image, srcX, srcY, width, height, 0, destX, destY, 0);
        }
    }

    /**
     * Paints count tiles into the buffer column at x, from yOffset down to the buffer's bottom,
     * then wraps the remaining bufRows minus count tiles to the top starting at y 0. With
     * bufStartY 48 and bufHeight 352, count is 19: rows go to y 48 through 336, and the last three
     * go to y 0, 16 and 32.
     */
    private void drawColumn(int col, int startRow, int count, int x, int yOffset) {
        int i;
        int srcX;
        int srcY;
        int y;
        for(i = 0; i < count; ++i) {
            srcX = this.getSrcX(startRow + i, col);
            srcY = this.getSrcY(startRow + i, col);
            y = i * this.tileSize + yOffset;
            this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
            this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 0);
        }

        for(i = count; i < this.bufRows; ++i) {
            srcX = this.getSrcX(startRow + i, col);
            srcY = this.getSrcY(startRow + i, col);
            y = (i - count) * this.tileSize;
            this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
            this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 0);
        }

    }

    /**
     * The mirror of drawColumn along x: count tiles from xOffset to the buffer's right edge, then
     * the remaining bufCols minus count tiles from x 0.
     */
    private void drawRow(int startCol, int row, int count, int xOffset, int y) {
        int i;
        int srcX;
        int srcY;
        int x;
        for(i = 0; i < count; ++i) {
            srcX = this.getSrcX(row, startCol + i);
            srcY = this.getSrcY(row, startCol + i);
            x = i * this.tileSize + xOffset;
            this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
            this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 0);
        }

        for(i = count; i < this.bufCols; ++i) {
            srcX = this.getSrcX(row, startCol + i);
            srcY = this.getSrcY(row, startCol + i);
            x = (i - count) * this.tileSize;
            this.bufferGraphics.setClip(x, y, this.tileSize, this.tileSize);
            this.bufferGraphics.drawImage(this.tileImage, x - srcX, y - srcY, 0);
        }

    }

    private int getStartCol() {
        return this.bufStartX / this.tileSize;
    }

    private int getStartRow() {
        return this.bufStartY / this.tileSize;
    }

    private int getModX() {
        return this.bufStartX % this.bufWidth;
    }

    private int getModY() {
        return this.bufStartY % this.bufHeight;
    }

    private int getRemRows() {
        // The number of whole tile rows from the wrap point to the buffer's bottom, used as the
        // count before drawColumn wraps.
        return (this.bufHeight - this.bufStartY % this.bufHeight) / this.tileSize;
    }

    private int getRemCols() {
        return (this.bufWidth - this.bufStartX % this.bufWidth) / this.tileSize;
    }
}
