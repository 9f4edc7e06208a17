/*
 * Paints rounded, bordered, gradient-filled boxes and translucent panels onto a MIDP Graphics, and
 * keeps a stack of clip rectangles, all through static methods and static state. drawBorderedBox
 * builds anti-aliased corner bitmaps with buildCornerBitmap and overlayPixels and stores them in a
 * fixed cache keyed by every style argument except position. It then draws again so the cached
 * branch fills the body with solid colour, row gradients or column gradients and stamps the
 * corners, using turned or mirrored copies of the stored bitmaps. drawPanel fills either with
 * fillRoundRect or with ARGB strips whose corner pixels are cleared. pushClip and popClip are
 * meant to be paired, and each re-applies the intersection of the pushed rectangles.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class ScreenPainter {

    // Cached corner bitmaps, keyed by the box style they were built for
    private static String[] cacheKeys = new String[15];
    /**
     * The three cache arrays are parallel: one slot holds a key string and its top and bottom
     * corner bitmaps, and the bottom entry stays null for styles that never read it.
     */
    private static int[][] cacheTopEdges = new int[15][];
    private static int[][] cacheBottomEdges = new int[15][];

    /**
     * Colour state written and read only by drawGradientColumns; being static, it is shared by
     * every call.
     */
    private static int curRed, startRed, endRed, curGreen, startGreen, endGreen, curBlue, startBlue, endBlue;

    /**
     * Each pushed rectangle is stored as inclusive left, top, right, bottom; clipCount is the
     * stack depth, and pushClip accepts at most nine entries.
     */
    private static int[][] clipRects = new int[10][4];
    private static int clipCount = 0;

    /**
     * Compares squared lengths, so no square root is needed; a point exactly on the circle counts
     * as inside.
     */
    private static boolean isOutsideCircle(int x, int y, int radius) {
        if ((radius * radius) < (x * x) + (y * y)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the square bitmap in row-major order so that result(row, col) = source(col,
     * size-1-row), a quarter turn counter-clockwise; size must equal the bitmap's side.
     */
    private static int[] rotatePixelsLeft(int[] pixels, int size) {
        int[] rotated = new int[pixels.length];
        int index = 0;
        for (int col = 0; col < size; col++) {
            for (int row = size - 1; row >= 0; row--) {
                rotated[(row * size) + col] = pixels[index++];
            }
        }
        return rotated;
    }

    /**
     * Writes result(row, col) = source(size-1-col, size-1-row), a mirror across the anti-diagonal;
     * applying rotatePixelsLeft after it gives a left-right mirror, result(row, col) = source(row,
     * size-1-col).
     */
    private static int[] rotatePixelsRight(int[] pixels, int size) {
        int[] rotated = new int[pixels.length];
        int index = 0;
        for (int col = size - 1; col >= 0; col--) {
            for (int row = size - 1; row >= 0; row--) {
                rotated[(row * size) + col] = pixels[index++];
            }
        }
        return rotated;
    }

    /**
     * Builds an anti-aliased corner bitmap of cornerSize x cornerSize pixels, sampling each pixel
     * at a tenfold resolution against the corner circle.
     */
    private static int[] buildCornerBitmap(Graphics graphics, int cornerSize, int corners, int boxWidth,
            int boxHeight, int borderWidth, int startColor, int endColor,
            int borderColor, int gradientStart, int gradientEnd) {
        int row;
        graphics.setColor(startColor);
        int startRed = graphics.getRedComponent();
        int startGreen = graphics.getGreenComponent();
        int startBlue = graphics.getBlueComponent();
        graphics.setColor(endColor);
        int endRed = graphics.getRedComponent();
        int endGreen = graphics.getGreenComponent();
        int endBlue = graphics.getBlueComponent();
        graphics.setColor(borderColor);
        int borderRed = graphics.getRedComponent();
        int borderGreen = graphics.getGreenComponent();
        int borderBlue = graphics.getBlueComponent();
        int currentRed = startRed;
        int currentGreen = startGreen;
        int currentBlue = startBlue;
        int[][] result = null;
        int size = cornerSize;
        int[][] pixels = new int[size][];
        for (row = 0; row < size; row++) {
            pixels[row] = new int[size];
        }
        // Pixels whose outside score reaches 100 are never written below, so they stay 0, which
        // drawRGB with alpha processing shows as fully transparent.
        for (row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                pixels[row][col] = 0;
            }
        }
        for (row = 0; row < size; row++) {
            graphics.setColor(currentRed, currentGreen, currentBlue);
            int scaledY;
            for (int col = 0; col < size; col++) {
                int scaledX = col * 10;
                scaledY = row * 10;
                int scaledRadius = 10 * cornerSize;
                int outsideSamples = 0;
                int centreOutside = 0;
                // Flips the row so row 0 maps to the largest y; with the circle centred at the
                // origin, the centre sits at the bitmap's bottom-left and the arc cuts off the
                // top-right. Every caller passes 48, so this flag test always holds.
                if ((corners & 16) == 16 && row < cornerSize) {
                    scaledY = ((cornerSize - 1) * 10) - scaledY;
                }
                // Only when the box is too short for the corner, e.g. boxHeight 12 and cornerSize
                // 8 for rows 5 to 7, is the sample shifted by a further (cornerSize - boxHeight) *
                // 10.
                if ((corners & 32) == 32 && row > boxHeight - cornerSize) {
                    scaledY += (cornerSize - boxHeight) * 10;
                }
                // Samples at a tenfold scale: four points near the pixel's top-left (offsets 0 and
                // 2) count 15 each when outside the arc, and the centre point at 5 counts 40, so
                // the score runs from 0 (fully inside) to 100 (fully outside).
                if (isOutsideCircle(scaledX + 2, scaledY + 2, scaledRadius)) {
                    outsideSamples = 0 + 1;
                }
                if (isOutsideCircle(scaledX + 2, scaledY + 0, scaledRadius)) {
                    outsideSamples++;
                }
                if (isOutsideCircle(scaledX + 0, scaledY + 2, scaledRadius)) {
                    outsideSamples++;
                }
                if (isOutsideCircle(scaledX + 0, scaledY + 0, scaledRadius)) {
                    outsideSamples++;
                }
                if (isOutsideCircle(scaledX + 5, scaledY + 5, scaledRadius)) {
                    centreOutside = 0 + 1;
                }
                // Example: three small samples and the centre outside give 45 + 40 = 85, so alpha
                // = 15 * 255 / 100 = 38.
                int coverage = (outsideSamples * 15) + (centreOutside * 40);
                if (coverage < 100) {
                    int alpha = ((100 - coverage) * 255) / 100;
                    // -16777216 is passed for the outer border-coloured bitmaps and substituted
                    // when borderWidth is 0. In that case edge pixels keep the row colour and fade
                    // by alpha. Otherwise they stay opaque and blend toward the border colour by
                    // the score as a percentage, e.g. red 200 toward border red 0 at score 85
                    // gives 200 - 170 = 30.
                    if (borderColor == -16777216) {
                        graphics.setColor(currentRed, currentGreen, currentBlue);
                        pixels[row][col] = graphics.getColor() + (alpha << 24);
                    } else {
                        graphics.setColor(currentRed + (((borderRed - currentRed) * coverage) / 100),
                                currentGreen + (((borderGreen - currentGreen) * coverage) / 100),
                                currentBlue + (((borderBlue - currentBlue) * coverage) / 100));
                        // Adding -16777216 to the RGB value from getColor sets the alpha byte to
                        // 255.
                        pixels[row][col] = -16777216 + graphics.getColor();
                    }
                }
            }
            // After row r inside [gradientStart, gradientEnd - 1), the colour moves to the
            // fraction (r + 1 - gradientStart) / (gradientEnd - gradientStart - 1), so row
            // gradientEnd - 1 gets endColor exactly; range 0..11 makes row 5 halfway.
            // drawGradientRows uses the same formula, so corner rows match the body rows beside
            // them.
            if (startColor != endColor && row >= gradientStart && row < gradientEnd - 1 && gradientStart != gradientEnd) {
                currentRed = Math.max(Math.min(startRed + (((endRed - startRed) * ((row + 1) - gradientStart))
                        / ((gradientEnd - gradientStart) - 1)), 255), 0);
                currentGreen = Math.max(Math.min(startGreen + ((((endGreen - startGreen) * ((row + 1) - gradientStart))
                        / ((gradientEnd - gradientStart) - 1))), 255), 0);
                currentBlue = Math.max(
                        Math.min(startBlue + (((endBlue - startBlue) * ((row + 1) - gradientStart)) / ((gradientEnd - gradientStart) - 1)),
                                255),
                        0);
            }
        }
        result = pixels;
        int[] flat = flattenRows(result);
        return flat;
    }

    /**
     * Draws a box with a gradient fill (direction 1 = vertical, 0 = horizontal), optional rounded
     * corners (corners flag 16 = top, 32 = bottom) and a border of the given width.
     */
    public static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height, int cornerSize,
            int corners, int startColor, int endColor, int borderColor, int borderWidth, int gradientStartPercent,
            int gradientEndPercent, int variant, int direction) {
        drawBorderedBoxCached(graphics, x, y, width, height, cornerSize, corners, startColor, endColor, borderColor,
                borderWidth, gradientStartPercent, gradientEndPercent, variant, direction, false);
    }

    private static void drawBorderedBoxCached(Graphics graphics, int x, int y, int width, int height, int cornerSize,
            int corners, int startColor, int endColor, int borderColor, int borderWidth, int gradientStartPercent,
            int gradientEndPercent, int variant, int direction, boolean isMiddle) {
        // The key joins every style argument except x and y, so one box drawn at different
        // positions reuses one entry; variant is used only here.
        String str = new StringBuffer().append(width).append(":").append(height).append(":").append(cornerSize)
                .append(":").append(corners).append(":").append(startColor).append(":").append(endColor).append(
                ":")
                .append(borderColor).append(":").append(borderWidth).append(":").append(gradientStartPercent)
                .append(":").append(gradientEndPercent).append(":")
                .append(variant).append(":").append(direction).toString();
        // Gradient limits in rows of the inner area, e.g. height 50, border 5 and 20%..80% give
        // rows 8 and 32.
        int gradientStart = ((height - (borderWidth * 2)) * gradientStartPercent) / 100;
        int gradientEnd = ((height - (borderWidth * 2)) * gradientEndPercent) / 100;
        // Linear scan; a hit draws everything from the cached bitmaps and returns, and the miss
        // path below runs only when no slot matches.
        for (int slot = 0; slot < cacheKeys.length; slot++) {
            if (cacheKeys[slot] != null && str.equals(cacheKeys[slot])) {
                int[] topCorner = cacheTopEdges[slot];
                int[] bottomCorner = cacheBottomEdges[slot];
                // Solid fill is used when both colours match or direction is neither 0 nor 1.
                // Direction 0 with differing colours takes the column-gradient branch, and
                // direction 1 the row-gradient branch. The miss path builds a bottom bitmap for
                // exactly these two gradient cases, so bottomCorner is read only when it exists.
                if (startColor == endColor || direction != 1) {
                    if (startColor == endColor || direction != 0) {
                        graphics.setColor(startColor);
                        int fillTop = y;
                        int fillHeight = height;
                        if ((corners & 16) == 16) {
                            fillTop += cornerSize;
                            fillHeight -= cornerSize;
                        }
                        if ((corners & 32) == 32) {
                            fillHeight -= cornerSize;
                        }
                        // Two overlapping rectangles form a cross: a full-height band between the
                        // corner columns and a full-width band between the rounded rows, leaving
                        // only the corner squares for the bitmaps.
                        graphics.fillRect(x + cornerSize, y, (width - cornerSize) - cornerSize, height);
                        graphics.fillRect(x, fillTop, width, fillHeight);
                        if (!isMiddle) {
                            int[] rotated;
                            if ((corners & 16) == 16) {
                                graphics.drawRGB(topCorner, 0, cornerSize, (x + width) - cornerSize, y, cornerSize,
                                        cornerSize, true);
                                // Left after right mirrors the top-right bitmap left to right,
                                // giving the top-left corner.
                                int[] topLeft = rotatePixelsLeft(rotatePixelsRight(topCorner, cornerSize), cornerSize);
                                graphics.drawRGB(topLeft, 0, cornerSize, x, y, cornerSize, cornerSize, true);
                                rotated = rotatePixelsLeft(topLeft, cornerSize);
                            } else {
                                rotated = rotatePixelsLeft(rotatePixelsLeft(topCorner, cornerSize), cornerSize);
                            }
                            if ((corners & 32) == 32) {
                                int[] bottomLeft = rotatePixelsRight(rotated, cornerSize);
                                graphics.drawRGB(bottomLeft, 0, cornerSize, x, (y + height) - cornerSize, cornerSize,
                                        cornerSize, true);
                                graphics.drawRGB(rotatePixelsLeft(bottomLeft, cornerSize), 0, cornerSize,
                                        (x + width) - cornerSize, (y + height) - cornerSize, cornerSize, cornerSize,
                                        true);
                            }
                        }
                    } else {
                        // drawLine includes both end points, so passing height - 1 makes each full
                        // column exactly height pixels tall.
                        drawGradientColumns(graphics, x, y, width, height - 1, startColor, endColor, cornerSize,
                                corners);
                        int[] topLeft = rotatePixelsLeft(topCorner, cornerSize);
                        if (!isMiddle) {
                            int[] rotated;
                            if ((corners & 16) == 16) {
                                graphics.drawRGB(topLeft, 0, cornerSize, x, y, cornerSize, cornerSize, true);
                            }
                            if ((corners & 32) == 32) {
                                int[] bottomLeft = rotatePixelsLeft(
                                        rotatePixelsLeft(rotatePixelsLeft(rotatePixelsRight(topLeft, cornerSize),
                                                cornerSize), cornerSize), cornerSize);
                                graphics.drawRGB(bottomLeft, 0, cornerSize, x, (y + height) - cornerSize, cornerSize,
                                        cornerSize, true);
                                rotated = rotatePixelsLeft(rotatePixelsLeft(bottomCorner, cornerSize), cornerSize);
                                graphics.drawRGB(rotated, 0, cornerSize, (x + width) - cornerSize,
                                        (y + height) - cornerSize, cornerSize, cornerSize, true);
                            } else {
                                rotated = rotatePixelsLeft(rotatePixelsLeft(rotatePixelsLeft(bottomCorner, cornerSize),
                                        cornerSize), cornerSize);
                            }
                            if ((corners & 16) == 16) {
                                graphics.drawRGB(rotatePixelsLeft(
                                        rotatePixelsLeft(rotatePixelsLeft(rotatePixelsRight(rotated, cornerSize),
                                                cornerSize), cornerSize), cornerSize), 0, cornerSize,
                                        (x + width) - cornerSize, y, cornerSize, cornerSize, true);
                            }
                        }
                    }
                } else {
                    // Rows are drawn inside the border, with the corner inset reduced by
                    // borderWidth, and use the same gradient rows that built the corner bitmaps.
                    drawGradientRows(graphics, x + borderWidth, y + borderWidth, width - (borderWidth * 2),
                            height - (borderWidth * 2), startColor, endColor,
                            cornerSize - borderWidth, corners, 0, gradientStart, gradientEnd);
                    if (!isMiddle) {
                        if ((corners & 16) == 16) {
                            graphics.drawRGB(topCorner, 0, cornerSize, (x + width) - cornerSize, y, cornerSize,
                                    cornerSize, true);
                            int[] rotated = rotatePixelsRight(topCorner, cornerSize);
                            graphics.drawRGB(rotatePixelsLeft(rotated, cornerSize), 0, cornerSize, x, y, cornerSize,
                                    cornerSize, true);
                        } else {
                            rotatePixelsLeft(rotatePixelsRight(topCorner, cornerSize), cornerSize);
                        }
                        if ((corners & 32) == 32) {
                            int[] bottomLeft = rotatePixelsLeft(bottomCorner, cornerSize);
                            bottomLeft = rotatePixelsLeft(bottomLeft, cornerSize);
                            graphics.drawRGB(bottomLeft, 0, cornerSize, x, (y + height) - cornerSize, cornerSize,
                                    cornerSize, true);
                            int[] rotated = rotatePixelsRight(bottomLeft, cornerSize);
                            graphics.drawRGB(rotatePixelsLeft(rotated, cornerSize), 0, cornerSize,
                                    (x + width) - cornerSize, (y + height) - cornerSize, cornerSize, cornerSize,
                                    true);
                        }
                    }
                }
                // Each of the borderWidth passes draws one line per side, moving inward. Top and
                // bottom lines skip the rounded corner columns and side lines stop at the rounded
                // rows, where the corner bitmaps already carry the border.
                if (borderWidth > 0) {
                    int maxX = width - 1;
                    int maxY = height - 1;
                    int sideTop;
                    if ((corners & 16) == 16) {
                        sideTop = y + cornerSize;
                    } else {
                        sideTop = y;
                    }
                    int sideBottom;
                    if ((corners & 32) == 32) {
                        sideBottom = (y + maxY) - cornerSize;
                    } else {
                        sideBottom = y + maxY;
                    }
                    for (int line = 0; line < borderWidth; line++) {
                        graphics.setColor(borderColor);
                        if ((corners & 16) == 16) {
                            graphics.drawLine(x + cornerSize, y + line, (x + maxX) - cornerSize, y + line);
                        } else {
                            graphics.drawLine(x, y + line, x + maxX, y + line);
                        }
                        if ((corners & 32) == 32) {
                            graphics.drawLine(x + cornerSize, (y + maxY) - line, (x + maxX) - cornerSize,
                                    (y + maxY) - line);
                        } else {
                            graphics.drawLine(x, (y + maxY) - line, x + maxX, (y + maxY) - line);
                        }
                        graphics.drawLine(x + line, sideTop, x + line, sideBottom);
                        graphics.drawLine((x + maxX) - line, sideTop, (x + maxX) - line, sideBottom);
                    }
                    return;
                }
                return;
            }
        }
        // Square boxes bypass bitmaps and cache. The fill is drawn inside the border, and each
        // border ring uses drawRect, which covers width + 1 by height + 1 pixels, shrinking by 2
        // per ring.
        if (cornerSize == 0) {
            drawGradient(graphics, x + borderWidth, y + borderWidth, (width - (borderWidth * 2)) + 1,
                    (height - (borderWidth * 2)) + 1, startColor, endColor);
            if (borderWidth > 0) {
                graphics.setColor(borderColor);
                for (int line = 0; line < borderWidth; line++) {
                    graphics.drawRect(x + line, y + line, width - (line << 1), height - (line << 1));
                }
                return;
            }
            return;
        }
        int[] topCorner;
        int[] bottomCorner = null;
        // Without a border, the border colour becomes the value buildCornerBitmap tests for, so
        // edge pixels fade by alpha instead of blending into a colour; this changed value is also
        // what the final redraw passes on.
        if (borderWidth == 0) {
            borderColor = -16777216;
        }
        // Build the corner bitmaps: the fill corner is laid over a border-coloured corner
        if (startColor != endColor && direction == 1) {
            int[] outerTop = buildCornerBitmap(graphics, cornerSize, 48, width, height, borderWidth, borderColor,
                    borderColor, -16777216, 0, 100);
            // The inner fill corner, cornerSize - borderWidth wide, is laid at column 0 and row
            // borderWidth of the outer corner, leaving a borderWidth band of border colour along
            // the top and right edges.
            topCorner = overlayPixels(
                    buildCornerBitmap(graphics, cornerSize - borderWidth, 48, width, height, borderWidth, startColor,
                            endColor, borderColor, gradientStart, gradientEnd),
                    cornerSize - borderWidth, outerTop, cornerSize, 0, borderWidth);
            int[] outerBottom = buildCornerBitmap(graphics, cornerSize, 48, width, height, borderWidth, borderColor,
                    borderColor, -16777216, 0, 100);
            // The bottom bitmap swaps start and end colours and mirrors the gradient range within
            // the inner height, e.g. inner height 40 with rows 4..24 becomes 16..36, because the
            // cached branch turns this bitmap so its rows run upward.
            bottomCorner = overlayPixels(buildCornerBitmap(graphics, cornerSize - borderWidth, 48, width,
                    height - (borderWidth * 2), borderWidth, endColor, startColor, borderColor,
                    (height - (borderWidth * 2)) - gradientEnd, (height - (borderWidth * 2)) - gradientStart),
                    cornerSize - borderWidth, outerBottom, cornerSize, 0, borderWidth);
        } else if (startColor != endColor && direction == 0) {
            int[] outerTop = buildCornerBitmap(graphics, cornerSize, 48, width, width, borderWidth, borderColor,
                    borderColor, -16777216, 0, 100);
            topCorner = overlayPixels(buildCornerBitmap(graphics, cornerSize - borderWidth, 48, width, width,
                    borderWidth, startColor, endColor, borderColor, 0, 100), cornerSize - borderWidth, outerTop,
                    cornerSize, 0, borderWidth);
            int[] outerBottom = buildCornerBitmap(graphics, cornerSize, 48, width, width, borderWidth, borderColor,
                    borderColor, -16777216, 0, 100);
            bottomCorner = overlayPixels(buildCornerBitmap(graphics, cornerSize - borderWidth, 48, width, width,
                    borderWidth, endColor, startColor, borderColor, 0, 100), cornerSize - borderWidth, outerBottom,
                    cornerSize, 0, borderWidth);
        } else {
            // Solid fills need only the top bitmap, so bottomCorner stays null here.
            int[] outerTop = buildCornerBitmap(graphics, cornerSize, 48, width, height, borderWidth, borderColor,
                    borderColor, -16777216, 0, 100);
            topCorner = overlayPixels(
                    buildCornerBitmap(graphics, cornerSize - borderWidth, 48, width, height, borderWidth, startColor,
                            endColor, borderColor, gradientStart, gradientEnd),
                    cornerSize - borderWidth, outerTop, cornerSize, 0, borderWidth);
        }
        int slot;
        // Takes the first empty slot; once all fifteen are used, the loop stops at the last slot,
        // which every later miss overwrites.
        for (slot = 0; cacheKeys[slot] != null && slot + 1 < cacheKeys.length; slot++) {
        }
        cacheKeys[slot] = str;
        cacheTopEdges[slot] = topCorner;
        cacheBottomEdges[slot] = bottomCorner;
        // Redraws through the public entry, which repeats the cache lookup with the arguments as
        // they now stand.
        drawBorderedBox(graphics, x, y, width, height, cornerSize, corners, startColor, endColor, borderColor,
                borderWidth, gradientStartPercent, gradientEndPercent, variant, direction);
    }

    /**
     * Concatenates rows in order; the output size assumes every row is as long as the first.
     */
    private static int[] flattenRows(int[][] rows) {
        int[] flat = new int[rows.length * rows[0].length];
        int index = 0;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                flat[index++] = rows[row][col];
            }
        }
        return flat;
    }

    /**
     * Row count is pixels.length / rowLength rounded down, so trailing pixels that do not fill a
     * whole row are dropped.
     */
    private static int[][] splitRows(int[] pixels, int rowLength) {
        int[][] rows = new int[pixels.length / rowLength][rowLength];
        int index = 0;
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length; col++) {
                if (index < pixels.length) {
                    rows[row][col] = pixels[index++];
                }
            }
        }
        return rows;
    }

    /**
     * Copies each source pixel with a non-zero alpha byte onto the target at (row + offsetY, col +
     * offsetX); the source has to fit inside the target at that offset.
     */
    private static int[] overlayPixels(int[] source, int sourceWidth, int[] target, int targetWidth, int offsetX,
            int offsetY) {
        int[][] sourceRows = splitRows(source, sourceWidth);
        int[][] targetRows = splitRows(target, targetWidth);
        for (int row = offsetY; row < sourceRows.length + offsetY; row++) {
            for (int col = offsetX; col < offsetX + sourceRows[row - offsetY].length; col++) {
                if (!isTransparent(sourceRows[row - offsetY][col - offsetX])) {
                    targetRows[row][col] = sourceRows[row - offsetY][col - offsetX];
                }
            }
        }
        return flattenRows(targetRows);
    }

    /**
     * True only when the top (alpha) byte is zero, so partly translucent pixels count as visible.
     */
    private static boolean isTransparent(int pixel) {
        if ((pixel & -16777216) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Draws horizontal lines from top to bottom. A row inside the top corner band (flag 16) or
     * below height - cornerSize (flag 32) is shortened by cornerSize at both ends.
     */
    private static void drawGradientRows(Graphics graphics, int x, int y, int width, int height, int startColor,
            int endColor, int cornerSize, int corners, int step, int gradientStart, int gradientEnd) {
        int maxX = width - 1;
        graphics.setColor(startColor);
        int fromRed = graphics.getRedComponent();
        int fromGreen = graphics.getGreenComponent();
        int fromBlue = graphics.getBlueComponent();
        graphics.setColor(endColor);
        int toRed = graphics.getRedComponent();
        int toGreen = graphics.getGreenComponent();
        int toBlue = graphics.getBlueComponent();
        int red = fromRed;
        int green = fromGreen;
        int blue = fromBlue;
        // A step of n draws every (n+1)th row, and 0 or less draws every row; both callers pass 0.
        if (step <= 0) {
            step = 1;
        } else {
            step++;
        }
        for (int row = 0; row < height; row++) {
            graphics.setColor(red, green, blue);
            if (row % step == 0) {
                if (!(row < cornerSize && (corners & 16) == 16) && (row <= height - cornerSize || (corners & 32) != 32)) {
                    graphics.drawLine(x, y + row, x + maxX, y + row);
                } else {
                    graphics.drawLine(x + cornerSize, y + row, (x + maxX) - cornerSize, y + row);
                }
            }
            // Rows before gradientStart keep startColor, and rows from gradientEnd - 1 on keep
            // endColor. The test also keeps the divisor at 1 or more, so heights of 0 or 1 never
            // divide.
            if (startColor != endColor && row >= gradientStart && row < gradientEnd - 1 && gradientStart != gradientEnd) {
                red = Math.max(Math.min(fromRed + (((toRed - fromRed) * ((row + 1) - gradientStart))
                        / ((gradientEnd - gradientStart) - 1)), 255), 0);
                green = Math.max(Math.min(fromGreen + ((((toGreen - fromGreen) * ((row + 1) - gradientStart))
                        / ((gradientEnd - gradientStart) - 1))), 255), 0);
                blue = Math.max(Math.min(fromBlue + ((((toBlue - fromBlue) * ((row + 1) - gradientStart))
                        / ((gradientEnd - gradientStart) - 1))), 255), 0);
            }
        }
    }

    private static void drawGradientColumns(Graphics graphics, int x, int y, int width, int height, int startColor,
            int endColor, int cornerSize, int corners) {
        graphics.setColor(startColor);
        startRed = graphics.getRedComponent();
        startGreen = graphics.getGreenComponent();
        startBlue = graphics.getBlueComponent();
        graphics.setColor(endColor);
        endRed = graphics.getRedComponent();
        endGreen = graphics.getGreenComponent();
        endBlue = graphics.getBlueComponent();
        curRed = startRed;
        curGreen = startGreen;
        curBlue = startBlue;
        int insetTop = y;
        int insetHeight = height;
        if ((corners & 16) == 16) {
            insetTop = y + cornerSize;
        }
        if ((corners & 32) == 32) {
            insetHeight = height - cornerSize;
        }
        // Column c gets start + (end - start) * c / (width - 1), so the first column has
        // startColor and the last endColor; width 11 puts halfway at column 5.
        for (int col = 0; col < width; col++) {
            graphics.setColor(curRed, curGreen, curBlue);
            // Columns left of cornerSize or right of width - cornerSize are shortened to the rows
            // between the rounded corners, so they do not paint over the corner bitmaps.
            if (cornerSize <= 0 || (col >= cornerSize && col <= width - cornerSize)) {
                graphics.drawLine(x + col, y, x + col, y + height);
            } else {
                graphics.drawLine(x + col, insetTop, x + col, y + insetHeight);
            }
            curRed = startRed + (((endRed - startRed) * (col + 1)) / (width - 1));
            curGreen = startGreen + (((endGreen - startGreen) * (col + 1)) / (width - 1));
            curBlue = startBlue + (((endBlue - startBlue) * (col + 1)) / (width - 1));
        }
    }

    /**
     * Plain vertical gradient over the whole height with no corners; for height above 1, row r
     * gets the fraction r / (height - 1).
     */
    public static void drawGradient(Graphics graphics, int x, int y, int width, int height, int startColor,
            int endColor) {
        drawGradientRows(graphics, x, y, width, height, startColor, endColor, 0, 0, 0, 0, height);
    }

    /**
     * Display.numAlphaLevels reports how many alpha levels the device supports; 2 means only fully
     * opaque or fully transparent pixels.
     */
    public static int getAlphaLevels() {
        return GekkoMIDlet.display.numAlphaLevels();
    }

    /**
     * Only empties the stack; the Graphics clip stays as it was until the next push or pop applies
     * it.
     */
    public static void resetClip() {
        clipCount = 0;
    }

    public static void pushClipArray(Graphics g, int[] dim) {
        pushClip(g, dim[0], dim[1], dim[2], dim[3]);
    }

    public static void pushClip(Graphics graphics, int x, int y, int width, int height) {
        // The check leaves the last array row unused, so a tenth push is reported as an overrun
        // and not stored.
        if (clipCount >= clipRects.length - 1) {
            System.err.println("Internal error: Clip overrun");
            DiagnosticLog.waitForever();
            return;
        }
        // Width and height become inclusive right and bottom edges, e.g. (10, 20, 30, 5) is stored
        // as 10, 20, 39, 24.
        clipRects[clipCount][0] = x;
        clipRects[clipCount][1] = y;
        clipRects[clipCount][2] = (x + width) - 1;
        clipRects[clipCount][3] = (y + height) - 1;
        clipCount++;
        applyClip(graphics);
    }

    /**
     * Popping an empty stack leaves the count at 0 and sets the clip to the full screen.
     */
    public static void popClip(Graphics g) {
        clipCount = Math.max(0, clipCount - 1);
        applyClip(g);
    }

    // Clips to the intersection of all pushed rectangles, or to the whole screen when none is pushed
    private static void applyClip(Graphics graphics) {
        int right;
        int minBottom = 999999;
        int minRight = 999999;
        int maxTop = -1;
        int maxLeft = -1;
        int index = 0;
        while (index < clipCount) {
            right = Math.min(minRight, clipRects[index][2]);
            minBottom = Math.min(minBottom, clipRects[index][3]);
            maxLeft = Math.max(maxLeft, clipRects[index][0]);
            int top = Math.max(maxTop, clipRects[index][1]);
            index++;
            maxTop = top;
            minRight = right;
        }
        // Example: pushes of (0, 0, 100, 100) and (50, 20, 100, 10) intersect to left 50, top 20,
        // right 99, bottom 29, giving setClip(50, 20, 50, 10); disjoint rectangles give a
        // zero-size clip.
        if (clipCount > 0) {
            graphics.setClip(maxLeft, maxTop, Math.max(0, minRight - maxLeft + 1), Math.max(0, minBottom - maxTop + 1));
            return;
        }
        graphics.setClip(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
    }

    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int fillColor,
            int borderColor, boolean rounded, boolean translucent) {
        // Corner radius is one tenth of the screen width, e.g. 24 pixels on a 240-pixel screen;
        // drawPanelStrip derives the same value.
        int radius = GekkoMIDlet.getScreenWidth() / 10;
        if (rounded || translucent) {
            // Rounded panels use fillRoundRect when the device has at most two alpha levels or
            // translucency is off. Otherwise the panel goes through ARGB strips, so drawRGB
            // applies the fill colour's alpha.
            boolean useRoundRect = rounded && (getAlphaLevels() <= 2 || !translucent);
            if (useRoundRect) {
                graphics.setColor(fillColor);
                graphics.fillRoundRect(x, y, width, height, radius, radius);
            } else {
                int remaining;
                int stripY = y;
                // A panel starting above the screen begins its strips at row 0 with the hidden
                // height removed; its top is then not rounded, because stripY no longer equals y.
                if (y < 0) {
                    remaining = height + y;
                    stripY = 0;
                } else {
                    remaining = height;
                }
                // Draw the panel in strips to keep the pixel buffers small
                int stripHeight = ComponentContainer.defaultLayout.getMetrics(false).height;
                // Strips lying wholly off screen are skipped. The final strip, which may be a full
                // strip height, is always drawn and is the only one that can get a rounded bottom.
                while (remaining > stripHeight) {
                    if (stripY + stripHeight > 0 && stripY < GekkoMIDlet.getScreenHeight()) {
                        drawPanelStrip(graphics, x, stripY, width, stripHeight, fillColor, rounded && stripY == y, false);
                    }
                    remaining -= stripHeight;
                    stripY += stripHeight;
                }
                if (remaining > 0) {
                    drawPanelStrip(graphics, x, stripY, width, remaining, fillColor, rounded && stripY == y, rounded);
                }
            }
            // Only positive border colours draw an outline, and only on unrounded panels.
            if (borderColor > 0) {
                graphics.setColor(borderColor);
                if (!rounded) {
                    graphics.drawRect(x, y, width, height);
                }
            }
        } else {
            // Opaque fallback: a border-coloured rectangle two pixels larger on each side, then
            // the fill on top.
            graphics.setColor(borderColor);
            graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width, height);
        }
    }

    /**
     * Fills a strip with the given colour. Pixels outside the corner arcs in the first rows (when
     * roundTop) and the last rows (when roundBottom) are made transparent.
     */
    private static void drawPanelStrip(Graphics graphics, int x, int y, int width, int height, int color,
            boolean roundTop, boolean roundBottom) {
        // Pixels are row-major, so index / width is the row and index % width the column.
        int radius = GekkoMIDlet.getScreenWidth() / 10;
        int[] pixels = new int[(width * height)];
        int radiusSquared = radius * radius;
        int index = 0;
        while (index < pixels.length) {
            pixels[index] = color;
            if (roundTop || roundBottom) {
                // Top rows clear pixels beyond the arc. For radius 10, row 0 has dy = 9 and
                // floorSqrt(19) = 4, so columns below 5 and above width - 6 become 0, which is
                // fully transparent in drawRGB. Row 9 has dy = 0 and clears nothing.
                if (roundTop && index / width < radius) {
                    int dySquared = ((radius - (index / width)) - 1) * ((radius - (index / width)) - 1);
                    if ((index % width) < (radius - floorSqrt(radiusSquared - dySquared)) - 1
                            || (index % width) > (width - radius) + floorSqrt(radiusSquared - dySquared)) {
                        pixels[index] = 0;
                    }
                }
                // Bottom rows mirror this with dy counted from the last row: for radius 10 the
                // last row has dy = 10, floorSqrt(0) returns -1, and columns below 10 and above
                // width - 11 are cleared.
                if (roundBottom && index / width > height - radius) {
                    int dySquared = (((index / width) - height) + radius + 1)
                            * (((index / width) - height) + radius + 1);
                    if ((index % width) < (radius - floorSqrt(radiusSquared - dySquared)) - 1
                            || (index % width) > (width - radius) + floorSqrt(radiusSquared - dySquared)) {
                        pixels[index] = 0;
                    }
                }
            }
            index++;
        }
        // processAlpha is true, so both the fill colour's alpha byte and the cleared zero pixels
        // take effect.
        graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
    }

    /**
     * @return The square root of |value| rounded down, or -1 when |value| is 0 or 1
     */
    private static int floorSqrt(int value) {
        if (value < 0) {
            value = -value;
        }
        // Linear search for the first i with i * i above value, e.g. 19 stops at i = 5 and returns
        // 4; 0 and 1 never pass the test.
        for (int i = 0; i <= value; i++) {
            if (value < i * i) {
                return (i - 1);
            }
        }
        return -1;
    }

}
