/*
 * Callbacks through which a discover screen is handed its related-series and starred-series
 * carousel caches and its section and tag pill layouts.
 */
package fm.player.ui.discover;

import android.widget.FrameLayout;

import fm.player.catalogue2.models.RelatedSeriesCarouselCache;
import fm.player.catalogue2.models.StarredSeriesCarouselCache;

import java.util.ArrayList;

public interface DiscoverView {
    void setRelatedSeriesCarouselCache(RelatedSeriesCarouselCache relatedSeriesCarouselCache);
    void setStarredSeriesCarouselCache(StarredSeriesCarouselCache starredSeriesCarouselCache);
    void setPills(ArrayList<FrameLayout> pillsSections, ArrayList<FrameLayout> pillsTags);
}
