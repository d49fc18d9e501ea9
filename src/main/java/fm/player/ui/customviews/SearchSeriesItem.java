/*
 * Renders one podcast series as a row for either search results or onboarding, and turns taps on
 * it into subscribe, unsubscribe or open actions. The constructor picks one of two layouts and
 * binds its views. bind then fills the title, description, stats, icon and subscribe state from a
 * Series, and it must run before any click, because every handler reads mSeries or mSeriesId.
 * mExecuteSubsribe decides whether the handlers reach the database and SeriesUtils or only update
 * the row's local state and the optional listener. setSelectedChannels has to be called before
 * bind to affect the onboarding tag.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.common.LocaleHelper;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.Tag;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.onboarding.ChannelOnboard;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.CenteredImageSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.SeriesUtils.SubscribeSeriesListener;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.DateTimeUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.StringUtils;
import fm.player.utils.Typefaces;

import java.text.BreakIterator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SearchSeriesItem extends FrameLayout {

	/**
	 * Collapsed height of the description; openSeriesWithDescription toggles between this value
	 * and unlimited lines.
	 */
	private static final int DESCRIPTION_LINES = 3;

	String  mSeriesId;
	String  mSeriesTitle;
	Uri     mChannelUri;
	String  mChannelTitle;
	String  mAnalyticsActionSource;
	Series  mSeries;
	/**
	 * Supplied by the caller on each bind; when logged in, a series whose id is in this list is
	 * shown as subscribed even if series.isSubscribed is false, and the list must be non-null
	 * then.
	 */
	ArrayList<String> mSubscribedSeriesIds;
	boolean mIsOnboarding;
	/**
	 * When false, subscribe and unsubscribe only change the button, mSeries and the listener, and
	 * a tap on the item toggles the description instead of opening the series.
	 */
	boolean mExecuteSubsribe = true;
	SubscribeSeriesListener mSubscribeListener;

	@Bind(R.id.title) TextView mTitle;
	@Bind(R.id.series_feed) TextView mSeriesFeed;
	@Bind(R.id.subscribers_count) TextView mSubscribers;
	@Bind(R.id.time_ago) TextView mTimeAgo;
	@Bind(R.id.average_duration_and_release_interval) TextView mAverageDurationAndReleaseInterval;
	@Bind(R.id.subscribe_unsubscribe) SubscribeButton mSubscribeUnsubscribe;
	@Bind(R.id.icon_series) ImageViewTextPlaceholder mIcon;
	@Bind(R.id.item) View mItem;
	@Bind(R.id.series_description) TextView mSeriesDescription;
	@Bind(R.id.subscribe_unsubscribe_checkbox) CheckBox mSubscribeUnsibscribeCheckBox;
	@Bind(R.id.subscribe_unsubscribe_checkbox_container) View mSubscribeUnsibscribeCheckBoxContainer;
	@Bind(R.id.tag) TextView mTag;

	/**
	 * A sentence containing any of these strings never ends the summary, so the next sentence is
	 * always appended after it.
	 */
	private static final String[] ABBREVIATIONS = new String[] {
			"Dr.", "Prof.", "Mr.", "Mrs.","Ms.", "Jr.", "Ph.D.", "Ing.", "St.", "U.S.A." };

	/**
	 * Starts empty, so in onboarding no tag matches and the default tag text is shown until
	 * setSelectedChannels supplies channels.
	 */
	private ArrayList<ChannelOnboard> mSelectedChannels;

	public SearchSeriesItem(Context context, String channelTitle, String analyticsActionSource, Uri channelUri) {
		this(context, channelTitle, analyticsActionSource, channelUri, false);
	}

	public SearchSeriesItem(Context context, String channelTile, String analyticsActionSource, Uri channelUri, boolean onboarding){
		super(context);
		mIsOnboarding = onboarding;
		mChannelTitle = channelTile;
		mChannelUri = channelUri;
		mAnalyticsActionSource = analyticsActionSource;
		mSelectedChannels = new ArrayList<>();

		LayoutInflater inflater = LayoutInflater.from(context);
		// Onboarding and search use different layouts, so each optional view may be null depending
		// on this choice.
		int viewLayoutId = mIsOnboarding ? R.layout.onboarding_series_item_experiment : R.layout.search_series_item;
		View root = inflater.inflate(viewLayoutId, this);
		ButterKnife.bind(this, root);

		UiUtils.attributeToColor(context, R.attr.themedEpisodeItemSubTitleColor);

		// Outside onboarding, when the theme setting equals 7, the card background, text and
		// button colors come from ActiveTheme instead of the layout.
		if(!mIsOnboarding && Settings.getInstance(getContext()).display().getTheme() == 7){
			root.setBackgroundColor(ActiveTheme.getCardColor(getContext()));

			mTitle.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
			mSubscribers.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
			mTimeAgo.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
			// The average-duration view is bound as optional, hence the null check.
			if (mAverageDurationAndReleaseInterval != null)
				mAverageDurationAndReleaseInterval.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
			mSeriesFeed.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
			mSeriesDescription.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
			mSubscribeUnsubscribe.setButtonColorsValue(ActiveTheme.getCardColor(getContext()), ActiveTheme.getBodyText2Color(getContext()));
			mSubscribeUnsubscribe.setCircleRingColor(ActiveTheme.getBodyText2Color(getContext()));
		}
	}

	// Collects whole sentences until at least 50 characters are reached, skipping breaks after abbreviations
	private String experimentGetFirstDescriptionSentence(String description) {
		StringBuilder builder = new StringBuilder();
		BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.getDefault());
		iterator.setText(description);
		int start = iterator.first();
		int end = iterator.next();
		String sentence = null;
		while(end != BreakIterator.DONE) {
			sentence = description.substring(start,end);
			builder.append(sentence);
			// Example: for "Hi. We talk about gardening every week with guests." the first
			// sentence "Hi. " has 4 characters, so the loop appends the next one; the total then
			// passes 50 and the loop stops.
			if(builder.length() < 50 || hasAbbreviation(sentence)) {
				start = end;
				end = iterator.next();
			} else {
				break;
			}
		}
		// An empty description gives no sentence, so null is returned; if the text runs out before
		// 50 characters, the builder holds the whole description.
		return sentence == null ? null : builder.toString();
	}

	private static boolean hasAbbreviation(String str) {
		if(str != null && !str.isEmpty()) {
			for(String abbrev : ABBREVIATIONS) {
				if(str.contains(abbrev))
					return true;
			}
		}
		return false;
	}

	public void bind(Series series, Settings settings, ArrayList<String> subscribedSeriesIds) {
		// Resets the collapsed state, because an earlier tap may have changed the line limit.
		mSeriesDescription.setMaxLines(DESCRIPTION_LINES);
		mSeries = series;
		mSubscribedSeriesIds = subscribedSeriesIds;
		mSeriesId = series.id;
		mSeriesTitle = series.title;

		mTitle.setText(series.title);
		// Hidden first, and shown again only when there is a description or the series is
		// archived.
		mSeriesDescription.setVisibility(GONE);

		if(mIsOnboarding) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTitle.setTypeface(Typefaces.get(getContext(),"fonts/Roboto-Regular.ttf"));
			if(mTag != null) {
				mTag.setVisibility(View.VISIBLE);
				String tag = null;
				ArrayList<Tag> tags = series.tags;
				if (tags != null) {
					// Takes the first tag in series order that matches any selected channel; break
					// outer leaves both loops at once.
					outer:
					for (Tag t : tags) {
						for (ChannelOnboard ch : mSelectedChannels) {
							if (t.matchesFeaturedChannel(ch)) {
								tag = t.title;
								break outer;
							}
						}
					}
				}
				if (tag == null)
					tag = getResources().getString(R.string.onboarding_series_tag_default);
				mTag.setText(tag);
			}
			if(!TextUtils.isEmpty(series.description)) {
				// Clickability is turned off after binding, so taps on the description in
				// onboarding don't reach openSeriesWithDescription.
				mSeriesDescription.setFocusable(false);
				mSeriesDescription.setClickable(false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mSeriesDescription.setBackground(null);
				} else {
					//noinspection deprecation
					mSeriesDescription.setBackgroundDrawable(null);
				}

				String lang = LocaleHelper.getLanguage();
				// Only English gets the shortened sentence summary, with up to 10 lines; other
				// languages show the full text under the 3-line limit set above.
				if(lang.equals("en")) {
					mSeriesDescription.setMaxLines(10);
					String firstSentence = experimentGetFirstDescriptionSentence(series.description);
					mSeriesDescription.setText(firstSentence);
				} else {
					mSeriesDescription.setText(series.description);
				}
				mSeriesDescription.setVisibility(VISIBLE);
			}
		} else {
			int subscribersCount = series.numberOfSubscriptions();
			// Example: 7 shows the fixed "1 to 10" string, 250 shows the plural with "250", and
			// 12345 is formatted by NumberFormat in the default locale, such as "12,345" in
			// English; 0 or less hides the view.
			if (subscribersCount > 0 && subscribersCount <= 10) {
				mSubscribers.setVisibility(View.VISIBLE);
				mSubscribers.setText(R.string.series_subscribers_count_1_to_10);
			} else if (subscribersCount > 10) {
				mSubscribers.setVisibility(View.VISIBLE);
				String subscribersCountStr = (subscribersCount >= 10000)
						? NumberFormat.getInstance().format(subscribersCount)
						: String.valueOf(subscribersCount);
				mSubscribers.setText(Phrase.from(getResources().getQuantityText(R.plurals.series_subscribers_count, subscribersCount))
						.put("count", subscribersCountStr)
						.format());
			} else {
				mSubscribers.setVisibility(View.GONE);
			}

			mSeriesFeed.setVisibility(series.hasDuplicate && !mIsOnboarding ? VISIBLE : GONE);
			mSeriesFeed.setText(series.url);

			// Both stats lines are cleared when stats are missing, so no text from an earlier bind
			// remains.
			if(series.stats != null) {
				mTimeAgo.setText(DateTimeUtils.getTimeAgoShort(getContext(), series.stats.latestPublishedAt));
				mAverageDurationAndReleaseInterval.setText(DateTimeUtils.getSeriesDurationAndReleaseInterval(getContext(), series.stats.averageDuration, series.stats.averageInterval));
			} else {
				mAverageDurationAndReleaseInterval.setText(null);
				mTimeAgo.setText(null);
			}

			if(!TextUtils.isEmpty(series.description)) {
				mSeriesDescription.setVisibility(VISIBLE);
				mSeriesDescription.setText(series.description);
			}

	        // Archived series replace any description text with a warning icon and message, plus a
	        // second line naming the replacement series when there is one.
	        if(series.isArchived()){
				mSeriesDescription.setVisibility(VISIBLE);

	            Drawable coloredDrawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_warning_white, ActiveTheme.getBodyText2Color(getContext()));

	            Bitmap b = ImageUtils.drawableToBitmap(coloredDrawable);
	            // The icon is scaled to a square of 19 dp.
	            final int size = UiUtils.dpToPx(getContext(), 19);
	            b = Bitmap.createScaledBitmap(b, size, size, false);

	            String description = "[token-icon]warningicon[token-icon] " + getResources().getString(R.string.series_detail_archived);
	            if(series.archived.replacement != null) {
	                description += "\n" + Phrase.from(this, R.string.series_detail_archived_replaced).put("series_title", series.archived.replacement.title).format();
	            }

	            CenteredImageSpan imageSpan = new CenteredImageSpan(getContext(), b, -3);
	            StyleSpan bold = new StyleSpan(Typeface.BOLD);
	            UnderlineSpan underline = new UnderlineSpan();

	            // Each span group is paired by position with the token array: the image span goes
	            // with "[token-icon]", and bold plus underline go with "[token-title]".
	            CharSequence sequence = StringUtils.setMultiSpansBetweenTokens(description,
	                    new String[]{"[token-icon]", "[token-title]"}, new CharacterStyle[][] {
	                            {imageSpan}, {bold, underline} });

	            mSeriesDescription.setText(sequence);
	        }
		}

		// The placeholder text and colors are set before the image load, so the icon shows the
		// title until the image arrives.
		mIcon.setPlaceholderText(mSeriesTitle, series.color1(), series.color2());
		ImageFetcher.getInstance(getContext()).loadImage(series.id, series.imageURL(),
				series.imageUrlBase(), series.imageUrlSuffix(), mIcon);

		// When logged out, the row always shows as unsubscribed, whatever the series flags say.
		if(settings.isLoggedIn()) {
			if (series.isSubscribed || mSubscribedSeriesIds.contains(series.id)) {
				mSubscribeUnsubscribe.setSubscribed(true);
				if (mSubscribeUnsibscribeCheckBox != null) {
					mSubscribeUnsibscribeCheckBox.setChecked(true);
					mSubscribeUnsibscribeCheckBox.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribed));
					mSubscribeUnsibscribeCheckBoxContainer.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribed));
				}
			} else {
				mSubscribeUnsubscribe.setSubscribed(false);
				if (mSubscribeUnsibscribeCheckBox != null) {
					mSubscribeUnsibscribeCheckBox.setChecked(false);
					mSubscribeUnsibscribeCheckBox.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribe));
					mSubscribeUnsibscribeCheckBoxContainer.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribe));
				}
			}
		} else {
			mSubscribeUnsubscribe.setSubscribed(false);
			if (mSubscribeUnsibscribeCheckBox != null) {
				mSubscribeUnsibscribeCheckBox.setChecked(false);
				mSubscribeUnsibscribeCheckBox.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribe));
				mSubscribeUnsibscribeCheckBoxContainer.setContentDescription(mSeriesTitle + " " + getResources().getString(R.string.search_series_item_subscribe));
			}
		}
	}

    /**
     * Returns the inner item view, not this FrameLayout.
     */
    public View getView() {
		return mItem;
	}

	@OnLongClick(R.id.subscribe_unsubscribe)
	boolean subscribeLongAction() {
		// The last flag is true when the series is currently unsubscribed. This reads mSeries, so
		// bind must have run first.
		EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(mSeriesId, mSeriesTitle, !mSeries.isSubscribed, null));
		return true;
	}

	@OnClick(R.id.subscribe_unsubscribe)
	void subscribeUnsubscribe(){
		// The button decides by its own displayed state. The checkbox container below decides the
		// same way.
		if(mSubscribeUnsubscribe.isSubscribed()) {
			unsubscribe();
		} else {
			subscribe();
		}
	}

	@OnClick(R.id.subscribe_unsubscribe_checkbox_container)
	void subscribeUnsubscribeCheckbox(){
		if(mSubscribeUnsubscribe.isSubscribed()) {
			unsubscribe();
		} else {
			subscribe();
		}
	}

	@OnClick(R.id.item)
	void openSeries(){
		// The series is inserted and posted sticky before SeriesUtils.openSeries is called.
		if(mExecuteSubsribe) {
			SeriesUtils.insertSeriesIntoDb(getContext(), mSeries);
			EventBus.getDefault().postSticky(mSeries);  //create global trigger that series was inserted into DB or was updated

			SeriesUtils.openSeries(getContext(), mSeriesId, mChannelUri, mIcon, mChannelTitle);
		} else {
			openSeriesWithDescription();
		}
	}

	@OnClick(R.id.series_description)
	void openSeriesWithDescription() {
		// An archived series with a replacement opens the replacement's detail screen instead of
		// toggling the description, and the replacement is posted sticky first.
		if(mSeries.isArchived() && mSeries.archived.replacement != null) {
			Series replacedBy = mSeries.archived.replacement;
			EventBus.getDefault().postSticky(replacedBy);
			getContext().startActivity(SeriesDetailActivity.createIntent(getContext(), replacedBy.id, null, replacedBy.title));
			return;
		}

		// Example: 3 lines expands to Integer.MAX_VALUE, and MAX_VALUE collapses back to 3; the
		// onboarding value of 10 is also above 3, so the first tap collapses it.
		int nLines = TextViewCompat.getMaxLines(mSeriesDescription);
		if(nLines > DESCRIPTION_LINES) {
			mSeriesDescription.setMaxLines(DESCRIPTION_LINES);
		} else {
			mSeriesDescription.setMaxLines(Integer.MAX_VALUE);
		}
	}

	private void subscribe() {
        // Local state is set right away, before the listener runs and before the subscribe request
        // in execute mode.
        if(mSeries != null) mSeries.isSubscribed = true;

		if (mSubscribeListener != null)
			mSubscribeListener.onSubscribe(mSeriesId, true);
        mSubscribeUnsubscribe.setSubscribed(true);
		if (mExecuteSubsribe) {
			SeriesUtils.insertSeriesIntoDb(getContext(), mSeries);
			SeriesUtils.subscribe(getContext(), mSeriesId, mSeriesTitle, mAnalyticsActionSource);
		}
    }

    /**
     * The listener hears false at once, but in execute mode the button and mSeries change only
     * when SeriesUtils calls back with the resulting state.
     */
    private void unsubscribe() {
		if (mSubscribeListener != null)
			mSubscribeListener.onSubscribe(mSeriesId, false);
		if (mExecuteSubsribe) {
			SeriesUtils.unsubscribe(getContext(), mSeriesId, mSeriesTitle, mAnalyticsActionSource, new SubscribeSeriesListener() {
				@Override
				public void onSubscribe(String seriesId, boolean subscribed) {
					mSubscribeUnsubscribe.setSubscribed(subscribed);
					if (mSeries != null) mSeries.isSubscribed = subscribed;
				}

				@Override
				public void onSubscribeStarted() {

				}

				@Override
				public void onSubscribeFinished() {

				}
			}, mSeries.subscribedChannelsCount);
		} else {
			mSubscribeUnsubscribe.setSubscribed(false);
			if (mSeries != null) mSeries.isSubscribed = false;
		}
    }

	public void setExecuteSubsribe(boolean executeSubsribe) {
		mExecuteSubsribe = executeSubsribe;
	}

	/**
	 * Takes effect on the next bind, which is when the onboarding tag is chosen.
	 */
	public void setSelectedChannels(ArrayList<ChannelOnboard> selectedChannels) {
		mSelectedChannels = selectedChannels;
	}

	/**
	 * Notified before the database or SeriesUtils work, and for every toggle whether or not
	 * mExecuteSubsribe is set.
	 */
	public void setSubscribeListener(SubscribeSeriesListener listener) {
		mSubscribeListener = listener;
	}
}
