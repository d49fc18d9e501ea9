/*
 * Connects the inflated links-dialog layout to LinksDialogFragment. bind looks up each view by
 * resource id, stores the ones that have a field on the fragment, and attaches click and
 * long-click listeners that call the fragment's action methods. unbind clears those fields again.
 * bind must run after the layout exists and before the fragment reads any field, because every
 * field stays null until this code fills it. The per-section view, copy, share and download
 * buttons have no field, so the fragment reaches them only through their listeners. unbind leaves
 * all listeners in place.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Typed on LinksDialogFragment or a subclass, so target exposes the fragment's package-private
 * fields and action methods directly. It works only because the binder sits in the fragment's own
 * package.
 */
public class LinksDialogFragment$$ViewBinder<T extends fm.player.ui.fragments.dialog.LinksDialogFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Handles the views in one fixed sequence. source is the root view handed to ButterKnife.bind,
     * and finder resolves each id inside it. Each required lookup throws if the id is absent, so
     * the first missing view stops bind and leaves every later field and listener unset.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener is attached to whatever view it
        // holds right after the matching findRequiredView, so a listener must stay directly below
        // its own lookup.
        View view;
        // The quoted text names what depends on this id. It ends up in the exception message when
        // the layout lacks the view, which tells a maintainer which field or method to check.
        view = finder.findRequiredView(source, R.id.dialog_title_container, "field 'dialogTitleContainer'");
        // castView converts the found view to the field's declared type, here a RelativeLayout. If
        // the layout uses another view class for this id, the failure happens here at bind time
        // rather than later in setupViews.
        target.dialogTitleContainer = finder.castView(view, R.id.dialog_title_container, "field 'dialogTitleContainer'");
        view = finder.findRequiredView(source, R.id.dialog_subtitle, "field 'dialogSubtitle'");
        target.dialogSubtitle = finder.castView(view, R.id.dialog_subtitle, "field 'dialogSubtitle'");
        view = finder.findRequiredView(source, R.id.dialog_title, "field 'dialogTitle'");
        target.dialogTitle = finder.castView(view, R.id.dialog_title, "field 'dialogTitle'");
        // The close button is the only header view with a field and two listeners, so its
        // description lists all three users.
        view = finder.findRequiredView(source, R.id.close_dialog_button, "field 'closeDialogButton', method 'closeDialog', and method 'closeDialogDesctiption'");
        target.closeDialogButton = finder.castView(view, R.id.close_dialog_button, "field 'closeDialogButton'");
        // DebouncingOnClickListener ignores a click that arrives before the reset posted by the
        // previous debounced click has run. That flag is static and shared by every such listener,
        // so a fast double tap across two buttons runs only the first action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.closeDialog();
            }
        });
        // Returns whatever the fragment returns. The fragment returns true, which marks the long
        // press as handled, so the click listener above does not also fire after it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.closeDialogDesctiption();
            }
        });
        // The seven link sections share one pattern: a title, a link text view and a buttons
        // container. setupViews hides all three views of a section together when that section has
        // nothing to show.
        view = finder.findRequiredView(source, R.id.playerFM_link_section_title, "field 'playerFMSectionTitle'");
        target.playerFMSectionTitle = finder.castView(view, R.id.playerFM_link_section_title, "field 'playerFMSectionTitle'");
        // A tap on the link text routes to playerFMLinkClicked, which switches the text between
        // two lines and its full length.
        view = finder.findRequiredView(source, R.id.playerFM_link_section_link, "field 'playerFMSectionLink' and method 'playerFMLinkClicked'");
        target.playerFMSectionLink = finder.castView(view, R.id.playerFM_link_section_link, "field 'playerFMSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.playerFMLinkClicked();
            }
        });
        // The container is only stored and gets no listener. Its child buttons are looked up later
        // by their own ids.
        view = finder.findRequiredView(source, R.id.playerFM_link_section_buttons, "field 'playerFMSectionButtons'");
        target.playerFMSectionButtons = finder.castView(view, R.id.playerFM_link_section_buttons, "field 'playerFMSectionButtons'");
        // Raw episode file section: title, link and buttons views laid out like the Player FM
        // section above.
        view = finder.findRequiredView(source, R.id.raw_episode_file_link_section_title, "field 'rawEpisodeFileSectionTitle'");
        target.rawEpisodeFileSectionTitle = finder.castView(view, R.id.raw_episode_file_link_section_title, "field 'rawEpisodeFileSectionTitle'");
        // Tapping this link text toggles its line limit through rawEpisodeFileLinkClicked.
        view = finder.findRequiredView(source, R.id.raw_episode_file_link_section_link, "field 'rawEpisodeFileSectionLink' and method 'rawEpisodeFileLinkClicked'");
        target.rawEpisodeFileSectionLink = finder.castView(view, R.id.raw_episode_file_link_section_link, "field 'rawEpisodeFileSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.rawEpisodeFileLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.raw_episode_file_link_section_buttons, "field 'rawEpisodeFileSectionButtons'");
        target.rawEpisodeFileSectionButtons = finder.castView(view, R.id.raw_episode_file_link_section_buttons, "field 'rawEpisodeFileSectionButtons'");
        // Episode homepage section. setupViews hides it when the episode homepage URL is null or
        // equals the raw file, series homepage or RSS feed URL.
        view = finder.findRequiredView(source, R.id.episode_homepage_section_title, "field 'episodeHomepageSectionTitle'");
        target.episodeHomepageSectionTitle = finder.castView(view, R.id.episode_homepage_section_title, "field 'episodeHomepageSectionTitle'");
        view = finder.findRequiredView(source, R.id.episode_homepage_section_link, "field 'episodeHomepageSectionLink' and method 'episodeHomepageLinkClicked'");
        target.episodeHomepageSectionLink = finder.castView(view, R.id.episode_homepage_section_link, "field 'episodeHomepageSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.episodeHomepageLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.episode_homepage_section_buttons, "field 'episodeHomepageSectionButtons'");
        target.episodeHomepageSectionButtons = finder.castView(view, R.id.episode_homepage_section_buttons, "field 'episodeHomepageSectionButtons'");
        // Series homepage section. Its title text is chosen in setupViews from two string
        // resources, depending on the launch screen and on whether the episode homepage was hidden
        // as a duplicate.
        view = finder.findRequiredView(source, R.id.series_homepage_section_title, "field 'seriesHomepageSectionTitle'");
        target.seriesHomepageSectionTitle = finder.castView(view, R.id.series_homepage_section_title, "field 'seriesHomepageSectionTitle'");
        view = finder.findRequiredView(source, R.id.series_homepage_section_link, "field 'seriesHomepageSectionLink' and method 'seriesHomepageLinkClicked'");
        target.seriesHomepageSectionLink = finder.castView(view, R.id.series_homepage_section_link, "field 'seriesHomepageSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.seriesHomepageLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.series_homepage_section_buttons, "field 'seriesHomepageSectionButtons'");
        target.seriesHomepageSectionButtons = finder.castView(view, R.id.series_homepage_section_buttons, "field 'seriesHomepageSectionButtons'");
        // Series RSS feed section, shown only when an RSS feed URL was passed in.
        view = finder.findRequiredView(source, R.id.series_RSS_feed_section_title, "field 'seriesRSSFeedSectionTitle'");
        target.seriesRSSFeedSectionTitle = finder.castView(view, R.id.series_RSS_feed_section_title, "field 'seriesRSSFeedSectionTitle'");
        view = finder.findRequiredView(source, R.id.series_RSS_feed_section_link, "field 'seriesRSSFeedSectionLink' and method 'seriesRSSFeedLinkClicked'");
        target.seriesRSSFeedSectionLink = finder.castView(view, R.id.series_RSS_feed_section_link, "field 'seriesRSSFeedSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.seriesRSSFeedLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.series_RSS_feed_section_buttons, "field 'seriesRSSFeedSectionButtons'");
        target.seriesRSSFeedSectionButtons = finder.castView(view, R.id.series_RSS_feed_section_buttons, "field 'seriesRSSFeedSectionButtons'");
        // Episode image section. setupViews shows it only when the episode image URL starts with
        // "http" and differs from the series image URL.
        view = finder.findRequiredView(source, R.id.episode_image_section_title, "field 'episodeImageSectionTitle'");
        target.episodeImageSectionTitle = finder.castView(view, R.id.episode_image_section_title, "field 'episodeImageSectionTitle'");
        view = finder.findRequiredView(source, R.id.episode_image_section_link, "field 'episodeImageSectionLink' and method 'episodeImageLinkClicked'");
        target.episodeImageSectionLink = finder.castView(view, R.id.episode_image_section_link, "field 'episodeImageSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.episodeImageLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.episode_image_section_buttons, "field 'episodeImageSectionButtons'");
        target.episodeImageSectionButtons = finder.castView(view, R.id.episode_image_section_buttons, "field 'episodeImageSectionButtons'");
        // Series image section, shown only for a non-null series image URL starting with "http".
        view = finder.findRequiredView(source, R.id.series_image_section_title, "field 'seriesImageSectionTitle'");
        target.seriesImageSectionTitle = finder.castView(view, R.id.series_image_section_title, "field 'seriesImageSectionTitle'");
        view = finder.findRequiredView(source, R.id.series_image_section_link, "field 'seriesImageSectionLink' and method 'seriesImageLinkClicked'");
        target.seriesImageSectionLink = finder.castView(view, R.id.series_image_section_link, "field 'seriesImageSectionLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.seriesImageLinkClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.series_image_section_buttons, "field 'seriesImageSectionButtons'");
        target.seriesImageSectionButtons = finder.castView(view, R.id.series_image_section_buttons, "field 'seriesImageSectionButtons'");
        // Attaching any click listener makes the content root clickable. Taps on its empty areas
        // therefore stop at this view, and the fragment's do-nothing handler consumes them.
        view = finder.findRequiredView(source, R.id.dialog_layout, "field 'dialogContent' and method 'doNothing'");
        target.dialogContent = finder.castView(view, R.id.dialog_layout, "field 'dialogContent'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.doNothing();
            }
        });
        // The share-at-time row is bound and wired here. setupViews sets it and its divider to
        // GONE, so this listener matters only if that visibility changes.
        view = finder.findRequiredView(source, R.id.share_episode, "field 'mShareEpisode' and method 'shareEpisodeAtTime'");
        target.mShareEpisode = finder.castView(view, R.id.share_episode, "field 'mShareEpisode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareEpisodeAtTime();
            }
        });
        // The divider field is declared as a plain View, so the found view is stored without
        // castView.
        view = finder.findRequiredView(source, R.id.share_episode_divider, "field 'mShareEpisodeDivider'");
        target.mShareEpisodeDivider = view;
        // From here on, the per-section action buttons are bound by id only. None has a field, so
        // none appears in unbind. Each gets a click listener for its action and a long-click
        // listener that shows a description toast.
        view = finder.findRequiredView(source, R.id.view_button_playerFM_link_section, "method 'openPlayerFMLinkInCustomTabs' and method 'viewButtonContentDesctiption'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openPlayerFMLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiption();
            }
        });
        // The Player FM copy button. Its click copies the episode's Player FM link, or the series
        // share URL when no episode link exists.
        view = finder.findRequiredView(source, R.id.copy_button_playerFM_link_section, "method 'copyPlayerFMLinkToClipboard' and method 'copyButtonContentDesctiption'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copyPlayerFMLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiption();
            }
        });
        // The Player FM share button. Its long press shows the same share description as every
        // other share button.
        view = finder.findRequiredView(source, R.id.share_button_playerFM_link_section, "method 'sharePlayerFMLink' and method 'shareButtonContentDesctiption'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.sharePlayerFMLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiption();
            }
        });
        // The Player FM download button, wired to downloadPlayerFMLinkEpisode for clicks and to
        // the common download description for long presses.
        view = finder.findRequiredView(source, R.id.download_button_playerFM_link_section, "method 'downloadPlayerFMLinkEpisode' and method 'downloadButtonContentDesctiption'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.downloadPlayerFMLinkEpisode();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiption();
            }
        });
        // The raw episode file section has all four buttons (view, copy, share, download), as do
        // the Player FM and RSS feed sections.
        view = finder.findRequiredView(source, R.id.view_button_raw_episode_file_link_section, "method 'openRawEpisodeFileLinkInCustomTabs' and method 'viewButtonContentDesctiptionRawEpisodeFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openRawEpisodeFileLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionRawEpisodeFile();
            }
        });
        // The raw file copy button. Its click copies the fragment's episode URL under the label
        // "MP3 link".
        view = finder.findRequiredView(source, R.id.copy_button_raw_episode_file_link_section, "method 'copyRawEpisodeFileLinkToClipboard' and method 'copyButtonContentDesctiptionRawEpisodeFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copyRawEpisodeFileLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionRawEpisodeFile();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_raw_episode_file_link_section, "method 'shareRawEpisodeFileLink' and method 'shareButtonContentDesctiptionRawEpisodeFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareRawEpisodeFileLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionRawEpisodeFile();
            }
        });
        // The raw file download button starts the download path that either copies the locally
        // stored episode or queues a DownloadManager request.
        view = finder.findRequiredView(source, R.id.download_button_raw_episode_file_link_section, "method 'downloadRawEpisodeFileLinkEpisode' and method 'downloadButtonContentDesctiptionRawEpisodeFile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.downloadRawEpisodeFileLinkEpisode();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionRawEpisodeFile();
            }
        });
        // The episode homepage section gets view, copy and share pairs here. Its download button
        // is looked up near the end with a long-click listener only.
        view = finder.findRequiredView(source, R.id.view_button_episode_homepage_section, "method 'openEpisodeHomepageLinkInCustomTabs' and method 'viewButtonContentDesctiptionEpisodeHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openEpisodeHomepageLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionEpisodeHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.copy_button_episode_homepage_section, "method 'copyEpisodeHomepageLinkToClipboard' and method 'copyButtonContentDesctiptionEpisodeHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copyEpisodeHomepageLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionEpisodeHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_episode_homepage_section, "method 'shareEpisodeHomepageLink' and method 'shareButtonContentDesctiptionEpisodeHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareEpisodeHomepageLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionEpisodeHomepage();
            }
        });
        // Series homepage section: the same three click and long-click pairs as the episode
        // homepage. Its download button is likewise handled at the end.
        view = finder.findRequiredView(source, R.id.view_button_series_homepage_section, "method 'openSeriesHomepageLinkInCustomTabs' and method 'viewButtonContentDesctiptionSeriesHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openSeriesHomepageLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionSeriesHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.copy_button_series_homepage_section, "method 'copySeriesHomepageLinkToClipboard' and method 'copyButtonContentDesctiptionSeriesHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copySeriesHomepageLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionSeriesHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_series_homepage_section, "method 'shareSeriesHomepageLink' and method 'shareButtonContentDesctiptionSeriesHomepage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareSeriesHomepageLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionSeriesHomepage();
            }
        });
        // After the raw file section, the RSS feed section is the only one whose download button
        // gets a click action, routed to downloadSeriesRSSFeedLinkEpisode.
        view = finder.findRequiredView(source, R.id.view_button_series_RSS_feed_section, "method 'openSeriesRSSFeedLinkInCustomTabs' and method 'viewButtonContentDesctiptionSeriesRSSFeed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openSeriesRSSFeedLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionSeriesRSSFeed();
            }
        });
        view = finder.findRequiredView(source, R.id.copy_button_series_RSS_feed_section, "method 'copySeriesRSSFeedLinkToClipboard' and method 'copyButtonContentDesctiptionSeriesRSSFeed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copySeriesRSSFeedLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionSeriesRSSFeed();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_series_RSS_feed_section, "method 'shareSeriesRSSFeedLink' and method 'shareButtonContentDesctiptionSeriesRSSFeed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareSeriesRSSFeedLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionSeriesRSSFeed();
            }
        });
        // The RSS download click always goes through the DownloadManager path, because the
        // fragment passes no local file for it.
        view = finder.findRequiredView(source, R.id.download_button_series_RSS_feed_section, "method 'downloadSeriesRSSFeedLinkEpisode' and method 'downloadButtonContentDesctiptionSeriesRSSFeed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.downloadSeriesRSSFeedLinkEpisode();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionSeriesRSSFeed();
            }
        });
        // Episode image section: view, copy and share pairs. Its download button appears at the
        // end with a long-click listener only.
        view = finder.findRequiredView(source, R.id.view_button_episode_image_section, "method 'openEpisodeImageLinkInCustomTabs' and method 'viewButtonContentDesctiptionEpisodeImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openEpisodeImageLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionEpisodeImage();
            }
        });
        view = finder.findRequiredView(source, R.id.copy_button_episode_image_section, "method 'copyEpisodeImageLinkToClipboard' and method 'copyButtonContentDesctiptionEpisodeImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copyEpisodeImageLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionEpisodeImage();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_episode_image_section, "method 'shareEpisodeImageLink' and method 'shareButtonContentDesctiptionEpisodeImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareEpisodeImageLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionEpisodeImage();
            }
        });
        // Series image section, wired the same way as the episode image section.
        view = finder.findRequiredView(source, R.id.view_button_series_image_section, "method 'openSeriesImageLinkInCustomTabs' and method 'viewButtonContentDesctiptionSeriesImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.openSeriesImageLinkInCustomTabs();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.viewButtonContentDesctiptionSeriesImage();
            }
        });
        view = finder.findRequiredView(source, R.id.copy_button_series_image_section, "method 'copySeriesImageLinkToClipboard' and method 'copyButtonContentDesctiptionSeriesImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.copySeriesImageLinkToClipboard();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.copyButtonContentDesctiptionSeriesImage();
            }
        });
        view = finder.findRequiredView(source, R.id.share_button_series_image_section, "method 'shareSeriesImageLink' and method 'shareButtonContentDesctiptionSeriesImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                final View p0
            ) {
                target.shareSeriesImageLink();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.shareButtonContentDesctiptionSeriesImage();
            }
        });
        // These four download buttons (episode homepage, series homepage, episode image, series
        // image) receive only a long-click listener. A normal tap on them has no handler here, and
        // a long press shows the download description toast.
        view = finder.findRequiredView(source, R.id.download_button_episode_homepage_section, "method 'downloadButtonContentDesctiptionEpisodeHomepage'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionEpisodeHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.download_button_series_homepage_section, "method 'downloadButtonContentDesctiptionSeriesHomepage'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionSeriesHomepage();
            }
        });
        view = finder.findRequiredView(source, R.id.download_button_episode_image_section, "method 'downloadButtonContentDesctiptionEpisodeImage'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionEpisodeImage();
            }
        });
        view = finder.findRequiredView(source, R.id.download_button_series_image_section, "method 'downloadButtonContentDesctiptionSeriesImage'");
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(
                final View p0
            ) {
                return target.downloadButtonContentDesctiptionSeriesImage();
            }
        });
    }

    /**
     * Clears every field that bind assigned, in the same order, so the fragment no longer holds
     * the dialog's views through these fields. The listeners set in bind are not removed and still
     * point at target.
     */
    @Override public void unbind(T target) {
        target.dialogTitleContainer = null;
        target.dialogSubtitle = null;
        target.dialogTitle = null;
        target.closeDialogButton = null;
        target.playerFMSectionTitle = null;
        target.playerFMSectionLink = null;
        target.playerFMSectionButtons = null;
        target.rawEpisodeFileSectionTitle = null;
        target.rawEpisodeFileSectionLink = null;
        target.rawEpisodeFileSectionButtons = null;
        target.episodeHomepageSectionTitle = null;
        target.episodeHomepageSectionLink = null;
        target.episodeHomepageSectionButtons = null;
        target.seriesHomepageSectionTitle = null;
        target.seriesHomepageSectionLink = null;
        target.seriesHomepageSectionButtons = null;
        target.seriesRSSFeedSectionTitle = null;
        target.seriesRSSFeedSectionLink = null;
        target.seriesRSSFeedSectionButtons = null;
        target.episodeImageSectionTitle = null;
        target.episodeImageSectionLink = null;
        target.episodeImageSectionButtons = null;
        target.seriesImageSectionTitle = null;
        target.seriesImageSectionLink = null;
        target.seriesImageSectionButtons = null;
        // The content root and the share-at-time pair are cleared along with the section views.
        // The fieldless buttons need no entry.
        target.dialogContent = null;
        target.mShareEpisode = null;
        target.mShareEpisodeDivider = null;
    }
}
