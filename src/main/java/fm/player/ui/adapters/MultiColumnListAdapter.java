/*
 * Wraps a ListAdapter so a ListView shows its items several to a row. Row r covers the wrapped
 * positions from r * columns up to the next row's first. getView builds or refills a vertical
 * LinearLayout that holds an optional section view above a horizontal LinearLayout of cells, and
 * each cell comes from the wrapped adapter's getView. An old cell is handed back for reuse only
 * when the view type the row's RowHolder recorded for that column matches. Change and invalidation
 * notices from the wrapped adapter are passed on, so the list redraws when that adapter changes.
 */
package fm.player.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows another adapter's items in a ListView as a grid: each row holds up to the given number of
 * items side by side, with the given spacing between them, in equal widths (a short last row
 * keeps the others' widths). With sections on, an adapter that has section views shows the
 * section of a row's first item that has one above that row.
 */
public class MultiColumnListAdapter extends BaseAdapter {

    /**
     * An adapter whose items may start a section: the view to show above the item, or null.
     */
    public interface MultiColumnListAdapterSectionInterface {
        /**
         * Called for each item of a row in turn until one returns a view, so null means that item
         * starts no section.
         */
        View getSectionView(int position);
    }

    private final Context mContext;
    private final ListAdapter mAdapter;
    private final int mColumns;
    private final int mHorizontalSpacing;
    private final boolean mShowSections;

    public MultiColumnListAdapter(Context context, ListAdapter adapter, int columns, int horizontalSpacing, boolean showSections) {
        mContext = context;
        mAdapter = adapter;
        // A column count below 1 becomes 1, which keeps getCount and getItem from dividing by zero
        // or making empty rows.
        mColumns = Math.max(1, columns);
        mHorizontalSpacing = horizontalSpacing;
        mShowSections = showSections;
        // Each change of the wrapped adapter is announced again as a change of this one, so the
        // ListView counts and builds the rows again.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // Rounds up: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows, the last holding one item; 0
        // items gives 0 rows.
        return (mAdapter.getCount() + mColumns - 1) / mColumns;
    }

    /**
     * @return the positions in the wrapped adapter of the items in the row
     */
    @Override
    public Object getItem(int row) {
        int first = row * mColumns;
        int last = Math.min(first + mColumns, mAdapter.getCount());
        // A row past the end gives an empty array rather than a negative array size.
        int[] positions = new int[Math.max(0, last - first)];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = first + i;
        }
        return positions;
    }

    @Override
    public long getItemId(int row) {
        // Rows have no ids of their own, so the row index serves; an id follows the position, not
        // the items in the row.
        return row;
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    /**
     * The items take their own clicks, so a row as a whole is not selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int row) {
        return false;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView;
        RowHolder holder;
        // A recycled view is reused only when its RowHolder tag shows it was built here; any other
        // view is replaced by a new row.
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof RowHolder) {
            rowView = (LinearLayout) convertView;
            holder = (RowHolder) convertView.getTag();
        } else {
            rowView = new LinearLayout(mContext);
            rowView.setOrientation(LinearLayout.VERTICAL);
            // RowHolder starts every column as EMPTY_CELL, so a new row's first cells are never
            // offered for reuse.
            holder = new RowHolder(new LinearLayout(mContext), mColumns);
            holder.cells.setOrientation(LinearLayout.HORIZONTAL);
            rowView.addView(holder.cells, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowView.setTag(holder);
        }
        LinearLayout cells = holder.cells;

        // Everything above the cells is the previous section view.
        while (rowView.getChildCount() > 1) {
            rowView.removeViewAt(0);
        }

        int first = row * mColumns;
        int count = mAdapter.getCount();
        View section = null;
        for (int column = 0; column < mColumns; column++) {
            int position = first + column;
            // Cells are kept at their column's index, so the child at that index, if any, is this
            // column's old cell.
            View oldCell = column < cells.getChildCount() ? cells.getChildAt(column) : null;
            View cell;
            if (position < count) {
                int type = mAdapter.getItemViewType(position);
                // A cell is handed back for reuse only to an item of the same type.
                boolean reusable = oldCell != null && type != IGNORE_ITEM_VIEW_TYPE && holder.types[column] == type;
                // Passing null makes the wrapped adapter build a new view, as ListView does for a
                // type it can't recycle.
                cell = mAdapter.getView(position, reusable ? oldCell : null, cells);
                holder.types[column] = type;
                // Only the first item of the row that returns a section view gets it shown; once
                // one is found, the later items are not asked.
                if (section == null && mShowSections && mAdapter instanceof MultiColumnListAdapterSectionInterface) {
                    section = ((MultiColumnListAdapterSectionInterface) mAdapter).getSectionView(position);
                }
            } else {
                // An empty cell keeps the row's other items at their widths.
                cell = new View(mContext);
                cell.setVisibility(View.INVISIBLE);
                holder.types[column] = EMPTY_CELL;
            }
            // Zero width with weight 1 splits the row's width equally, and the left margin puts
            // the spacing only between cells: 3 columns with 8px spacing leave two 8px gaps.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = column > 0 ? mHorizontalSpacing : 0;
            // A different view replaces the old one at the same index, so the columns keep their
            // order.
            if (cell != oldCell) {
                if (oldCell != null) {
                    cells.removeViewAt(column);
                }
                // A view from the wrapped adapter may still sit in another row, and addView throws
                // for a view that already has a parent.
                if (cell.getParent() instanceof ViewGroup) {
                    ((ViewGroup) cell.getParent()).removeView(cell);
                }
                cells.addView(cell, column, lp);
            } else {
                cell.setLayoutParams(lp);
            }
        }
        // Drops any children past the last column, so the row holds exactly mColumns cells.
        while (cells.getChildCount() > mColumns) {
            cells.removeViewAt(mColumns);
        }

        // The section goes at index 0, above the cells; the loop near the top removes it the next
        // time this row view is reused.
        if (section != null) {
            if (section.getParent() instanceof ViewGroup) {
                ((ViewGroup) section.getParent()).removeView(section);
            }
            rowView.addView(section, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return rowView;
    }

    /**
     * Adapter view types count up from 0 or are IGNORE_ITEM_VIEW_TYPE (-1), so -2 never matches a
     * real type and a placeholder is never handed to the wrapped adapter.
     */
    private static final int EMPTY_CELL = -2;

    /**
     * A row's cells and the wrapped adapter's view type of each.
     */
    private static class RowHolder {
        final LinearLayout cells;
        /**
         * One entry per column: read before that cell's getView to decide on reuse, and written
         * after it.
         */
        final int[] types;

        RowHolder(LinearLayout cells, int columns) {
            this.cells = cells;
            types = new int[columns];
            java.util.Arrays.fill(types, EMPTY_CELL);
        }
    }
}
