/*
 * Checks RpgUtil's text wrapping, cost and reward values, row splitting and parsing, resource text
 * reading and timestamp format.
 */
package velravan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class RpgUtilTest {
    /**
     * Stands in for the screen: drawWrappedText is taken to draw each line with one drawSubstring
     * call, so counting those calls counts lines.
     */
    private static final class LineCounter extends Graphics {
        int lines;

        public void setColor(int rgb) {
        }

        public void drawSubstring(String text, int offset, int length, int x, int y, int anchor) {
            ++this.lines;
        }
    }

    private static int drawnLines(String text, int width) {
        LineCounter counter = new LineCounter();
        RpgUtil.drawWrappedText(counter, text, 0, 0, width, 0, 0, 0);
        return counter.lines;
    }

    @Test
    public void countsTheLinesThatWrappedTextDraws() {
        // The Java literal holds one backslash, which breaks the line.
        String broken = "已装备上\\铁剑";
        String wrapped = "已装备上铁剑已装备上铁剑";
        // Five characters fit on a line, so twelve take three lines of 5, 5 and 2.
        int width = RpgUtil.textWidth("已装备上铁");
        assertEquals(2, RpgUtil.countWrappedLines(broken, 200));
        assertEquals(drawnLines(broken, 200), RpgUtil.countWrappedLines(broken, 200));
        assertEquals(3, RpgUtil.countWrappedLines(wrapped, width));
        assertEquals(drawnLines(wrapped, width), RpgUtil.countWrappedLines(wrapped, width));
    }

    @Test
    public void costsAndRewardsGrowWithTheSquareRoot() {
        assertEquals(10, RpgUtil.getCostSmall(3));
        assertEquals(50, RpgUtil.getCostSmall(99));
        assertEquals(7, RpgUtil.getCostSmall(1));
        assertEquals(6, RpgUtil.getRewardLarge(8));
        assertEquals(4, RpgUtil.getRewardLarge(3));
    }

    @Test
    public void splitsAndParsesTableRows() {
        // Empty fields are kept, the trailing one too; text with no separator stays one field.
        assertArrayEquals(new String[] {"a", "", "b", ""}, RpgUtil.splitString("a,,b,", ','));
        assertArrayEquals(new String[] {"ab"}, RpgUtil.splitString("ab", ','));
        assertArrayEquals(new int[] {30, -2}, RpgUtil.parseIntArray(new String[] {"30", "-2"}));
    }

    @Test
    public void readsTheWholeTextOfAResourceShorterOrLongerThanItsBuffer() throws Exception {
        // The table is decoded as UTF-8, so readResourceText must give the same characters.
        String table = new String(Files.readAllBytes(Paths.get("src/main/resources/unit.txt")), "UTF-8");
        assertEquals(table, RpgUtil.readResourceText("/unit.txt"));
        String longTable = table + table;
        // Doubling until it reaches at least 6000 characters makes the text longer than the
        // reader's buffer.
        while (longTable.length() < 6000) {
            longTable += longTable;
        }
        // Written into target/test-classes, which MidletRunner's loader searches, so the new file
        // loads as a resource.
        Files.write(Paths.get("target/test-classes/long.txt"), longTable.getBytes("UTF-8"));
        assertEquals(longTable, RpgUtil.readResourceText("/long.txt"));
    }

    @Test
    public void timestampIsYearMonthDayHourMinute() {
        // Two-digit year, one- or two-digit month and day, then hours and minutes.
        assertTrue(RpgUtil.getCurrentTimestamp().matches("\\d{2}/\\d{1,2}/\\d{1,2} [0-2]\\d:[0-5]\\d"));
    }
}
