/*
 * Draws a box of adjustable size from a source image split into corners, edges and a center. The
 * constructor finds the run of opaque black pixels (0xff000000) in the first row and the first
 * column; those runs mark the stretchable middle column and row. paint draws the four corners once
 * and tiles the edge and center pieces across targetWidth and targetHeight. When every center
 * pixel has the same color, paint fills the center with that color instead of tiling it. The
 * one-pixel outer frame holding the markers is never drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledBorder {
    private Image image;

    /**
     * Default value only; the constructor immediately clamps both targets to the smallest drawable
     * size.
     */
    public int targetWidth = 15;

    public int targetHeight = 15;

    private int fillColor;

    /**
     * When true, paint uses one fillRect instead of tiling the center.
     */
    private boolean solidFill = false;

    /**
     * {start, length} of the black run in the top row; {-1, -1} when the row has no black pixel.
     */
    private int[] horizontalSpan;

    private int[] verticalSpan;

    public TiledBorder(Image image) {
        this.image = image;
        // The top row's black run gives the horizontal stretch span.
        int[] strip = new int[image.getWidth()];
        image.getRGB(strip, 0, image.getWidth(), 0, 0, image.getWidth(), 1);
        horizontalSpan = findSpan(strip);
        strip = new int[image.getHeight()];
        // The first column, read as one pixel per row, gives the vertical stretch span.
        image.getRGB(strip, 0, 1, 0, 0, 1, image.getHeight());
        verticalSpan = findSpan(strip);
        strip = new int[image.getWidth()]; // bottom
        image.getRGB(strip, 0, image.getWidth(), 0, image.getHeight() - 1,
                image.getWidth(), 1);
        findSpan(strip);
        strip = new int[image.getHeight()]; // right
        image.getRGB(strip, 0, 1, image.getWidth() - 1, 0, 1, image.getHeight());
        findSpan(strip);
        // The center region measures span length by span length, so reading it requires markers in
        // both the top row and the first column.
        int[] fill = new int[horizontalSpan[1] * verticalSpan[1]];
        image.getRGB(fill, 0, horizontalSpan[1], horizontalSpan[0],
                verticalSpan[0], horizontalSpan[1], verticalSpan[1]);
        fillColor = fill[0];
        solidFill = true;
        for (int i = 0; i < fill.length; i++) {
            if (fill[i] != fillColor) {
                solidFill = false;
                break;
            }
        }
        // Passing 0 clamps each target to the minimum the image allows.
        setTargetHeight(0);
        setTargetWidth(0);
    }

    /**
     * Returns the index of the first opaque black pixel and the length of its contiguous run. The
     * scan stops at the first non-black pixel after the run, so later runs are ignored. Example:
     * white, black, black, black, white gives {1, 3}.
     */
    private static int[] findSpan(int[] array) {
        int start = -1, width = -1;
        for (int i = 0; i < array.length; i++) {
            if (start < 0 && array[i] == 0xff000000) {
                start = i;
                width = 1;
            } else if (start >= 0 && array[i] == 0xff000000) {
                width++;
            } else if (start >= 0 && array[i] != 0xff000000) {
                break;
            }
        }
        return new int[] { start, width };
    }

    /**
     * x and y are the box's top-left corner. The clip and anchor are left to the caller.
     */
    public void paint(Graphics g, int x, int y) {
        int left = x;
        int top = y;
        // top left
        g.drawRegion(image, 1, 1, horizontalSpan[0] - 1, verticalSpan[0] - 1, 0,
                left, top, Graphics.LEFT | Graphics.TOP);
        // top and bottom middle
        for (int i = 0; i < targetWidth - image.getWidth() + horizontalSpan[1] + 2;) {
            // Each pass draws one top-edge tile and the matching bottom-edge tile at the same x,
            // then steps by the span length. Example: a 20-wide image with span length 10 and
            // targetWidth 40 gives limit 32, so tiles are drawn at i = 0, 10, 20 and 30.
            g.drawRegion(image, horizontalSpan[0], 1, horizontalSpan[1],
                    verticalSpan[0] - 1, 0,
                    left + horizontalSpan[0] - 1 + i, top, Graphics.LEFT
                            | Graphics.TOP);
            g.drawRegion(image, horizontalSpan[0], verticalSpan[0]
                    + verticalSpan[1], horizontalSpan[1], verticalSpan[0] - 1, 0,
                    left + horizontalSpan[0] - 1 + i, top + targetHeight
                            - (verticalSpan[0] + verticalSpan[1]) + 2, Graphics.LEFT
                            | Graphics.TOP);
            i += horizontalSpan[1];
        }
        // top right
        g.drawRegion(image, horizontalSpan[0] + horizontalSpan[1], 1, image
                .getWidth()
                - (horizontalSpan[0] + horizontalSpan[1]) - 1, verticalSpan[0] - 1, 0, left
                + targetWidth - (horizontalSpan[0] + horizontalSpan[1]) + 2, top,
                Graphics.LEFT | Graphics.TOP);
        // Tiles the left and right edges down the height, with the same stepping as the horizontal
        // loop.
        for (int i = 0; i < targetHeight - image.getHeight() + verticalSpan[1] + 2;) {
            // left middle
            g.drawRegion(image, 1, verticalSpan[0], horizontalSpan[0] - 1,
                    verticalSpan[1], 0,
                    left, top + verticalSpan[0] + i - 1, Graphics.LEFT
                            | Graphics.TOP);
            // right middle
            g.drawRegion(image, horizontalSpan[0] + horizontalSpan[1],
                    verticalSpan[0], horizontalSpan[0] - 1, verticalSpan[1], 0,
                    left + targetWidth - (horizontalSpan[0] + horizontalSpan[1]) + 2,
                    top + verticalSpan[0] + i - 1, Graphics.LEFT
                            | Graphics.TOP);
            i += verticalSpan[1];
        }
        // Tiles the center row by row, using the same loop limits as the edges.
        if (!solidFill) {
            for (int j = 0; j < targetHeight - image.getHeight() + verticalSpan[1] + 2;) {
                for (int i = 0; i < targetWidth - image.getWidth() + horizontalSpan[1] + 2;) {
                    // center
                    g.drawRegion(image, horizontalSpan[0], verticalSpan[0],
                            horizontalSpan[1], verticalSpan[1], 0,
                            left + horizontalSpan[0] + i - 1, top + verticalSpan[0] + j
                                    - 1, Graphics.LEFT | Graphics.TOP);
                    i += horizontalSpan[1];
                }
                j += verticalSpan[1];
            }
        } else {
            // The solid fill covers the loop-limit width and height as one rectangle.
            g.setColor(fillColor);
            g.fillRect(left + horizontalSpan[0] - 1, top + verticalSpan[0] - 1,
                    targetWidth - image.getWidth() + horizontalSpan[1] + 2,
                    targetHeight - image.getHeight() + verticalSpan[1] + 2);
        }
        // bottom left
        g.drawRegion(image, 1, verticalSpan[0] + verticalSpan[1], horizontalSpan[0] - 1,
                image.getHeight() - (verticalSpan[0] + verticalSpan[1]) - 1, 0, left, top
                        + targetHeight - (verticalSpan[0] + verticalSpan[1]) + 2,
                Graphics.LEFT | Graphics.TOP);
        // bottom right
        g.drawRegion(image, horizontalSpan[0] + horizontalSpan[1], verticalSpan[0]
                + verticalSpan[1], image.getWidth()
                - (horizontalSpan[0] + horizontalSpan[1]) - 1, image.getHeight()
                - (verticalSpan[0] + verticalSpan[1]) - 1, 0, left + targetWidth
                - (horizontalSpan[0] + horizontalSpan[1]) + 2, top + targetHeight
                - (verticalSpan[0] + verticalSpan[1]) + 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Clamped to at least the image height minus the span length minus 2. Example: a 20-high image
     * with a 10-pixel span gives a minimum of 8.
     */
    public void setTargetHeight(int target) {
        targetHeight = Math.max(target, image.getHeight() - verticalSpan[1] - 2);
    }

    /**
     * The same clamp applied to the width, using the horizontal span.
     */
    public void setTargetWidth(int target) {
        targetWidth = Math.max(target, image.getWidth() - horizontalSpan[1] - 2);
    }
}
