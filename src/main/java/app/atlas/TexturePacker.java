package app.atlas;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TexturePacker extends Texture {
    protected ArrayList<int[]> freeRects = new ArrayList<int[]>();
    protected List<AtlasItem> pendingItems = new ArrayList<AtlasItem>();
    protected List<Integer> pendingXs = new ArrayList<Integer>();
    protected List<Integer> pendingYs = new ArrayList<Integer>();
    protected boolean linearFilter;

    public TexturePacker(int w, int h) {
        width = w;
        height = h;
        created = false;

        // Create one free rectangle filling the entire texture
        freeRects.add(0, new int[] { 0, 0, w, h });

        linearFilter = true;
    }

    /**
     * This keeps freeRects sorted by x, then by y. Several methods rely on this order to stop
     * early. It returns the index where the rectangle was inserted.
     */
    private int insertRect(int[] rect, int startIndex) {
        int i;

        // Find the correct position that keeps the list sorted by x then y
        for (i = startIndex; i < freeRects.size(); i++) {
            if (compareRects(rect, freeRects.get(i)) <= 0) {
                break;
            }
        }

        // Insert at the correct position
        freeRects.add(i, rect);
        return i;
    }

    /**
     * Each rectangle is stored as {x, y, width, height}. Only x and y take part in the ordering,
     * so rectangles at the same corner compare as equal.
     */
    private int compareRects(int[] r1, int[] r2) {
        // Compare x coordinates
        if (r1[0] < r2[0]) {
            return -1;
        } else if (r1[0] == r2[0]) {
            // If x coordinates are equal, compare y coordinates
            if (r1[1] < r2[1]) {
                return -1;
            } else if (r1[1] == r2[1]) {
                return 0;
            }
        }

        return 1;
    }

    private int[] collectRowSpan(int[] rect, int startIndex, int rectWidth, int rectHeight) {
        // Find adjacent rectangles to the right that together cover the requested width
        int[] idx;
        List<Integer> rowList = new ArrayList<Integer>();
        rowList.add(startIndex); // Add the first rectangle
        int rowTop = rect[1];
        int rowBottom = rect[1] + rect[3];
        int spaceLeft = rectWidth - rect[2];
        int rectRight = rect[0] + rect[2];
        int i;

        for (i = startIndex + 1; i < freeRects.size(); i++) {
            int[] nextRect = freeRects.get(i);

            // The list is sorted by x, so a rectangle at x == rectRight may be preceded by others
            // still left of the edge. Those are skipped. Once x passes rectRight, nothing further
            // can touch the row.
            if (nextRect[0] == rectRight) {
                // The rectangle touches the right edge of the row

                // Calculate the overlapping top and bottom boundaries
                int overlapBottom = Math.min(rowBottom, nextRect[1] + nextRect[3]);
                int newTop = Math.max(rowTop, nextRect[1]);
                // Is the overlap large enough to place the glyph?
                if (overlapBottom - newTop >= rectHeight) {
                    rowList.add(i);
                    // spaceLeft starts at rectWidth minus the first rectangle's width. A glyph 50
                    // wide over rects 30 and 25 wide ends at -5, so it fits with 5 spare on the
                    // last one.
                    spaceLeft -= nextRect[2];

                    if (spaceLeft <= 0) {
                        // The row is wide enough for the glyph
                        idx = new int[rowList.size() + 1];
                        idx[0] = newTop; // The top of the row
                        for (int j = 0; j < rowList.size(); j++) {
                            idx[j+1] = rowList.get(j); // Indices of the free rectangles that can contain the glyph
                        }
                        return idx;
                    }
                    // Update rectangle properties for the next iteration
                    rectRight += nextRect[2];
                    rowTop = newTop;
                    rowBottom = overlapBottom;
                }
            } else if (nextRect[0] > rectRight) {
                // If there's no adjacent rectangle, we can't place the glyph
                return null;
            }
        }

        return null; // Not enough width to place the glyph
    }

    /**
     * This merges two vertically touching rectangles, rect1 and rect2, into at most 3 pieces
     * written to splitRects. It returns the count. Piece 0 always starts at rect1's x, and it has
     * been sized so it can overwrite rect1 in place. The middle piece spans the shared columns,
     * with height rect1[3] + rect2[3].
     */
    private int splitOverlap(int[] rect1, int[] rect2, int[][] splitRects) {
        int rect1Right = rect1[0] + rect1[2];
        int rect2Right = rect2[0] + rect2[2];

        // rect1 starts above rect2
        if (rect1[1] < rect2[1]) {
            if (rect1[0] < rect2[0]) {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect1[1], rect1Right - rect2[0], rect1[3] + rect2[3] };
                    splitRects[2] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 3;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect1[1], rect1Right - rect2[0], rect1[3] + rect2[3] };
                    return 2;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect1[1], rect2Right - rect2[0], rect1[3] + rect2[3] };
                    splitRects[2] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 3;
                }
            } else if (rect1[0] == rect2[0]) {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect1[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 2;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect1[2], rect1[3] + rect2[3] };
                    return 1;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 2;
                }
            } else {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect1[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 2;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect1[2], rect1[3] + rect2[3] };
                    return 1;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 2;
                }
            }
        } else { // rect 2 is above rect 1 or they start at the same height
            if (rect1[0] < rect2[0]) {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect2[1], rect1Right - rect2[0], rect1[3] + rect2[3] };
                    splitRects[2] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 3;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect2[1], rect1Right - rect2[0], rect1[3] + rect2[3] };
                    return 2;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect1[1], rect2[0] - rect1[0], rect1[3] };
                    splitRects[1] = new int[] { rect2[0], rect2[1], rect2Right - rect2[0], rect1[3] + rect2[3] };
                    splitRects[2] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 3;
                }
            } else if (rect1[0] == rect2[0]) {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect1[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 2;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect1[2], rect1[3] + rect2[3] };
                    return 1;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect2[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 2;
                }
            } else {
                if (rect1Right < rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect1[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect1Right, rect2[1], rect2Right - rect1Right, rect2[3] };
                    return 2;
                } else if (rect1Right == rect2Right) {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect1[2], rect1[3] + rect2[3] };
                    return 1;
                } else {
                    splitRects[0] = new int[] { rect1[0], rect2[1], rect2[2], rect1[3] + rect2[3] };
                    splitRects[1] = new int[] { rect2Right, rect1[1], rect1Right - rect2Right, rect1[3] };
                    return 2;
                }
            }
        }
    }

    /**
     * This merges the rectangle at startIndex with one horizontal neighbour on each side that has
     * the same y and height. It merges at most once per side.
     */
    private void mergeAdjacent(int startIndex) {
        int[] rect1 = freeRects.get(startIndex);

        int rightEdge = rect1[0] + rect1[2];
        int[] rect2;
        int j;
        for (j = startIndex + 1; j < freeRects.size(); j++) {
            rect2 = freeRects.get(j);
            if (rect2[0] == rightEdge) {
                // rect2 is just to the right of rect1
                if (rect2[1] == rect1[1] && rect2[3] == rect1[3]) {
                    // Same top and height, so they can be merged
                    rect1[2] += rect2[2]; // Increase rect1's width
                    freeRects.remove(j); // rect2 is no longer needed
                    break;
                }
            } else if (rect2[0] > rightEdge) {
                break; // No more adjacent rectangles to the right
            }
        }

        // Check for a rectangle directly to the left
        for (j = startIndex - 1; j >= 0; j--) {
            rect2 = freeRects.get(j);

            if (rect2[0] + rect2[2] == rect1[0] &&
                    rect2[1] == rect1[1] &&
                    rect2[3] == rect1[3]) {
                // rect2 is just to the left of rect1
                rect2[2] += rect1[2]; // Increase rect2 width
                // When the left merge happens, startIndex has not shifted. The right-side removal
                // came after startIndex, so rect1 is still at startIndex.
                freeRects.remove(startIndex); // rect1 is no longer needed
                break;
            }
        }
    }

    // Joins free rectangles that touch vertically within the given horizontal range
    private void normalizeRange(int startX, int endX) {
        int i = 0;
        boolean changed = false;
        int[] rect1;

        // Iterate through the free rectangles
        for (i = 0; i < freeRects.size() - 1; i++) {
            rect1 = freeRects.get(i);

            if (rect1[0] + rect1[2] <= startX) {
                continue; // The rectangle is before the area of interest
            }
            if (rect1[0] >= endX) {
                break; // Past the area of interest
            }

            // For each pair of rectangles
            for (int j = i + 1; j < freeRects.size(); j++) {
                int[] rect2 = freeRects.get(j);

                if (rect2[0] >= rect1[0] + rect1[2]) {
                    break; // Past the right edge of rect1
                }
                // Only pairs where one rectangle's bottom equals the other's top are combined. The
                // loop does not check side-by-side or overlapping pairs here.
                if (rect2[1] + rect2[3] != rect1[1] && rect1[1] + rect1[3] != rect2[1])
                    continue; // Not touching vertically

                // The range widens to cover whatever the merge reshapes, so later rectangles that
                // now touch the merged shape are still visited.
                startX = Math.min(rect1[0], startX);
                endX = Math.max(rect2[0] + rect2[2], endX);

                int[][] splitRects = new int[3][];
                int nrOfSplitRects = splitOverlap(rect1, rect2, splitRects);

                freeRects.remove(j); // rect2 is no longer needed

                // Replace rect1 with the first split rectangle
                System.arraycopy(splitRects[0], 0, rect1, 0, 4);

                for (int k = 1; k < nrOfSplitRects; k++) {
                    // The remaining pieces lie to the right of rect1, so the search for their slot
                    // starts at j, rect2's old position.
                    insertRect(splitRects[k], j);
                }

                // Re-examine the changed rectangle
                i--;
                changed = true;
                break;
            }
        }
        if (changed) {
            mergeRegion();
        }
    }

    private void mergeRegion() {
        int i = 0;
        int[] rect1;

        // Find adjacent rectangles on the same row and merge them
        for (i = 0; i < freeRects.size() - 1; i++) {
            rect1 = freeRects.get(i);
            int rightEdge = rect1[0] + rect1[2]; // Right edge of the current rectangle

            // Iterate through remaining rectangles to find adjacent ones
            for (int j = i + 1; j < freeRects.size(); j++) {
                int[] rect2 = freeRects.get(j);

                if (rect2[0] > rightEdge) {
                    break; // No more adjacent rectangles to the right
                }

                if (rect2[0] == rightEdge) {
                    if (rect2[1] != rect1[1] || rect2[3] != rect1[3])
                        continue;

                    // Merge the rectangles
                    rect1[2] += rect2[2]; // Increase rectangle width
                    rightEdge += rect2[2]; // Update right edge
                    // j-- makes the loop revisit the same slot, so chains of three or more equal
                    // rows collapse into one rectangle.
                    freeRects.remove(j--); // Remove the second rectangle
                }
            }
        }
    }

    /**
     * This tests whether a w x h glyph can sit at the top-left of free rect chosenRect. It returns
     * {x, y, fragmentation}, or null if it does not fit. With update false, freeRects is left
     * untouched.
     */
    private int[] tryPlace(int chosenRect, int rectWidth, int rectHeight, boolean update) {
        int[] re = freeRects.get(chosenRect);
        int[] res = new int[3];

        int fragmentation;

        // Does it fit?
        if (re[3] < rectHeight)
            return null;

        if (re[2] >= rectWidth) {
            // The glyph fits horizontally, we can use this rectangle
            res[0] = re[0]; // x
            res[1] = re[1]; // y

            // Estimate the fragmentation (area of leftover space) this placement would generate, ignoring free rectangles
            if ((re[2] - rectWidth) < 40) {
                fragmentation = (re[2] - rectWidth) * rectHeight;
            } else
                fragmentation = 0;

            res[2] = fragmentation;

            if (!update)
                return res;

            // If the width matches exactly, only shrink the rectangle from the top
            if (re[2] == rectWidth) {
                re[1] += rectHeight; // y
                re[3] -= rectHeight; // height
            } else {
                // Split off the part to the right of the glyph
                int[] split = new int[] { re[0] + rectWidth, re[1], re[2] - rectWidth, re[3] }; // x, y, width, height
                
                re[1] += rectHeight;
                re[3] -= rectHeight;
                re[2] = rectWidth; // Update width to match the glyph width

                // The split starts at re[0] + rectWidth, which is after re in x order, so the
                // search begins right after chosenRect.
                insertRect(split, chosenRect + 1);
            }

            // Check if the height is 0 and remove the rectangle if so
            if (re[3] == 0) {
                // A zero-height rectangle is dropped, so the list never holds empty rectangles.
                freeRects.remove(chosenRect);
            } else {
                // Merge with neighbours of the same height
                mergeAdjacent(chosenRect);
            }

            return res;

        } else {
            // The glyph is wider than this rectangle, span adjacent rectangles to the right
            int[] indices = collectRowSpan(re, chosenRect, rectWidth, rectHeight);

            // Did we find a valid row?
            if (indices == null) {
                return null;
            }

            int top = indices[0];

            res[0] = re[0]; // x
            res[1] = top; // y
            res[2] = 0;

            // Calculate fragmentation for each rectangle
            int totalFragmentation = 0;
            for (int i = 1; i < indices.length; i++) {
                int[] rect = freeRects.get(indices[i]);

                // Width of the part of this rectangle covered by the glyph
                int width = Math.min(res[0] + rectWidth - rect[0], rect[2]);
                // Vertical fragmentation above
                if (top - rect[1] < 40 || (rect[2] >= 40 && width < 40)) {
                    totalFragmentation += (top - rect[1]) * width;
                }
                // Vertical fragmentation below
                if (rect[1] + rect[3] - top - rectHeight < 40 || (rect[2] >= 40 && width < 40)) {
                    totalFragmentation += (rect[1] + rect[3] - top - rectHeight) * width;
                }
                // Horizontal fragmentation to the right
                if (i == indices.length - 1 && (rect[2] - width) < 40) {
                    totalFragmentation += rect[3] * (rect[2] - width);
                }
            }

            res[2] = totalFragmentation;

            if (update) {
                int j = 0;
                int[] mergeList = new int[indices.length * 2];
                int[] rect;

                // Loop through the rectangles covered by the glyph starting from the rightmost
                for (int i = indices.length - 1; i >= 1; i--) {
                    rect = freeRects.get(indices[i]);
                    int width = Math.min(res[0] + rectWidth - rect[0], rect[2]);

                    if (i == indices.length - 1) {
                        // Is there still width left to the right?
                        if ((rect[2] - width) > 0) {
                            int[] rightRect = new int[] { rect[0] + width, rect[1], rect[2] - width, rect[3] }; // x, y, width, height
                            // The remainder lies right of the glyph. It keeps the full height of
                            // the original rectangle, including the rows above and below.
                            insertRect(rightRect, indices[i] + 1); // Place the new rectangle right of the glyph
                        }
                    }

                    // Space remains both above and below the glyph
                    if (top > rect[1] && (rect[1] + rect[3] > top + rectHeight)) {
                        // Keep the part above and add a new rectangle for the part below
                        int[] newRect = new int[] { rect[0], top + rectHeight, width, rect[1] + rect[3] - top - rectHeight }; // x, y, width, height
                        rect[2] = width; // Update width of top rectangle
                        rect[3] = top - rect[1]; // Update height of top rectangle
                        // The lower part goes directly after the upper one. Both share the same x,
                        // and the upper one has the smaller y, so the sort order is kept.
                        freeRects.add(indices[i] + 1, newRect);

                        // Update the indices of the rectangles that are modified
                        for (int k = 0; k < j; k++) {
                            // The new rectangle went in at indices[i] + 1, which is below every
                            // index already recorded. Rectangles are visited from the rightmost,
                            // so all recorded indices are larger and each shifts up by one.
                            mergeList[k]++;
                        }
                        mergeList[j++] = indices[i] + 1; // Add the new rectangle to the merge list
                        mergeList[j++] = indices[i]; // Add the modified rectangle to the merge list
                    }
                    // Only space above the glyph remains
                    else if (top > rect[1]) {
                        rect[2] = width; // Update width
                        rect[3] = top - rect[1]; // Update height
                        mergeList[j++] = indices[i]; // Add the modified rectangle to the merge list
                    }
                    // Only space below the glyph remains
                    else if (rect[1] + rect[3] > top + rectHeight) {
                        rect[2] = width; // Update width
                        rect[3] = rect[1] + rect[3] - top - rectHeight; // Update height
                        rect[1] = top + rectHeight; // Update y position
                        mergeList[j++] = indices[i]; // Add the modified rectangle to the merge list
                    }
                    // Remove the rectangle if the glyph consumes it
                    else {
                        freeRects.remove(indices[i]);
                        // Update the indices of the rectangles that are modified
                        for (int k = 0; k < j; k++) {
                            // Removing indices[i] shifts every later list entry down by one. The
                            // indices already recorded are all greater than indices[i], because
                            // the loop walks right to left.
                            mergeList[k]--;
                        }
                    }
                }

                // Merge adjacent rectangles in the merge list
                for (int i = 0; i < j; i++) {
                    mergeAdjacent(mergeList[i]);
                }
            }
        }

        return res;
    }

    @Override
    public void upload(GL10 gl) {
        // The texture is allocated empty, with null data, only once, or again after invalidate().
        // Item pixels are then written in with sub-image uploads.
        if (!created) {
            int[] tt = new int[1];
            gl.glGenTextures(1, tt, 0);
            textureId = tt[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

            // Set filtering
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    (linearFilter ? GL10.GL_LINEAR : GL10.GL_NEAREST));
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    (linearFilter ? GL10.GL_LINEAR : GL10.GL_NEAREST));

            // Set wrapping mode
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            int iw = width;
            int ih = height;
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, iw, ih,
                    0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
            created = true;
            GlyphCache.counter++;
        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        }

        // Positions are stored in three parallel lists that must stay the same length and order.
        // Every change to them happens under this lock.
        synchronized (pendingItems) {
            if (pendingItems.size() > 0) {
                for (int i = 0; i < pendingItems.size(); i++) {
                    pendingItems.get(i).upload(gl, pendingXs.get(i), pendingYs.get(i));
                }
                pendingItems.clear();
                pendingXs.clear();
                pendingYs.clear();
            }
        }
    }


    // Try to place a list of items in the texture in a single pass
    public boolean placeAll(AtlasItem[] items, int[][] positions) {
        int numGlyphs = items.length;
        int[] indices = new int[numGlyphs];

        for (int i = 0; i < numGlyphs; i++) {
            indices[i] = i; // Initialize indices
        }

        // Sort the glyphs by width in descending order
        for (int i = 0; i < numGlyphs - 1; i++) {
            for (int j = i + 1; j < numGlyphs; j++) {
                if (items[indices[i]].getWidth() < items[indices[j]].getWidth()) {
                    // Swap indices
                    int temp = indices[i];
                    indices[i] = indices[j];
                    indices[j] = temp;
                }
            }
        }

        synchronized (pendingItems) {
            // Process and allocate glyphs
            for (int i = 0; i < numGlyphs; i++) {
                // Entries in positions line up with items, not with the sorted order.
                positions[indices[i]] = allocate(items[indices[i]]);
                if (positions[indices[i]] == null) {
                    // The glyph can't be placed, backpedal and erase the previous glyphs
                    int k = pendingItems.size() - 1;

                    // Rollback frees the earlier glyphs in reverse order of placement, and pops
                    // the pending entries from the end to match. This assumes the last i pending
                    // entries are this call's allocations. It holds because allocate appends under
                    // the same lock that placeAll holds for the whole loop.
                    for (int j = i - 1; j >= 0; j--) {
                        addFreeRect(positions[indices[j]]);
                        pendingItems.remove(k);
                        pendingXs.remove(k);
                        pendingYs.remove(k--);
                    }
                    return false;
                }
            }
        }

        return true;
    }

    // Allocate space in the texture
    public int[] allocate(AtlasItem item) {
        int[] re;
        int i, w, h;
        int rectIndex = -1;
        int minFragmentation = Integer.MAX_VALUE;

        w = item.getWidth();
        h = item.getHeight();

        // Iterate through all free rectangles to find the best fit

        for (i = 0; i < freeRects.size(); i++) {
            re = tryPlace(i, w, h, false);

            if (re == null) {
                continue; // Rectangle is too small
            }

            // Zero fragmentation cannot be beaten, so the search stops at the first such
            // rectangle.
            if (re[2] == 0) {
                // If the fragmentation is zero, we can place the glyph in the rectangle
                rectIndex = i;
                break;
            }
            if (re[2] < minFragmentation) {
                // If the fragmentation is less than the current minimum, update the minimum and rectIndex
                minFragmentation = re[2];
                rectIndex = i;
            }
        }

        if (rectIndex == -1) {
            // No space available, cannot place the glyph
            return null;
        }

        // Place the glyph in the rectangle
        re = tryPlace(rectIndex, w, h, true);

        // Add to pending items
        synchronized (pendingItems) {
            pendingItems.add(item);
            pendingXs.add(re[0]);
            pendingYs.add(re[1]);
        }

        // The result is {x, y, w, h}. addFreeRect takes this same layout back when a placement is
        // undone.
        return new int[]{re[0], re[1], w, h};
    }

    public void release(GL10 gl) {
        if (created && gl != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glDeleteTextures(1, new int[] { textureId }, 0);
            created = false;
            GlyphCache.counter--;
        }
    }

    public boolean isEmpty() {
        // The texture counts as empty only when it has a single free rectangle covering the whole
        // texture.
        if (freeRects.size() == 1) {
            int[] rect = freeRects.get(0);
            if (rect[0] == 0 && rect[1] == 0 && rect[2] == width && rect[3] == height)
                return true;
        }
        return false;
    }

    /**
     * Only the free space is reset. Items already queued for upload are kept.
     */
    public void reset() {
        freeRects.clear();
        freeRects.add(0, new int[] { 0, 0, width, height });
    }

    public void addFreeRect(int[] rect) {
        int startX;
        int endX;

        insertRect(rect, 0);

        startX = rect[0];
        endX = rect[0] + rect[2];

        normalizeRange(startX, endX);
    }

    public void addFreeRects(int[][] rects) {
        // The range starts inverted, at (width, 0), and narrows to the union of the added
        // rectangles. With no rectangles it stays empty.
        int startX = width;
        int endX = 0;

        for (int i = 0; i < rects.length; i++) {
            insertRect(rects[i], 0);

            if (rects[i][0] < startX)
                startX = rects[i][0];
            if (rects[i][0] + rects[i][2] > endX)
                endX = rects[i][0] + rects[i][2];
        }
        normalizeRange(startX, endX);
    }

    public void invalidate() {
        created = false;
    }

    /**
     * The items are queued at the given positions without reserving free space. The caller must
     * keep positions within space already allocated.
     */
    public void queue(AtlasItem[] items, int[][] positions) {
        for (int i = 0; i < items.length; i++) {
            synchronized(pendingItems)
            {
                pendingItems.add(items[i]);
                pendingXs.add(positions[i][0]);
                pendingYs.add(positions[i][1]);
            }
        }
    }

    public void setLinearFilter(boolean enable) {
        linearFilter = enable;
    }
}
