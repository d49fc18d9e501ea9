/*
 * Checks MultiColumnListAdapter, which wraps a plain list adapter and groups its items into rows
 * of a given column count. Each row view it returns is a container whose last child is the
 * horizontal strip of cells. When sections are on and the wrapped adapter supplies a section, that
 * view sits in front of the strip. The tests build rows with getView and reuse them for other
 * positions as a ListView would. They check the row count, cell texts, margins, filler cells and
 * that data changes are passed on.
 */
package fm.player.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The grid rows that the series, channel and import lists show for a column count.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiColumnListAdapterTest {

    private Activity mActivity;
    /**
     * Used only as the parent handed to getView; it is never laid out.
     */
    private ListView mParent;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(Activity.class);
        mParent = new ListView(mActivity);
    }

    private ArrayAdapter<String> items(String... items) {
        return new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(items)));
    }

    /**
     * The cells are always the row's last child, since a section view, when present, comes before
     * them.
     */
    private static LinearLayout cells(View row) {
        ViewGroup rowView = (ViewGroup) row;
        return (LinearLayout) rowView.getChildAt(rowView.getChildCount() - 1);
    }

    private static String text(View cell) {
        return ((TextView) cell).getText().toString();
    }

    @Test
    public void rowsHoldTheColumnsInOrderAndTheLastRowKeepsItsWidths() {
        // Five items in two columns give ceil(5 / 2) = 3 rows: a b, c d and e; the 8 shows up as
        // the left margin of the second cell.
        MultiColumnListAdapter adapter = new MultiColumnListAdapter(mActivity, items("a", "b", "c", "d", "e"), 2, 8, false);
        assertEquals(3, adapter.getCount());

        LinearLayout first = cells(adapter.getView(0, null, mParent));
        assertEquals(2, first.getChildCount());
        assertEquals("a", text(first.getChildAt(0)));
        assertEquals("b", text(first.getChildAt(1)));
        assertEquals(8, ((LinearLayout.LayoutParams) first.getChildAt(1).getLayoutParams()).leftMargin);

        LinearLayout last = cells(adapter.getView(2, null, mParent));
        assertEquals(2, last.getChildCount());
        assertEquals("e", text(last.getChildAt(0)));
        // The last row still has two cells: the one without an item is made invisible rather than
        // removed and keeps weight 1, so e takes half the width like the cells above it.
        assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());
        assertEquals(1f, ((LinearLayout.LayoutParams) last.getChildAt(1).getLayoutParams()).weight, 0f);

        // Six items in three columns fill exactly 2 rows, and an empty adapter gives 0 rows rather
        // than one empty row.
        assertEquals(2, new MultiColumnListAdapter(mActivity, items("a", "b", "c", "d", "e", "f"), 3, 0, false).getCount());
        assertEquals(0, new MultiColumnListAdapter(mActivity, items(), 3, 0, false).getCount());
    }

    @Test
    public void aRecycledRowTakesTheNewItems() {
        MultiColumnListAdapter adapter = new MultiColumnListAdapter(mActivity, items("a", "b", "c"), 2, 0, false);
        View row = adapter.getView(0, null, mParent);
        View firstCell = cells(row).getChildAt(0);

        // Passing the earlier row as the convert view makes the adapter refill it; row 1 holds
        // only c, so the first cell shows c and the second becomes filler.
        View reused = adapter.getView(1, row, mParent);
        assertSame(row, reused);
        assertEquals("c", text(cells(reused).getChildAt(0)));
        // The same cell instance is back, so the wrapped adapter got it as the view to reuse.
        assertSame(firstCell, cells(reused).getChildAt(0));
        assertEquals(View.INVISIBLE, cells(reused).getChildAt(1).getVisibility());

        // The filler cell is not handed to the wrapped adapter as a view to reuse.
        View back = adapter.getView(0, reused, mParent);
        // Back on row 0 the second cell shows b again.
        assertEquals("b", text(cells(back).getChildAt(1)));
    }

    @Test
    public void sectionShowsAboveTheRowOfItsItemOnlyWithSectionsOn() {
        final View section = new View(mActivity);
        // Sections come from the wrapped adapter through this interface; only item 3, d, has one.
        class Sectioned extends ArrayAdapter<String> implements MultiColumnListAdapter.MultiColumnListAdapterSectionInterface {
            Sectioned() {
                super(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
            }

            @Override
            public View getSectionView(int position) {
                return position == 3 ? section : null;
            }
        }

        MultiColumnListAdapter adapter = new MultiColumnListAdapter(mActivity, new Sectioned(), 2, 0, true);
        ViewGroup plain = (ViewGroup) adapter.getView(0, null, mParent);
        assertEquals(1, plain.getChildCount());
        // Row 1 holds items 2 and 3, so the section of item 3 is placed first in the row, above
        // its cells.
        ViewGroup withSection = (ViewGroup) adapter.getView(1, null, mParent);
        assertEquals(2, withSection.getChildCount());
        assertSame(section, withSection.getChildAt(0));

        // Reused for a row without a section, the old section goes.
        ViewGroup reused = (ViewGroup) adapter.getView(0, withSection, mParent);
        assertEquals(1, reused.getChildCount());
        assertNotSame(section, reused.getChildAt(0));

        // With sections off, the same wrapped adapter gives rows with no section view.
        ViewGroup off = (ViewGroup) new MultiColumnListAdapter(mActivity, new Sectioned(), 2, 0, false).getView(1, null, mParent);
        assertEquals(1, off.getChildCount());
    }

    @Test
    public void changesOfTheWrappedAdapterReachTheList() {
        ArrayAdapter<String> items = items("a", "b", "c");
        MultiColumnListAdapter adapter = new MultiColumnListAdapter(mActivity, items, 2, 0, false);
        // An array so the anonymous observer can change the count.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Each add notifies the ArrayAdapter's observers, since it notifies on change by default,
        // and both reach the wrapper's observer; five items now make 3 rows.
        items.add("d");
        items.add("e");
        assertEquals(2, changes[0]);
        assertEquals(3, adapter.getCount());
    }
}
