/*
 * Parses a path of move, line, horizontal, vertical, close and quadratic-curve commands in a
 * 2048-unit space and renders it in one colour as an RGB Image with alpha. Each pixel's opacity
 * comes from four-by-four subsample coverage. The constructor only stores each segment's shorts.
 * render first turns every segment into an edge record with scaled, y-flipped coordinates while
 * tracking the shape's bounds. It then walks scanlines in increasing y with an active-edge list
 * sorted by x, filling between edge pairs. Straight edges advance by a fixed-point slope and
 * curves by searching the Bézier parameter, and every four scanlines one pixel row's counts become
 * alpha.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PathRasterizer {

	private short[][] segments;
	private int edgeCount;
	private int curveCount;

	/**
	 * Stream layout: curve count, segment count, then for each segment a coordinate count followed
	 * by that many shorts, the first of which is the command letter.
	 */
	public PathRasterizer(DataInputStream dis) throws IOException {
		//construct segments from the DataInputStream

		curveCount = dis.readShort();
		edgeCount = dis.readShort();

		segments = new short[edgeCount][];

		for (int i = 0; i < edgeCount; ++i) {
			short numCoords = dis.readShort();
			segments[i] = new short[numCoords];
			segments[i][0] = dis.readShort();

			for (int j = 1; j < numCoords; ++j) {
				segments[i][j] = dis.readShort();
			}
		}
	}

	/**
	 * Finds the x where the quadratic curve crosses lineY by stepping t in thousandths from
	 * lastT+10 in steps of 10. The weights a, b and c are (1-t)², 2t(1-t) and t² scaled by
	 * 1,000,000, so t=500 gives 250000, 500000 and 250000. Only an exact integer match counts, so
	 * a scanline that the 0.01 steps jump over yields -1. The weighted sum is up to 1,000,000
	 * times the largest coordinate, so it fits in an int only while coordinates stay at or below
	 * 2147.
	 */
	private static int[] solveForward(int[] out, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int lineY, int lastT) {
		int a, b, c, t = 0;
		t = lastT + 10;
		
		// When the control point has a smaller y than the start, the start and end points are
		// swapped before stepping.
		if(p2y < p1y) {
			int temp = p3y;
			p3y = p1y;
			p1y = temp;

			temp = p3x;
			p3x = p1x;
			p1x = temp;
		}
		// step t (in thousandths) forward until the curve reaches lineY
		for (; t < 1000; t += 10) {
			a = (1000-t)*(1000-t);
			b = 2*t*(1000-t);
			c = t*t;

			if ((a*p1y + b*p2y + c*p3y)/1000000 == lineY) {
				out[0] = (a*p1x + b*p2x + c*p3x)/1000000;
				out[1] = t;
				return out;
			}
		}
		out[0] = -1;
		return out;
	}
	/**
	 * Counterpart of solveForward for curves entered from their end: t steps down from lastT-10,
	 * and no endpoint swap is done.
	 */
	private static int[] solveBackward(int[] out, int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int lineY, int lastT) {
		int a, b, c, t = 0;
		t = lastT - 10;
		
		// step t (in thousandths) backward until the curve reaches lineY
		for (; t > 0; t -= 10) {
			a = (1000-t)*(1000-t);
			b = 2*t*(1000-t);
			c = t*t;

			if ((a*p1y + b*p2y + c*p3y)/1000000 == lineY) {
				out[0] = (a*p1x + b*p2x + c*p3x)/1000000;
				out[1] = t;
				return out;
			}
		}
		out[0] = -1;
		return out;
	}
	/**
	 * Weights the three values 1:2:1, which gives the quadratic Bézier point at t=0.5; for
	 * example, 0, 40 and 0 give 20.
	 */
	private static int average(int startY, int currY, int endY) {
		return (startY + 2*currY + endY) / 4;
	}
	public final Image render(int colour, int height) throws OutOfMemoryError {
		final int heightMult = height << 2;	//coordinates are scaled to four subsamples per pixel
		final int colourMask = colour & 0xFFFFFF;
		int[][] edges = new int[edgeCount][6]; //{minY, maxY, x at minY, slope or marker, segment or curve index, command}
		short[][] bezCurves = new short[curveCount][6]; //{startX, startY, controlX, controlY, endX, endY}
		int edgeHorizNum = 0;
		short minY = (short)heightMult, maxY = 0, maxX = 0, lastX = 0, lastY = 0, startX = 0, startY = 0; //bounds, current point and subpath start
		int curve = 0, seg = 0;

		for (int i = 0; i < edgeCount; ++i) {
			if ((segments[i][0] == 'm') || (segments[i][0] == 'M')) { //move to: starts a new subpath
				// With height 16 (heightMult 64), x=1024 becomes 1024*64>>11 = 32 subsamples,
				// which is pixel 8; y is measured downward from 2048.
				lastX = (short)(segments[i][1] * heightMult >> 11);
				lastY = (short)((2048 - segments[i][2]) * heightMult >> 11); //y is flipped
				startX = lastX;
				startY = lastY;
				++edgeHorizNum; //a move gives no usable edge
			} else if ((segments[i][0] == 'z') || (segments[i][0] == 'Z')) { //close path: edge back to the subpath start
				// Orders the endpoints so the edge runs from its smaller y, keeping the x found at
				// that end.
				short lowX = lastX, highX = startX, lowY = lastY;
				if (lastY > startY) {
					lowY = startY;
					lowX = startX;
				}
				short highY = startY;
				if (startY < lastY) {
					highY = lastY;
					highX = lastX;
				}
				edges[seg][0] = lowY;
				edges[seg][1] = highY;
				edges[seg][2] = lowX;
				if(highY - lowY != 0) {
					// Slope is x per scanline with 10 fraction bits. A zero-height edge gets 16000
					// instead, is counted as horizontal below and is never scanned.
					edges[seg][3] = ((highX - lowX) << 10) / (highY - lowY);
				} else {
					edges[seg][3] = 16000;
				}
				edges[seg][4] = (short)i;
				edges[seg][5] = (short)segments[i][0];
				if (lastY == startY) {
					++edgeHorizNum;
				}
				if (segments[i].length > 1) {
					lastX = (short)(segments[i][1] * heightMult >> 11);
					if (segments[i].length > 2) {
						lastY = (short)((2048 - segments[i][2]) * heightMult >> 11);
					}
				}
			} else if ((segments[i][0] == 'l') || (segments[i][0] == 'L')) { //straight lines
				short newX = (short)(segments[i][1] * heightMult >> 11);
				short newY = (short)((2048 - segments[i][2]) * heightMult >> 11);
				short lowX = lastX, highX = newX, lowY = lastY;
				if (lastY > newY) {
					lowY = newY;
					lowX = newX;
				}
				short highY = newY;
				if (newY < lastY) {
					highY = lastY;
					highX = lastX;
				}
				edges[seg][0] = lowY;
				edges[seg][1] = highY;
				edges[seg][2] = lowX;
				if(highY - lowY != 0) {
					edges[seg][3] = ((highX - lowX) << 10) / (highY - lowY);
				} else {
					edges[seg][3] = 16000;
				}
				edges[seg][4] = (short)i;
				edges[seg][5] = (short)segments[i][0];
				if(lastY == newY) {
					++edgeHorizNum; //horizontal line, no usable edge
				}
				lastX = newX;
				lastY = newY;
			} else if ((segments[i][0] == 'h') || (segments[i][0] == 'H')) {
				// A horizontal segment only changes x, and its zero-height record is never
				// scanned.
				edges[seg][0] = (lastY >= lastY) ? lastY : lastY;
				edges[seg][1] = (lastY >= lastY) ? lastY : lastY;
				edges[seg][2] = (lastY >= lastY) ? lastX : lastX;
				edges[seg][3] = 0;
				edges[seg][4] = (short)i;
				edges[seg][5] = (short)segments[i][0];
				++edgeHorizNum; //horizontal lines give no usable edge
				lastX = (short)(segments[i][1] * heightMult >> 11);
			} else if ((segments[i][0] == 'v') || (segments[i][0] == 'V')) {
				short newY = (short)((2048 - segments[i][1]) * heightMult >> 11);
				edges[seg][0] = (lastY > newY) ? newY : lastY;
				edges[seg][1] = (newY < lastY) ? lastY : newY;
				edges[seg][2] = lastX;
				edges[seg][3] = 16000; //vertical edge marker
				edges[seg][4] = (short)i;
				edges[seg][5] = (short)segments[i][0];
				if (lastY == newY) {
					++edgeHorizNum;
				}
				lastY = newY;
			} else if ((segments[i][0] == 'q') || (segments[i][0] == 'Q') || (segments[i][0] == 't') || (segments[i][0] == 'T')) {
				short curX = lastX, curY = lastY, midX, midY, endX, endY;
				midX = (short)(segments[i][1] * heightMult >> 11);
				endX = (short)(segments[i][3] * heightMult >> 11);
				midY = (short)((2048 - segments[i][2]) * heightMult >> 11);
				endY = (short)((2048 - segments[i][4]) * heightMult >> 11);

				short lowX = curX;
				// The t=0.5 point stands in for the curve's y extreme when widening the edge's y
				// range.
				short midYAvg = (short)average(curY, midY, endY); //approximate extreme of the curve
				short midXAvg = (short)average(curX, midX, endX);

				short lowY = curY;
				if (curY > endY) {
					lowY = endY;
					lowX = endX;
				}
				if (lowY > midYAvg) {
					lowY = midYAvg;
					lowX = midXAvg;
				}
				short highY = curY;
				if (curY < endY) {
					highY = endY;
				}
				if (highY < midYAvg) {
					highY = midYAvg;
				}
				bezCurves[curve][0] = curX;
				bezCurves[curve][1] = curY;
				bezCurves[curve][2] = midX;
				bezCurves[curve][3] = midY;
				bezCurves[curve][4] = endX;
				bezCurves[curve][5] = endY;

				edges[seg][0] = lowY;
				edges[seg][1] = highY;
				edges[seg][2] = lowX;
				edges[seg][3] = -1; //curve marker, index 4 points into bezCurves
				edges[seg][4] = (short)curve;
				edges[seg][5] = (short)segments[i][0];

				lastX = endX;
				lastY = endY;
				++curve;

				if (highY > maxY) {
					maxY = highY;
				}
				if (lowY < minY) {
					minY = lowY;
				}
			}
			// seg advances for every segment, including moves and unknown commands, so edges[i]
			// always matches segments[i].
			++seg;
			if (lastY < minY) {
				minY = lastY;
			}
			if (lastY > maxY) {
				maxY = lastY;
			}
			if (lastX > maxX) {
				maxX = lastX;
			}
		}
		edgeHorizNum = edgeCount - edgeHorizNum; //now the number of edges kept for scanning
		final int cornersX = maxX + 4;
		// Reduces to maxY - minY + 4, the shape's height in subsamples plus one pixel of margin;
		// cornersX likewise adds four subsamples to the width.
		final int cornersY = heightMult - minY - (heightMult - maxY) + 4;
		final int heightDiff = cornersY;
		final int newWidth = cornersX >> 2;
		// The output image is 1.5 times the requested height; for example, 16 becomes 24 rows.
		height += height >> 1;
		int[][] livePool;
		int[] dataArray;
		int[] intersection;
		int[][] spool;
		try {
			livePool = new int[edgeHorizNum][6];
			dataArray = new int[newWidth * height];
			intersection = new int[2];
			spool = new int[edgeHorizNum][5];
		} catch (OutOfMemoryError oome) {
			//free what we can before passing the error on
			System.gc();
			throw oome;
		}
		for (int i = 0; i < edgeHorizNum; ++i) {
			// Dead slots carry maxY -1 and x 16000, so the sort below pushes them to the end.
			livePool[i][0] = -1;
			livePool[i][1] = 16000;
		}
		int livePoolCount = 0, liveNum = 0, highY = 0;

		// The first pixel row touched by the shape, clamped at 0 when the flipped y lies above the
		// top.
		liveNum = minY >> 2;
		highY = heightDiff >> 2;
		// Scanline offset from minY, carried across rows. Starting at -4 makes the first row scan
		// the four scanlines above the shape, so startPix's row ((minY + offset + 4) >> 2) lines
		// up with rowStart. For example, with minY 8, row 0 scans 4..7 into pixel row 2, which is
		// liveNum.
		int corner = -4;
		if (liveNum < 0) {
			liveNum = 0;
		}
		int maxExits = 0, minExits = height*newWidth;

		for (int depthLoop = 0; depthLoop <= highY; ++depthLoop) {
			//each output row collects up to four scanlines
			int rowStart = (liveNum + depthLoop) * newWidth;
			int widthLoop = corner;
			for (int step = 0; widthLoop < heightDiff && step < 4; ++step, ++widthLoop) {
				int endX;
				for (endX = 0; endX < edgeHorizNum; ++endX) { //reset edge storage
					spool[endX][0] = -1;
				}
				int spoolIndex = 0;
				//collect the edges starting on this scanline
				for (endX = 0; endX < edgeCount; ++endX) {
					int thisMinY;
					// Edges join only on the scanline equal to their minY, and that minY is then
					// set to -1 so they are never collected twice.
					if ((thisMinY = edges[endX][0]) == minY + widthLoop) {
						if (edges[endX][1] == thisMinY || edges[endX][5] == 'm' || edges[endX][5] == 'M') {
							continue; //skip horizontal lines and moves
						}
						spool[spoolIndex][0] = edges[endX][1];
						spool[spoolIndex][1] = edges[endX][2];
						spool[spoolIndex][2] = edges[endX][3];
						spool[spoolIndex][3] = edges[endX][4];
						spool[spoolIndex][4] = edges[endX][5];
						++spoolIndex;
						edges[endX][0] = -1;
					}
				}
				//add them to the live pool
				for (endX = 0; endX < edgeHorizNum; ++endX) {
					// spool entries are filled from index 0, so the first -1 ends the list.
					if (spool[endX][0] == -1) {
						endX = edgeHorizNum; //ends the loop
						continue;
					}
					livePool[livePoolCount][0] = spool[endX][0];
					livePool[livePoolCount][1] = spool[endX][1];
					livePool[livePoolCount][2] = spool[endX][2];
					livePool[livePoolCount][3] = spool[endX][3];
					livePool[livePoolCount][4] = 0;
					livePool[livePoolCount][5] = spool[endX][4]; //edgeType
					++livePoolCount;
				}
				//invalidate live edges that end at or above this scanline
				for (endX = 0; endX < livePoolCount; ++endX) {
					if (livePool[endX][0] <= widthLoop + minY) {
						livePool[endX][0] = -1;
						livePool[endX][1] = 16000; //sorts dead edges to the end
					}
				}
				int livePoolCountNext = livePoolCount;
				// The sort loop starts at index 1, so a dead edge at index 0 is counted here.
				if(edgeHorizNum > 0 && livePool[0][0] == -1) {
					--livePoolCountNext;
				}
				//insertion sort by current x, counting dead edges
				for (endX = 1; endX < livePoolCount; ++endX) {
					int onXInt = livePool[endX][0];
					int onX, highestX;
					onX = livePool[endX][1];
					highestX = livePool[endX][2];
					int onTX, esIntersect, edgeType = livePool[endX][5];
					onTX = livePool[endX][3];
					esIntersect = livePool[endX][4];
					if (onXInt == -1) {
						--livePoolCountNext;
					}
					int backSearch = endX;
					int comparison = onX;
					while(backSearch > 0 && livePool[backSearch-1][1] > comparison) {
						livePool[backSearch][0] = livePool[backSearch-1][0];
						livePool[backSearch][1] = livePool[backSearch-1][1];
						livePool[backSearch][2] = livePool[backSearch-1][2];
						livePool[backSearch][3] = livePool[backSearch-1][3];
						livePool[backSearch][4] = livePool[backSearch-1][4];
						livePool[backSearch][5] = livePool[backSearch-1][5];
						--backSearch;
					}
					livePool[backSearch][0] = onXInt;
					livePool[backSearch][1] = onX;
					livePool[backSearch][2] = highestX;
					livePool[backSearch][3] = onTX;
					livePool[backSearch][4] = esIntersect;
					livePool[backSearch][5] = edgeType;
				}
				// Dead edges now sit at the end with x 16000, so shrinking the count drops them;
				// the check keeps the count from going negative.
				if (livePoolCountNext >= 0) {
					livePoolCount = livePoolCountNext;
				}

				final int startPix = ((minY + widthLoop + 4) >> 2) * newWidth;
				//count covered subsamples between each pair of edges
				for (endX = 0; endX < livePoolCount; endX += 2) {
					int succX = endX + 1;
					// Even-odd fill: each pair of x-sorted edges bounds a span, and each covered
					// subsample in 0..cornersX-1 adds 1 to its pixel.
					for(int x = livePool[endX][1]; x < livePool[succX][1]; x++) {
						if(x >= cornersX || x < 0) continue;
						++dataArray[(x >> 2) + startPix];
						minExits = Math.min(minExits, (x >> 2) + startPix);
						maxExits = Math.max(maxExits, (x >> 2) + startPix);
					}
				}

				//advance the live edges to the next scanline
				for (endX = 0; endX < livePoolCount; ++endX) {
					if (livePool[endX][5] == 'q' || livePool[endX][5] == 'Q' || livePool[endX][5] == 't' || livePool[endX][5] == 'T') {
						int pointer = livePool[endX][3];
						short cX = bezCurves[pointer][0];
						short cY = bezCurves[pointer][1];
						short mX = bezCurves[pointer][2];
						short mY = bezCurves[pointer][3];
						short eX = bezCurves[pointer][4];
						short eY = bezCurves[pointer][5];
						// A curve whose start lies below its end is entered from its end, so t
						// begins at 1000 and steps down; otherwise t steps up from 0.
						if (cY > eY) {
							if (livePool[endX][4] == 0) {
								livePool[endX][4] = 1000;
							}
							intersection = solveBackward(intersection, cX, cY, mX, mY, eX, eY, minY + widthLoop + 1, livePool[endX][4]);
						} else {
							intersection = solveForward(intersection, cX, cY, mX, mY, eX, eY, minY + widthLoop + 1, livePool[endX][4]);
						}
						if (intersection[0] == -1) { //no intersection found, keep the last x
							continue;
						}
						livePool[endX][1] = (short)intersection[0];
						livePool[endX][4] = (short)intersection[1];
					} else if (livePool[endX][2] != 16000) {
						//slope is 10-bit fixed point, the fraction accumulates in index 4
						short liveTX = (short)(livePool[endX][4] + (livePool[endX][2] & 0x3FF));
						int highLiveTX = 0;
						// Example carry: slope 1.5 is 1536, with integer part 1 and fraction 512.
						// The first step adds 1 and leaves fraction 512; the second reaches 1024,
						// carries 1 and adds 2, so x moves 3 over two scanlines.
						if (liveTX > 0x3FF || liveTX < -0x3FF) {
							highLiveTX = liveTX >> 10;
							liveTX &= 0x3FF;
						}
						livePool[endX][1] = (short)(livePool[endX][1] + (livePool[endX][2] >> 10) + highLiveTX);
						livePool[endX][4] = liveTX;
					}
				}
				corner = widthLoop + 1;
			}
			//turn the sample counts of this row into alpha
			for (int x = 0; x < newWidth; ++x) {
				// Each pixel collects at most 4 by 4 = 16 subsamples, so 255*count>>4 maps 16 to
				// 255 and 8 to 127; the count is then overwritten by the ARGB value.
				dataArray[x + rowStart] = colourMask | ((255 * dataArray[x + rowStart] >> 4) << 24);
			}
		}
		// processAlpha is true, so the alpha bytes written above are used.
		final Image finished = Image.createRGBImage(dataArray, newWidth, height, true);
		return finished;
	}
}
