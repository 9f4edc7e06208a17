/*
 * Reads ARGB pixels from an Image, calling Image.getRGB directly unless class loading decided that
 * getRGB cannot be relied on. In that case each region is drawn over black and over white, and
 * pixels that change between the two passes are stored as fully transparent. Those results go into
 * one static block buffer that later reads of nearby regions reuse; the buffer exists only between
 * allocateCache and clearCache, and reads larger than it skip it. All of this state is static and
 * shared by every caller.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImagePixels {
    private static boolean needsManualRgb;
    private static int[] cacheBuffer;
    private static int cacheY;
    private static int cacheHeight;
    private static int cacheX;
    private static int cacheWidth;

    public static void allocateCache(final int width, final int height) {
        // Sets up the block buffer; an origin of 9999 makes the first read miss and fill the
        // block.
        ImagePixels.cacheBuffer = new int[width * height];
        ImagePixels.cacheHeight = height;
        ImagePixels.cacheWidth = width;
        ImagePixels.cacheY = 9999;
        ImagePixels.cacheX = 9999;
    }

    public static void clearCache() {
        // With the buffer gone, every manual read renders the region directly without caching.
        ImagePixels.cacheBuffer = null;
        ImagePixels.cacheY = 9999;
        ImagePixels.cacheHeight = -1;
        ImagePixels.cacheX = 9999;
        ImagePixels.cacheWidth = -1;
    }

    public static void getPixels(final int[] rgbData, final Image image, final int offset, final int scanLength, final int x, final int y, final int width, final int height) {
        // needsManualRgb is fixed once, in the static initializer.
        if (ImagePixels.needsManualRgb) {
            getCachedPixels(rgbData, image, offset, scanLength, x, y, width, height);
            return;
        }
        image.getRGB(rgbData, offset, scanLength, x, y, width, height);
    }

    // Devices whose Image.getRGB cannot be trusted
    private static boolean isKnownBrokenDevice() {
        // Returns true when the platform name contains one of the listed makers, ignoring case,
        // and also one of that maker's listed model strings, matched with case; every other name
        // returns false.
        if (GekkoMIDlet.getPlatformName().toUpperCase().indexOf("NOKIA") <= -1 || (GekkoMIDlet.getPlatformName().indexOf("3230") <= -1 && GekkoMIDlet.getPlatformName().indexOf("6670") <= -1 && GekkoMIDlet.getPlatformName().indexOf("7610") <= -1 && GekkoMIDlet.getPlatformName().indexOf("6620") <= -1 && GekkoMIDlet.getPlatformName().indexOf("6260") <= -1 && GekkoMIDlet.getPlatformName().indexOf("6600") <= -1 && GekkoMIDlet.getPlatformName().indexOf("7710") <= -1)) {
            if (GekkoMIDlet.getPlatformName().toUpperCase().indexOf("PANASONIC") <= -1 || (GekkoMIDlet.getPlatformName().indexOf("X700") <= -1 && GekkoMIDlet.getPlatformName().indexOf("X800") <= -1)) {
                if (GekkoMIDlet.getPlatformName().toUpperCase().indexOf("SAMSUNG") <= -1 || GekkoMIDlet.getPlatformName().indexOf("SDH-D720") <= -1) {
                    return false;
                }
            }
        }
        return true;
    }

    // Decodes a 1x1 transparent PNG and checks that getRGB reports its alpha
    private static boolean isAlphaReadable() {
        final byte[] pngBytes = new byte[95];
        pngBytes[0] = -119;
        pngBytes[1] = 80;
        pngBytes[2] = 78;
        pngBytes[3] = 71;
        pngBytes[4] = 13;
        pngBytes[5] = 10;
        pngBytes[6] = 26;
        pngBytes[7] = 10;
        pngBytes[11] = 13;
        pngBytes[12] = 73;
        pngBytes[13] = 72;
        pngBytes[14] = 68;
        pngBytes[15] = 82;
        pngBytes[19] = 1;
        pngBytes[23] = 1;
        pngBytes[24] = 1;
        pngBytes[25] = 3;
        pngBytes[29] = 37;
        pngBytes[30] = -37;
        pngBytes[31] = 86;
        pngBytes[32] = -54;
        pngBytes[36] = 3;
        pngBytes[37] = 80;
        pngBytes[38] = 76;
        pngBytes[39] = 84;
        pngBytes[40] = 69;
        pngBytes[41] = -1;
        pngBytes[44] = 25;
        pngBytes[45] = -30;
        pngBytes[46] = 9;
        pngBytes[47] = 55;
        pngBytes[51] = 1;
        pngBytes[52] = 116;
        pngBytes[53] = 82;
        pngBytes[54] = 78;
        pngBytes[55] = 83;
        pngBytes[57] = 64;
        pngBytes[58] = -26;
        pngBytes[59] = -40;
        pngBytes[60] = 102;
        pngBytes[64] = 10;
        pngBytes[65] = 73;
        pngBytes[66] = 68;
        pngBytes[67] = 65;
        pngBytes[68] = 84;
        pngBytes[69] = 8;
        pngBytes[70] = -103;
        pngBytes[71] = 99;
        pngBytes[72] = 96;
        pngBytes[76] = 2;
        pngBytes[78] = 1;
        pngBytes[79] = -12;
        pngBytes[80] = 113;
        pngBytes[81] = 100;
        pngBytes[82] = -90;
        pngBytes[87] = 73;
        pngBytes[88] = 69;
        pngBytes[89] = 78;
        pngBytes[90] = 68;
        pngBytes[91] = -82;
        pngBytes[92] = 66;
        pngBytes[93] = 96;
        pngBytes[94] = -126;
        final Image image = Image.createImage(pngBytes, 0, pngBytes.length);
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // True only when the probe pixel reads back with alpha zero; a device that reports it
        // opaque forces the manual path.
        return (pixel[0] & 0xFF000000) == 0x0;
    }

    private static void getCachedPixels(final int[] rgbData, final Image image, final int offset, final int scanLength, final int x, final int y, final int width, final int height) throws OutOfMemoryError {
        // No block, or a request larger than it, renders straight into the caller's array; on both
        // manual paths rows are packed width entries apart, so scanLength is not applied.
        if (ImagePixels.cacheBuffer == null || height > ImagePixels.cacheHeight || width > ImagePixels.cacheWidth) {
            renderAlphaMask(rgbData, image, offset, x, y, width, height);
            return;
        }
        // The block is refilled unless the requested rectangle lies wholly inside it.
        if (y < ImagePixels.cacheY || y + height > ImagePixels.cacheY + ImagePixels.cacheHeight || ImagePixels.cacheX > x || ImagePixels.cacheX + ImagePixels.cacheWidth < x + width) {
            // The cached block starts at the requested row and column, moved back where it would
            // reach past the image's edge.
            ImagePixels.cacheY = Math.min(y, image.getHeight() - ImagePixels.cacheHeight);
            // Example: an image 200 tall, a block 64 tall and a request at y=180 give cacheY =
            // min(180, 136) = 136, so rows 136 to 199 are cached and the request starts at block
            // row 44.
            ImagePixels.cacheX = Math.min(x, image.getWidth() - ImagePixels.cacheWidth);
            renderAlphaMask(ImagePixels.cacheBuffer, image, 0, ImagePixels.cacheX, ImagePixels.cacheY, ImagePixels.cacheWidth, ImagePixels.cacheHeight);
        }
        // Copying walks the block with cacheWidth as the row stride and writes the destination
        // contiguously from offset.
        final int startRow = y - ImagePixels.cacheY;
        int destIndex = offset;
        for (int i = startRow; i < startRow + height; ++i) {
            // j is the block index of the request's first column in block row i.
            for (int j = i * ImagePixels.cacheWidth + x - ImagePixels.cacheX, k = 0; k < width; ++k) {
                rgbData[destIndex++] = ImagePixels.cacheBuffer[j + k];
            }
        }
    }

    // Draws the region over black and over white; pixels that differ are treated as transparent
    private static void renderAlphaMask(final int[] dest, final Image src, final int offset, final int x, final int y, final int width, final int height) throws OutOfMemoryError {
        // Each call allocates two int arrays and a mutable image the size of the region, any of
        // which can throw OutOfMemoryError.
        final int[] blackPass = new int[width * height];
        final int[] whitePass = new int[width * height];
        final Image image = Image.createImage(width, height);
        final Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.drawRegion(src, x, y, width, height, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
        image.getRGB(blackPass, 0, width, 0, 0, width, height);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
        graphics.drawRegion(src, x, y, width, height, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
        image.getRGB(whitePass, 0, width, 0, 0, width, height);
        for (int n = 0; n < blackPass.length; ++n) {
            // A pixel that is pure black over black and pure white over white shows only the
            // background, so it is stored as 0; every other pixel keeps its black-pass value, so
            // partly transparent pixels come back blended with black.
            if ((blackPass[n] & 0xFFFFFF) == 0x0 && (whitePass[n] & 0xFFFFFF) == 0xFFFFFF) {
                dest[offset + n] = 0;
            } else {
                dest[offset + n] = blackPass[n];
            }
        }
    }

    static {
        // The probe image is decoded only when the device is not on the list, since the or
        // short-circuits.
        ImagePixels.needsManualRgb = (isKnownBrokenDevice() || !isAlphaReadable());
        ImagePixels.cacheBuffer = null;
        ImagePixels.cacheY = 9999;
        ImagePixels.cacheHeight = -1;
        ImagePixels.cacheX = 9999;
        ImagePixels.cacheWidth = -1;
    }
}
