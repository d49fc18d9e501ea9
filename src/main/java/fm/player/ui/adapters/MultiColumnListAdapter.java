package fm.player.ui.adapters;

public abstract class MultiColumnListAdapter extends android.widget.BaseAdapter {
}
