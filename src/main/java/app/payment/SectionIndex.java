/*
 * Turns a list of section sizes into the start position of each section, and maps both ways
 * between sections and item positions for fast-scroll indexing. The start positions form a sorted
 * array, which lets getSectionForPosition use a binary search.
 */
package app.payment;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Sections of a list from their titles and the number of items in each: section i starts where
 * the items of the sections before it end.
 */
public class SectionIndex implements SectionIndexer {
    private final String[] sections;
    private final int[] positions;
    private final int count;

    /**
     * For example, counts {3, 2, 4} give positions {0, 3, 5} and a count of 9.
     */
    public SectionIndex(String[] sections, int[] counts) {
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
        // count is the total number of items, and it sets the upper bound that
        // getSectionForPosition accepts.
        this.count = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // A section outside 0 to sections minus one gives -1 instead of throwing.
        return section < 0 || section >= positions.length ? -1 : positions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= count) {
            return -1;
        }
        int index = Arrays.binarySearch(positions, position);
        // A miss returns minus the insertion point minus one, and this turns it into the section
        // before that point. With positions {0, 3, 5}, position 4 gives -3, and -(-3) - 2 = 1, so
        // it falls in section 1. Position 5 is an exact hit at index 2.
        return index >= 0 ? index : -index - 2;
    }
}
