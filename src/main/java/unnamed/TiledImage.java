/*
 * Holds a picture as a grid of Image tiles. Scaled pictures are cut into tiles of at most 32 by 32
 * pixels and drawn as one image. render finds the target size with fitSize, and renderTiles splits
 * the target into tiles. createTile fills each tile, reading source rows through fetchRow from
 * either a single Image or the current grid. A null tiles field means no image: both sizes are 0
 * and draw does nothing.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class TiledImage {

	/**
	 * Rows of tiles; the first column gives the total height and the first row the total width.
	 */
	public Image[][] tiles;

	/**
	 * Drops every tile reference so the old images can be reclaimed.
	 */
	private void clearTiles() {
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] != null) {
					for (int j = 0; j < tiles[i].length; j++) {
						tiles[i][j] = null;
					}
				}
				tiles[i] = null;
			}
			tiles = null;
		}
	}

	/** Scales q1 by the ratio p / q using 13 bit fixed point arithmetic. */
	private static int scaleValue(int p, int q, int q1) {
		// Example: p 100, q 50 and q1 20 give 819200 / 50 = 16384, times 20 is 327680, which
		// shifts back to 40. The ratio is truncated before the multiply.
		int v = q1 * ((p << 13) / q);
		int a = v >> 13;
		return a;
	}

	/**
	 * Keeps the source aspect p by q: a positive side is used as given, a negative side is an
	 * upper bound, and a side of 0 is derived from the other side. Example: source 100 by 50 with
	 * -40 and -30: the height bound gives width 60, which exceeds 40, so the width bound wins and
	 * the result is 40 by 20.
	 */
	private static Size fitSize(int p, int q, int w, int h) {
		Size result = new Size() {
			{
				width = w;
				height = h;
			}
		};

		// A lone bound whose other side is 0 becomes an exact size, and the 0 side is derived at
		// the end.
		if (result.width < 0 && result.height == 0) {
			result.width = -result.width;
		}
		if (result.height < 0 && result.width == 0) {
			result.height = -result.height;
		}

		// A width bound keeps the fixed height unless the matching width exceeds the bound; then
		// the bound becomes the width and the height is recomputed.
		if (result.width < 0 && result.height > 0) {
			int temp = scaleValue(p, q, result.height);
			if (temp > -result.width) {
				result.width = -result.width;
				result.height = scaleValue(q, p, result.width);
			} else {
				result.width = temp;
			}
		}

		if (result.height < 0 && result.width > 0) {
			int temp = scaleValue(q, p, result.width);
			if (temp > -result.height) {
				result.height = -result.height;
				result.width = scaleValue(p, q, result.height);
			} else {
				result.height = temp;
			}
		}

		if (result.height < 0 && result.width < 0) {
			int scaledWidth = scaleValue(p, q, -result.height);
			if (scaledWidth <= -result.width) {
				result.height = -result.height;
				result.width = scaledWidth;
			} else {
				int scaledHeight = scaleValue(q, p, -result.width);
				result.width = -result.width;
				result.height = scaledHeight;
			}
		}

		if (result.width == 0) {
			result.width = scaleValue(p, q, result.height);
		}

		if (result.height == 0) {
			result.height = scaleValue(q, p, result.width);
		}

		return result;
	}

	public TiledImage() {
		this.setImage((Image) null);
	}

	public TiledImage(Image picture) {
		this.setImage(picture);
	}

	public TiledImage(Image picture, int width, int height, int quality) {
		this.render(false, picture, width, height, quality);
	}

	private static int sumHeights(Image[][] tiles) {
		int result = 0;
		if (tiles != null) {
			for (int i = 0; i < tiles.length; i++) {
				// Only the first tile of each row is measured, so the tiles in a row are taken to
				// share one height.
				result += tiles[i][0].getHeight();
			}
		}
		return result;
	}

	public final int getHeight() {
		int result = 0;
		if (tiles != null) {
			result = sumHeights(tiles);
		}
		return result;
	}

	private static int sumWidths(Image[][] tiles) {
		int result = 0;
		if (tiles != null) {
			for (int i = 0; i < tiles[0].length; i++) {
				result += tiles[0][i].getWidth();
			}
		}
		return result;
	}

	public final int getWidth() {
		int result = 0;
		if (tiles != null) {
			result = sumWidths(tiles);
		}
		return result;
	}

	/**
	 * Re-renders from the current tiles and returns this unchanged when there is no image. An
	 * OutOfMemoryError keeps the previous tiles.
	 */
	public final TiledImage scaleTo(int width, int height, int quality) throws OutOfMemoryError {
		if (tiles != null) {
			render(true, tiles, width, height, quality);
		}
		return this;
	}

	public final void draw(Graphics g, int x, int y, int anchor) {
		if (tiles != null) {
			// BOTTOM or VCENTER moves the top up by the full or half height, and RIGHT or HCENTER
			// moves the left edge by the full or half width.
			if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
				y -= sumHeights(tiles);
			} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
				int height = sumHeights(tiles);
				y -= height / 2;
			}

			if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				x -= sumWidths(tiles);
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				x -= sumWidths(tiles) / 2;
			}

			// The first tile's size is the grid step; renderTiles makes every tile 32 pixels
			// except in the last row and column, so the steps line up.
			int imageWidth = tiles[0][0].getWidth();
			int imageHeight = tiles[0][0].getHeight();

			for (int row = 0; row < tiles.length; row++) {
				for (int col = 0; col < tiles[row].length; col++) {
					g.drawImage(tiles[row][col], x + imageWidth * col, y + imageHeight * row, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	private void render(boolean specialRenderer, Object image, int width, int height, int quality) 
		throws OutOfMemoryError {
		// When rescaling a grid whose single tile is wider than 32, or whose first tile is taller
		// than 32, the first tile is rendered as a plain Image.
		if (specialRenderer && (((Image[][]) image).length == 1 && ((Image[][]) image)[0].length == 1
				&& ((Image[][]) image)[0][0].getWidth() > 32 || ((Image[][]) image)[0][0].getHeight() > 32)) {
			render(false, ((Image[][]) image)[0][0], width, height, quality);
			return;
		}

		int sourceWidth = specialRenderer ? sumWidths((Image[][]) image) : ((Image) image).getWidth();
		int sourceHeight = specialRenderer ? sumHeights((Image[][]) image) : 
			((Image) image).getHeight();
		Size actualSize = fitSize(sourceWidth, sourceHeight, width, height);

		renderTiles(specialRenderer, image, 0, 0, sourceWidth, sourceHeight, actualSize.width,
				actualSize.height, quality);
	}

	private void renderTiles(boolean tiledMode, Object sourceImage, int sourceLeft,
			int sourceTop, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight,
			int quality) {

		// On one platform, matched by name, tiles are rebuilt only while the current image is at
		// most 252 by 80. Otherwise the call leaves tiles unchanged.
		if (!(GekkoMIDlet.getPlatformName().toUpperCase().indexOf("NOKIA") > -1 && GekkoMIDlet
				.getPlatformName().indexOf("6630") > -1)
				|| (getWidth() <= 252 && getHeight() <= 80)) {
			int tileSize = 32;

			// Ceiling division by 32. Example: target width 70 gives 2 plus 1 for the remainder,
			// so 3 columns, and the last column is 70 - 64 = 6 wide.
			int tileX = targetWidth > tileSize ? (targetWidth >> 5)
					+ (targetWidth % tileSize != 0 ? 1 : 0) : 1;
			int tileY = targetHeight > tileSize ? (targetHeight >> 5) 
					+ (targetHeight % tileSize != 0 ? 1 : 0) : 1;

			int lastTileWidth = targetWidth > tileSize ? targetWidth
					- ((tileX - 1) << 5) : targetWidth;
			int lastTileHeight = targetHeight > tileSize ? targetHeight
					- ((tileY - 1) << 5) : targetHeight;

			// Source pixels per full tile, in fixed point. Example: source 140 to target 70 gives
			// 4480 / 70 = 64 source columns for each 32-pixel tile.
			int sourceTileWidth = ((sourceWidth << 5) / targetWidth);
			int sourceTileHeight = ((sourceHeight << 5) / targetHeight);

			Image[][] rTiles = null;

			int i;
			int sourcePixelY = 0;
			int sourcePixelX = 0;

			rTiles = new Image[tileY][tileX];

			for (i = 0; i < tileY; i++) {

				int h = i == tileY - 1 ? lastTileHeight : tileSize;
				// Each start comes from the tile index, so rounding does not add up across rows.
				// Example: row 1 with source 140 and target 70 starts at 4480 / 70 = 64.
				sourcePixelY = (i * sourceHeight << 5) / targetHeight;

				for (int j = 0; j < tileX; j++) {
					int tileWidth = j == tileX - 1 ? lastTileWidth : tileSize;
					sourcePixelX = (j * sourceWidth << 5) / targetWidth;

					// The last column and row take whatever source area remains
					int w;
					int k;
					if (j == tileX - 1 && i == tileY - 1) {
						w = sourceWidth - sourcePixelX;
						k = sourceHeight - sourcePixelY;
					} else if (j == tileX - 1) {
						w = sourceWidth - sourcePixelX;
						k = sourceTileHeight;
					} else if (i == tileY - 1) {
						w = sourceTileWidth;
						k = sourceHeight - sourcePixelY;
					} else {
						w = sourceTileWidth;
						k = sourceTileHeight;
					}

					try {
						// The pixel cache is sized for this source block and cleared after each
						// tile, also before an OutOfMemoryError is rethrown.
						ImagePixels.allocateCache(w, k);
						rTiles[i][j] = createTile(tiledMode,
								sourceImage, sourceLeft + sourcePixelX, sourceTop
										+ sourcePixelY,
								w, k,
								tileWidth, h, quality);
						ImagePixels.clearCache();
					} catch (OutOfMemoryError ooe) {
						ImagePixels.clearCache();
						throw ooe;
					}
				}
			}

			// Reached only when every tile was built, so a failed render keeps the old grid.
			clearTiles();
			tiles = null;
			tiles = rTiles;
		}
	}

	/**
	 * quality 0 samples nearest pixels, -1 copies the source block unscaled, and any other value
	 * averages areas. Errors start a garbage collection and are rethrown. Other exceptions are
	 * printed and give a null tile.
	 */
	private static Image createTile(boolean specialRenderer, Object image,
			int sourceLeft, int sourceTop, int sourceWidth, int sourceHeight,
			int tileWidth, int tileHeight, int quality) throws OutOfMemoryError {

		try {
			Image result = null;

			int[] piks = new int[tileWidth * tileHeight];

			if (quality == 0) {
				sampleNearest(piks, specialRenderer, image, sourceLeft,
						sourceTop, sourceWidth, sourceHeight, tileWidth, tileHeight);
			} else if (quality == -1) {
				fetchRow(piks, specialRenderer, image, 0, sourceWidth,
						sourceLeft, sourceTop, sourceWidth, sourceHeight);
			} else {
				downsampleArea(piks, specialRenderer, image, sourceLeft,
						sourceTop, sourceWidth, sourceHeight, tileWidth, tileHeight);
			}

			result = Image.createRGBImage(piks, tileWidth, tileHeight,
					true);
			
			return result;
		} catch (Error e) {
			System.gc();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Averages in two passes. Each source row is first cut to tileWidth columns in the r, g, b and
	 * a byte planes, and each column is then cut to tileHeight rows in pixels. Alpha is averaged
	 * over all sampled pixels, but colour only over pixels with non-zero alpha, so transparent
	 * pixels do not darken edges.
	 */
	private static void downsampleArea(int[] pixels, boolean tiledMode,
			Object sourceImage, int sourceLeft, int sourceTop, int sourceWidth,
			int sourceHeight, int tileWidth, int tileHeight) {
		int[] rowP = new int[sourceWidth];

		int factorX = (sourceWidth << 13) / tileWidth;
		int factorY = (sourceHeight << 13) / tileHeight;

		byte[] r = new byte[tileWidth * sourceHeight];
		byte[] g = new byte[r.length];
		byte[] b = new byte[r.length];
		byte[] a = new byte[r.length];

		int ixt = 0;

		for (int j = 0; j < sourceHeight; j++) {
			fetchRow(rowP, tiledMode, sourceImage, 0, sourceWidth, sourceLeft,
					sourceTop + j, sourceWidth, 1);

			for (int x = 0; x < tileWidth; x++) {
				int pix = 0;
				int left = 0;

				// Each output column spans source columns left to right inclusive, so neighbours
				// share an edge column. Example: 64 source columns to 32 gives factorX 16384, so
				// column 0 spans 0 to 2 and column 1 spans 2 to 4.
				left = (x * factorX) >> 13;

				int right = (((x + 1) * factorX) >> 13);

				if (right >= sourceWidth) {
					right = sourceWidth - 1;
				}

				int d = right - left + 1;
				int avgG = 0;
				int avgB = 0;
				int avgA = 0;
				int avgR = 0;
				int total = 0;

				for (int y = left; y <= right; y++) {

					pix = rowP[y];

					avgA += (pix >> 24) & 0xff;
					if (((pix >> 24) & 0xff) != 0) {
						avgR += (pix >> 16) & 0xff;
						avgG += (pix >> 8) & 0xff;
						avgB += (pix & 0xff);
						total++;
					}
				}
				// If every sampled pixel is fully transparent, all channels become 0. Example: one
				// opaque red pixel and one transparent pixel give alpha 127 and full red.
				if (total > 0) {
					a[ixt] = (byte) (avgA / d);
					r[ixt] = (byte) (avgR / total);
					g[ixt] = (byte) (avgG / total);
					b[ixt] = (byte) (avgB / total);
				} else {
					a[ixt] = 0;
					r[ixt] = 0;
					g[ixt] = 0;
					b[ixt] = 0;
				}
				ixt++;
			}
		}

		for (int x = 0; x < tileWidth; x++) {
			int outIndex = x;

			int j = 0;
			while (j < tileHeight) {
				int pix = 0;
				int top = 0;

				top = (j * factorY) >> 13;
				int bottom = (((j + 1) * factorY) >> 13);
				if (bottom >= sourceHeight) {
					bottom = sourceHeight - 1;
				}
				int d = bottom - top + 1;
				int avgG = 0;
				int avgB = 0;
				int avgA = 0;
				int avgR = 0;
				int total = 0;

				// The planes are tileWidth wide, so stepping ixt by tileWidth walks down column x.
				ixt = x + top * tileWidth;

				for (int y = top; y <= bottom; y++, ixt += tileWidth) {

					avgA += a[ixt] & 0xff;
					if ((a[ixt] & 0xff) != 0) {
						avgR += r[ixt] & 0xff;
						avgG += g[ixt] & 0xff;
						avgB += b[ixt] & 0xff;
						total++;
					}
				}
				if (total > 0) {
					pix = (avgA / d) << 24 | (avgR / total) << 16
							| (avgG / total) << 8 | avgB / total;
				} else {
					pix = 0;
				}
				pixels[outIndex] = pix;
				outIndex += tileWidth;
				j++;
			}
		}
	}

	/**
	 * Takes the source pixel at each scaled position and fetches only the rows it uses. Example:
	 * source 64 tall into tile 32 gives factor 16384, so output row 3 reads source row 6.
	 */
	private static void sampleNearest(int[] pixels, boolean tiledMode,
			Object sourceImage, int sourceLeft, int sourceTop, int sourceWidth,
			int sourceHeight, int tileWidth, int tileHeight) {
		int[] rowP = new int[sourceWidth];

		int h = (sourceHeight << 13) / tileHeight;
		int w = (sourceWidth << 13) / tileWidth;
		int ixt = 0;

		int y = 0;
		while (y < tileHeight) {
			int j = (h * y) >> 13;
			int sourceX = 0;

			fetchRow(rowP, tiledMode, sourceImage, 0, sourceWidth, sourceLeft,
					sourceTop + j, sourceWidth, 1);

			for (int x = 0; x < tileWidth; x++) {
				sourceX = (x * w) >> 13;
				int pix = rowP[sourceX];
				pixels[ixt++] = pix;
			}
			y++;
		}
	}

	/**
	 * Reads either from a single Image or, in tiled mode, through drawTiled across the grid, with
	 * the same arguments.
	 */
	private static void fetchRow(int[] pixels, boolean tiledMode,
			Object sourceImage, int x, int offset, int sourceLeft,
			int sourceTop, int sourceWidth, int sourceHeight) {
		if (tiledMode == false) {
			ImagePixels.getPixels(pixels, (Image) sourceImage, x, offset,
					sourceLeft, sourceTop, sourceWidth, sourceHeight);
		} else {
			drawTiled(pixels, (Image[][]) sourceImage, x, offset, sourceLeft, sourceTop,
					sourceWidth, sourceHeight);
		}
	}

	/**
	 * Reads a block from the grid as if it were one image. A single tile is read directly.
	 * Otherwise the block comes from the one tile row that holds sourceTop, across as many tiles
	 * as its width needs.
	 */
	private static void drawTiled(int[] d, Image[][] tiles, int x, int offset,
			int sourceLeft, int sourceTop, int sourceWidth, int sourceHeight) {

		if (tiles.length == 1 && tiles[0].length == 1) {
			ImagePixels.getPixels(d, tiles[0][0], x, offset, sourceLeft, sourceTop,
					sourceWidth, sourceHeight);
		} else {
			int oWidth = sourceWidth;

			// Find the tile row containing sourceTop and the offset inside that row
			int row = sourceTop;
			int tileTop = sourceTop;
			// Example: row heights 32, 32 and 20 with sourceTop 40: after row 0 the remainder is
			// 8, and after row 1 it goes negative, so row 1 is used with tileTop 8.
			for (int y = 0; y < tiles.length; y++) {
				row -= tiles[y][0].getHeight();
				if (row < 0) {
					row = y;
					y = tiles.length;
				} else {
					tileTop = row;
				}
			}

			// Find the tile column containing sourceLeft and the offset inside that column
			int col = sourceLeft;
			int imageX = sourceLeft;
			for (int k = 0; k < tiles[row].length; k++) {
				col -= tiles[row][k].getWidth();
				if (col < 0) {
					col = k;
					k = tiles[row].length;
				} else {
					imageX = col;
				}
			}

			// Columns left in the first tile after imageX. Later tiles are read from their left
			// edge, and each step is capped by what is still wanted.
			int step = tiles[row][col].getWidth() - imageX;

			for (int x2 = col; x2 < tiles[row].length; x2++) {
				if (step > sourceWidth) {
					step = sourceWidth;
				} else {
					sourceWidth -= step;
				}

				try {
					ImagePixels.getPixels(d, tiles[row][x2], x, offset, imageX,
							tileTop, step, sourceHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
				x += step;
				// x advances by each step, and reading stops once x reaches the block width given
				// at the start.
				if (x >= oWidth) {
					return;
				}

				imageX = 0;

				if (x2 + 1 < tiles[row].length) {
					step = tiles[row][x2 + 1].getWidth();
				}
			}
		}
	}

	/**
	 * A null image leaves tiles as they were, which for a new object is null.
	 */
	private void setImage(Image image) {
		if (image != null) {
			Image[][] tiledimage = new Image[1][1];
			tiledimage[0][0] = image;
			tiles = tiledimage;
		}
	}

	private static class Size {
		public int width;

		public int height;
	}

}
