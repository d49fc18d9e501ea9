/*
 * Back stack of ChannelPage objects for catalogue browsing: nextPage pushes, currentPage peeks and
 * back pops, and each returns null when the stack is empty.
 */
package fm.player.catalogue2;

import fm.player.utils.Alog;

import java.util.ArrayList;

public class CatalogueNavigation {
    private final ArrayList<ChannelPage> mPages = new ArrayList<ChannelPage>();

    public ChannelPage currentPage() {
        if (mPages.size() > 0) {
            return mPages.get(mPages.size() - 1);
        }

        return null;
    }

    public boolean isSinglePage() {
        return mPages.size() == 1 ? true : false;
    }

    public void nextPage(ChannelPage page) {
        mPages.add(page);
    }

    public ChannelPage back() {
        int size = mPages.size();
        if (size > 0) {
            return mPages.remove(size - 1);
        }

        return null;
    }

    /**
     * Pops back to the top page's parent and returns the page that was on top. Example: for stack
     * [A, B, C] where C's parent is A, it removes C and B and leaves A on top. With no parent, or
     * a parent not on the stack, the stack ends up empty.
     */
    public ChannelPage up() {
        int size = mPages.size();
        if (size > 0) {

            ChannelPage page = mPages.get(size - 1);
            CatalogueChannel parentChannel = page.getChannel().parent;

            if (parentChannel == null) {
                mPages.remove(page);
                mPages.clear();
            } else {
                // drop pages until the parent channel's page is on top
                for (int i = size - 1; i >= 0; i--) {

                    CatalogueChannel channel = mPages.get(i).getChannel();
                    if (channel.equals(parentChannel)) {
                        Alog.v("", "");
                        break;
                    }

                    mPages.remove(i);
                }
            }

            return page;
        }

        return null;
    }
}
