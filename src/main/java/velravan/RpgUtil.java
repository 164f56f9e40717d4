/*
 * Static helpers for a MIDP game: random numbers, a big-endian int reader, wrapped and shadowed
 * text drawing, a scrolling marquee, level formulas for costs and rewards, a digit-by-digit square
 * root, string splitting, resource loading and a timestamp. The text methods measure with the
 * shared small system font and treat a backslash as a forced line break. textTick and scrollTick
 * advance once per call, so calling the animated methods once per frame drives their motion.
 * Colors and screen width come from GameConfig.
 */
package velravan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RpgUtil
{
  /**
   * Vertical scroll counter for drawWrappedTextWithLimit; each tick lifts the text 2 pixels.
   */
  public static int textTick = 0;
  /**
   * Marquee offset for drawMarquee; each tick moves the text 2 pixels left, and it resets once the
   * text has passed.
   */
  private static int scrollTick = 0;

  /**
   * Seeded from the clock, so sequences differ between runs; every random method here draws from
   * it.
   */
  private static Random random = new Random(System.currentTimeMillis());

  /**
   * Line widths are measured with this font, but the drawing calls here never call setFont, so
   * they draw with the Graphics object's current font.
   */
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Reads data[offset..offset+3], most significant byte first; masking with 0xFF keeps negative
   * bytes from sign-extending. Bytes 00 00 01 02 give 258.
   */
  public static int readBigEndianInt(byte[] data, int offset)
  {
    int length = (data[offset] & 0xFF) << 24;
    length |= (data[(offset + 1)] & 0xFF) << 16;
    length |= (data[(offset + 2)] & 0xFF) << 8;
    length |= data[(offset + 3)] & 0xFF;
    return length;
  }

  /**
   * Takes the magnitude of nextInt and reduces it modulo maxValue, giving 0..maxValue-1 for a
   * positive bound. A zero bound throws ArithmeticException unless the draw was 0.
   */
  public static int randomBelow(int maxValue)
  {
    int value = random.nextInt();
    if (value == 0)
      return 0;
    if (value < 0) {
      value = -value;
    }
    return value % maxValue;
  }

  private static int nextNonNegativeInt() {
    // Shifting left, then unsigned right, clears the sign bit: -1 becomes 0x7FFFFFFF, so the
    // result lies in 0..Integer.MAX_VALUE.
    return random.nextInt() << 1 >>> 1;
  }

  public static int randomBelowUnsigned(int maxValue)
  {
    return nextNonNegativeInt() % maxValue;
  }

  /**
   * Both ends are inclusive: min 3 and max 5 give a span of 3, so value % 3 is 0..2, plus 3 gives
   * 3..5.
   */
  public static int randomInRange(int minValue, int maxValue)
  {
    return nextNonNegativeInt() % (maxValue - minValue + 1) + minValue;
  }

  /**
   * Draws text entering at the right edge of a 20-pixel-high box and sliding left, then returns
   * true on the call where it has fully left. With width 100 and text width 60, the tick reaches
   * 81 (162 > 160) just after the text was drawn at x-60, so it resets and returns true.
   */
  public static boolean drawMarquee(Graphics g, String text, int x, int y, int width, int param6, int param7)
  {
    g.setColor(GameConfig.whiteColor);
    g.setClip(x, y, width, 20);
    drawShadowText(g, x + width - (scrollTick << 1), y, text, GameConfig.whiteColor);
    scrollTick += 1;
    // Restores the full-screen clip so later drawing is not confined to the marquee box.
    g.setClip(0, 0, GameConfig.screenWidth, 320);
    if ((scrollTick << 1) > width + textWidth(text)) {
      scrollTick = 0;
      return true;
    }
    return false;
  }

  /**
   * Wraps text the same way as drawWrappedText, but lifts every line by 2*textTick pixels to
   * scroll it upward, and stops after maxLines width-driven breaks. It returns the index where the
   * last drawn line starts, or the first undrawn character when stopped early, so the caller can
   * resume from there.
   */
  public static int drawWrappedTextWithLimit(Graphics g, String text, int x, int y, int width, int color, int param7, int lines, int maxLines)
  {
    int lineHeight = font.getHeight();

    int currentLineStart = 0;
    int currentLineLength = 0;
    int totalLength = text.length();
    int currentWidth = 0;
    int currentLines = 0;

    g.setColor(color);

    textTick += 1;
    if (textTick * 3 > lineHeight * lines + 54) {
      textTick = 0;
    }

    while (currentLineStart + currentLineLength < totalLength) {
      char ch = text.charAt(currentLineStart + currentLineLength);
      // A backslash ends the line without being drawn; the +1 skips it, and this break adds only
      // lineHeight, not the 2-pixel gap.
      if (ch == '\\') {
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y - (textTick << 1), Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineStart++;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight;
        currentLines++;
        continue;
      }

      currentWidth += font.charWidth(ch);
      // The character that overflows is not added to the line, so it starts the next line and is
      // measured again there.
      if (currentWidth > width) {
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y - (textTick << 1), Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight + 2;
        currentLines++;
        // Only width breaks check the limit, though forced breaks also raise currentLines.
        if (currentLines >= maxLines) {
          return currentLineStart;
        }
      } else {
        currentLineLength++;
      }
    }

    // Draws the tail that fits on the final line.
    if (currentLineStart < totalLength)
    {
      g.drawSubstring(text, currentLineStart, totalLength - currentLineStart, x, y - (textTick << 1), Graphics.TOP | Graphics.LEFT);
    }

    return currentLineStart;
  }

  /**
   * Counts lines using the same break rules as the drawing methods, with no line limit. "ab\cd"
   * gives 2, a trailing backslash adds no extra line, and empty text gives 0.
   */
  public static int countWrappedLines(String text, int width)
  {
    int currentLineStart = 0;
    int currentLineLength = 0;
    int totalLength = text.length();
    int currentWidth = 0;
    int currentLines = 0;

    while (currentLineStart + currentLineLength < totalLength) {
      char ch = text.charAt(currentLineStart + currentLineLength);

      if (ch == '\\') {
        currentLineStart += currentLineLength;
        currentLineStart++;
        currentLineLength = 0;
        currentWidth = 0;
        currentLines++;
        continue;
      }

      currentWidth += font.charWidth(ch);
      if (currentWidth > width) {
        currentLineStart += currentLineLength;
        currentLineLength = 0;
        currentWidth = 0;
        currentLines++;
      }
      else {
        currentLineLength++;
      }
    }

    if (currentLineStart < totalLength) {
      currentLines++;
    }

    return currentLines;
  }

  /**
   * Same wrapping with no scroll and a fixed stop after six width-driven breaks; the return value
   * follows the same rule as drawWrappedTextWithLimit.
   */
  public static int drawWrappedText(Graphics g, String text, int x, int y, int width, int color, int param7, int param8)
  {
    int lineHeight = font.getHeight();

    int currentLineStart = 0;
    int currentLineLength = 0;
    int totalLength = text.length();
    int currentWidth = 0;
    int currentLines = 0;

    g.setColor(color);

    while (currentLineStart + currentLineLength < totalLength) {
      char ch = text.charAt(currentLineStart + currentLineLength);
      if (ch == '\\') {
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y, Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineStart++;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight;
        currentLines++;
        continue;
      }

      currentWidth += font.charWidth(ch);
      if (currentWidth > width) {
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y, Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight + 2;
        currentLines++;
        if (currentLines >= 6) {
          return currentLineStart;
        }
      } else {
        currentLineLength++;
      }
    }

    if (currentLineStart < totalLength) {
      g.drawSubstring(text, currentLineStart, totalLength - currentLineStart, x, y, Graphics.TOP | Graphics.LEFT);
    }

    return currentLineStart;
  }

  /**
   * Null is treated as zero width, so the marquee can pass null text.
   */
  static int textWidth(String text)
  {
    if (text == null) {
      return 0;
    }
    return font.stringWidth(text);
  }

  public static int getFontHeight()
  {
    return font.getHeight();
  }

  /**
   * Linear layout positions: index 2 gives x 201, and the y helpers give 70.
   */
  public static int getSpacingX(int index)
  {
    return 75 * index + 51;
  }

  public static int getSpacingY(int index) {
    return 15 * index + 40;
  }

  public static int getIconOffset(int index)
  {
    return 15 * index + 40;
  }

  public static int doubled(int value)
  {
    return value << 1;
  }

  public static int quadrupled(int value)
  {
    return value << 2;
  }

  /**
   * Truncates sqrt(level + 1) to two decimals, scales it to hundredths and divides by 20. Level 1:
   * sqrt(2) gives 1 and 41, so 141, then 141 / 20 = 7.
   */
  public static int getCostSmall(int level)
  {
    int[] digits = squareRootDigits(level + 1, 0, 0, 2);
    int cost = digits[0] * 100 + digits[1];
    return cost / 20;
  }

  /**
   * Same root as getCostSmall divided by 45: level 1 gives 141 / 45 = 3.
   */
  public static int getCostLarge(int level)
  {
    int[] digits = squareRootDigits(level + 1, 0, 0, 2);
    int cost = digits[0] * 100 + digits[1];
    return cost / 45;
  }

  /**
   * Level 5: 25 * 1.4 + 80 = 115, truncated by the int cast.
   */
  public static int getQuadraticCost(int level)
  {
    return (int)(level * level * 1.4D + 80.0D);
  }

  /**
   * Equals value * percent / 4 in integer math: value 4 and percent 50 give 5000 / 100 = 50.
   */
  public static int scaleByPercent(int value, int percent)
  {
    return 25 * value * percent / 100;
  }

  public static int getMenuX(int index)
  {
    return 40 * index + 230;
  }

  public static int getMenuY(int index) {
    return 15 * index + 80;
  }

  public static int getIconSize(int index) {
    return 7 * index + 48;
  }

  public static int getDoubledPlusTwo(int value) {
    return (value << 1) + 2;
  }

  public static int getBarWidth(int level) {
    return 5 * level + 20;
  }

  /**
   * Same formula as getCostSmall.
   */
  public static int getRewardSmall(int level)
  {
    int[] digits = squareRootDigits(level + 1, 0, 0, 2);
    int cost = digits[0] * 100 + digits[1];
    return cost / 20;
  }

  /**
   * Same formula as getCostLarge.
   */
  public static int getRewardLarge(int level)
  {
    int[] digits = squareRootDigits(level + 1, 0, 0, 2);
    int cost = digits[0] * 100 + digits[1];
    return cost / 45;
  }

  /**
   * Level 5: 25 * 4.8 + 20 = 140.
   */
  public static int getQuadraticGrowth(int level)
  {
    return (int)(level * level * 4.8D + 20.0D);
  }

  public static int getStageValue(int stage, int slot)
  {
    // Steps of 250 above 100, indexed by stage*3 + slot: stage 1, slot 2 gives 5 * 250 + 100 =
    // 1350.
    return ((stage + 1) * 3 - 3 + slot) * 250 + 100;
  }

  public static int getTriangularValue(int level)
  {
    // Fifty times the square of level + 1: level 2 gives 450.
    return 50 * (level + 1) * (level + 1);
  }

  public static int getRewardByType(int type, int level)
  {
    int value = 0;
    // Any type outside 0..6 leaves value at 0. Type 2 at level 3 gives 100.
    if (type == 0)
      value = 100 * (level + 1);
    else if (type == 1)
      value = 50 * (level + 2);
    else if (type == 2)
      value = 30 * level + 10;
    else if (type == 3)
      value = 20 * level + 10;
    else if (type == 4)
      value = 8 * (level + 1);
    else if (type == 5)
      value = 2 * (level + 1);
    else if (type == 6) {
      // Type 6 at level 3 gives 7.
      value = 2 * level + 1;
    }
    return value;
  }

  /**
   * Drops trailing decimal digits or appends zeros until countDigits reports targetDigits: (20000,
   * 3) gives 200. The square root uses it to take a leading prefix of the scaled value.
   */
  private static long scaleToDigits(long value, int targetDigits) {
    int currentDigits = countDigits(value);

    if (currentDigits > targetDigits) {
      long result = value;
      for (int i = currentDigits - targetDigits; i > 0; i--) {
        result /= 10L;
      }
      return result;
    }

    if (currentDigits < targetDigits) {
      return multiplyByPowerOf10(value, targetDigits - currentDigits);
    }

    return value;
  }

  /**
   * Starts at 1 for a positive value and adds one per division while the value exceeds 10, so zero
   * and negatives give 0. 2 gives 1 and 20000 gives 5.
   */
  private static int countDigits(long value) {
    int count = 0;
    if (value > 0L) {
      count++;
    }
    while (value > 10L) {
      value /= 10L;
      count++;
    }
    return count;
  }

  /**
   * Loops power times, so a power of zero or less returns value unchanged.
   */
  private static long multiplyByPowerOf10(long value, int power) {
    for (int i = power; i > 0; i--) {
      value *= 10L;
    }
    return value;
  }

  // Digit-by-digit square root; returns the integer part and the first
  // "precision" fractional digits.
  private static int[] squareRootDigits(int value, int param1, int param2, int precision)
  {
    int[] result = new int[2];

    // Caps precision so the scaled value stays within the roughly 19 digits a long holds.
    int maxPrecision = (19 - countDigits(value)) / 2;
    if (2 > maxPrecision) {
      precision = (19 - countDigits(value)) / 2;
    }

    // Scaling by 10^(2*precision) makes the integer root carry precision fractional digits: 2
    // becomes 20000, whose root is 141.
    long doubledValue = multiplyByPowerOf10(value, precision << 1);
    long scaledValue = doubledValue + scaleToDigits(0L, precision << 1);

    int totalDigits = countDigits(scaledValue);
    int currentDigit = 1;
    // Digits are taken in pairs from the right, so an odd count leaves one leading digit: 20000
    // gives 3 pairs, led by 2.
    int pairCount = totalDigits % 2 == 0 ? totalDigits / 2 : totalDigits / 2 + 1;
    int firstDigitCount = totalDigits % 2 == 0 ? 2 : 1;

    int currentValue = (int)scaleToDigits(scaledValue, firstDigitCount);
    int initialValue = currentValue;
    int testValue = currentValue;
    int root;
    // Integer root of the leading group, found by counting up; groups below 4 take root 1.
    if (testValue >= 4) {
      int sqrtEstimate = 2;
      while (testValue >= sqrtEstimate * sqrtEstimate) {
        sqrtEstimate++;
      }
      root = sqrtEstimate - 1;
    }
    else {
      root = 1;
    }

    currentValue = initialValue - root * root;

    // Long-division step: bring down the next pair, then find the largest d with (20*root + d)*d
    // within the remainder. For 2: remainder 1 becomes 100, d is 4 (96 fits, 125 does not), root
    // 14, remainder 4; then 400 gives d 2 and root 141.
    for (currentDigit = 1; currentDigit < pairCount; currentDigit++) {
      currentValue = currentValue * 100 + (int)(scaleToDigits(scaledValue, (currentDigit << 1) + firstDigitCount) % 100L);

      int digit = 1;
      while (currentValue >= (root * 20 + digit) * digit) {
        digit++;
      }

      // The while loop stops one past the largest fitting digit, so it takes digit - 1.
      root = root * 10 + digit - 1;

      // root / 10 is the previous root and root % 10 the new digit, so this subtracts (20*previous
      // + d)*d.
      int tensDigit = root / 10;
      int onesDigit = root % 10;
      currentValue -= (tensDigit * 20 + onesDigit) * onesDigit;
    }

    // Splits the scaled root at precision digits: 141 with precision 2 gives 1 and 41.
    int integerPart = (int)(root / multiplyByPowerOf10(1L, precision));
    int fractionalPart = (int)(root % multiplyByPowerOf10(1L, precision));

    result[0] = integerPart;
    result[1] = fractionalPart;
    return result;
  }

  /**
   * The delimiter is a character code. Adjacent delimiters yield empty strings, and the final
   * piece is always added, so "a,,b" gives three parts and "a," ends with "".
   */
  public static String[] splitString(String text, int delimiter)
  {
    Vector parts = new Vector();
    int startIndex = 0;

    int index;
    while ((index = text.indexOf(delimiter, startIndex)) >= 0) {
      parts.addElement(text.substring(startIndex, index));
      startIndex = index + 1;
    }

    parts.addElement(text.substring(startIndex));

    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * Reads a class-path resource in 5000-byte chunks and decodes it as UTF-8. Any exception,
   * including the null stream from a missing resource, is printed, and "" is returned.
   */
  public static String readResourceText(String path) {
    InputStream is = null;
    String result = "";
    byte[] buffer = new byte[5000];
    try {
      is = "".getClass().getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int count;
      // read returns -1 at end of stream, which ends the loop.
      while ((count = is.read(buffer)) > 0) {
        out.write(buffer, 0, count);
      }
      is.close();
      result = new String(out.toByteArray(), "UTF-8");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Entries are not trimmed; a non-numeric entry throws NumberFormatException out of this method.
   */
  public static int[] parseIntArray(String[] strArray) {
    int[] intArray = new int[strArray.length];

    for (int i = 0; i < strArray.length; i++) {
      intArray[i] = Integer.parseInt(strArray[i]);
    }

    return intArray;
  }

  public static String getCurrentTimestamp()
  {
    // Always uses the fixed UTC+8 zone, not the device zone.
    TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
    Calendar calendar = Calendar.getInstance(timeZone);

    int year = calendar.get(Calendar.YEAR) - 2000;
    // Calendar months start at 0, hence the + 1.
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);
    int hour = calendar.get(Calendar.HOUR);
    int minute = calendar.get(Calendar.MINUTE);
    int amPm = calendar.get(Calendar.AM_PM);

    // HOUR runs 0..11, so PM adds 12 for a 24-hour clock: 3 PM becomes 15.
    if (amPm == Calendar.PM) {
      hour += 12;
    }

    StringBuffer sb = new StringBuffer();
    sb.append(year).append("/").append(month).append("/").append(day).append(" ");
    // Hour and minute are zero-padded to two digits (5 minutes prints 05), but month and day are
    // not.
    sb.append(hour < 10 ? "0" : "").append(hour).append(":");
    sb.append(minute < 10 ? "0" : "").append(minute);

    return sb.toString();
  }

  /**
   * Resets the clip to the full screen, draws four black copies one pixel left, right, up and down
   * as an outline, then the colored text last so it sits on top.
   */
  public static void drawOutlinedText(Graphics g, int x, int y, String text, int color)
  {
    g.setClip(0, 0, GameConfig.screenWidth, 320);

    g.setColor(0, 0, 0);
    g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
    g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);

    g.setColor(color);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * One black copy one pixel down and right gives the shadow; the clip is left as it is, and g
   * ends set to color.
   */
  public static void drawShadowText(Graphics g, int x, int y, String text, int color)
  {
    g.setColor(0, 0, 0);
    g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(color);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Wraps like drawWrappedText with a caller-given line limit, drawing each line black at +1,+1
   * and then in color. The return value follows the same rule as drawWrappedText.
   */
  public static int drawShadowWrappedText(Graphics g, String text, int x, int y, int width, int color, int param7, int maxLines)
  {
    int lineHeight = font.getHeight();

    int currentLineStart = 0;
    int currentLineLength = 0;
    int totalLength = text.length();
    int currentWidth = 0;
    int currentLines = 0;

    g.setColor(color);

    while (currentLineStart + currentLineLength < totalLength) {
      char ch = text.charAt(currentLineStart + currentLineLength);
      if (ch == '\\') {

        g.setColor(0, 0, 0);
        g.drawSubstring(text, currentLineStart, currentLineLength, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y, Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineStart++;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight;
        currentLines++;
        continue;
      }

      currentWidth += font.charWidth(ch);
      if (currentWidth > width) {

        g.setColor(0, 0, 0);
        g.drawSubstring(text, currentLineStart, currentLineLength, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawSubstring(text, currentLineStart, currentLineLength, x, y, Graphics.TOP | Graphics.LEFT);
        currentLineStart += currentLineLength;
        currentLineLength = 0;
        currentWidth = 0;
        y += lineHeight + 2;
        currentLines++;
        // Only width breaks check the limit, though forced breaks also raise currentLines.
        if (currentLines >= maxLines) {
          return currentLineStart;
        }
      } else {
        currentLineLength++;
      }
    }

    if (currentLineStart < totalLength)
    {
      g.setColor(0, 0, 0);
      g.drawSubstring(text, currentLineStart, totalLength - currentLineStart, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      g.setColor(color);
      g.drawSubstring(text, currentLineStart, totalLength - currentLineStart, x, y, Graphics.TOP | Graphics.LEFT);
    }

    return currentLineStart;
  }
}
