/*
 * Pairs an id with a display label; equality and hashing use only the id, so items with equal ids
 * but different labels count as the same.
 */
package fm.player.ui.adapters;

class ChannelItem {
    private String mId;
    private String mLabel;

    public ChannelItem(String id, String label) {
        mId = id;
        mLabel = label;
    }

    @Override
    public boolean equals(Object o) {
        String id = ((ChannelItem) o).mId;
        return mId.equals(id);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

}
