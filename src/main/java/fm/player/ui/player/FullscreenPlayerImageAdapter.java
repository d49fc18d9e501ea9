/*
 * Builds the fullscreen player's swipeable pages, one per EpisodeHelper in the list passed in,
 * each showing titles, a series or episode image, and a video surface that can replace the image.
 * instantiateItem takes a view from the recycle stack or inflates one, and getViewpagerView binds
 * it to an episode and registers its ViewHolder with EventBus. destroyItem detaches the view,
 * unregisters that holder and pushes the view back for reuse, so each bind is paired with one
 * unregister. While bound, a holder switches between image and video on ShowVideo and
 * VideoSizeChangedEvent events. addVideo shares one SurfaceTexture between the page's TextureView
 * and PlaybackService when the page's episode is the one playing.
 */
package fm.player.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.player.flow.ViewPagerOnItemClickListener;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Stack;

public class FullscreenPlayerImageAdapter extends PagerAdapter {

    private static final String TAG = FullscreenPlayerImageAdapter.class.getSimpleName();
    private static final String TAG_VIDEO = "FullscreenPlayerImageAdapter-addvideo";
    private Context mContext;
    private ArrayList<EpisodeHelper> mEpisodeHelpers;
    /**
     * Detached page views waiting for reuse, taken last-in first-out. Each keeps its ViewHolder
     * under the R.id.fullscreen_page_id tag, so a recycled view skips findViewById and the margin
     * setup.
     */
    private Stack<View> mRecycledViewsList = new Stack<>();

    /**
     * Loaded once and set as the background of every page's image, so all pages share the same
     * Drawable instance.
     */
    private Drawable mImageShadow;

    private ViewPagerOnItemClickListener mOnClickListener;

    public FullscreenPlayerImageAdapter(Context context, ArrayList<EpisodeHelper> episodeHelpers) {
        mContext = context;
        mEpisodeHelpers = episodeHelpers;
        mImageShadow = context.getResources().getDrawable(R.drawable.series_image_shadow_03);
        Alog.v(TAG_VIDEO, "FullscreenPlayerImageAdapter: create");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Alog.v(TAG + "addvideo", "instantiateItem: position: " + position);
        View view = inflateOrRecycleView();
        EpisodeHelper episodeHelper = mEpisodeHelpers.get(position);
        // Binding registers the holder with EventBus, so the returned view must later reach
        // destroyItem to be unregistered.
        view = getViewpagerView(view, episodeHelper, position);
        container.addView(view);
        // The view itself is the page key, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public int getCount() {
        return mEpisodeHelpers.size();
    }

    public EpisodeHelper getEpisode(int position) {
        return mEpisodeHelpers.get(position);
    }

    public int indexOfEpisode(EpisodeHelper episodeHelper) {
        // Uses EpisodeHelper.equals and returns -1 when the episode is not in the list.
        return mEpisodeHelpers.indexOf(episodeHelper);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        if (view == o) {
            return true;
        }

        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Alog.v(TAG + "addvideo", "destroyItem: position: " + position);
        View view = (View) object;
        // The view is removed before it is stacked, because adding a view that still has a parent
        // throws IllegalStateException when it is reused.
        container.removeView((View) object);


        // The holder lives under the keyed tag, not the plain tag, which getViewpagerView
        // overwrites with the position string.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.fullscreen_page_id);
        // Off-screen holders stop receiving video events here. Their fields and TextureView
        // listener stay in place until the next bind overwrites them.
        EventBus.getDefault().unregister(holder);
        mRecycledViewsList.push(view);
    }

    private View inflateOrRecycleView() {
        if (mRecycledViewsList.isEmpty()) {
            Alog.v(TAG, "inflateOrRecycleView: inflate");
            // Inflated with no parent; container.addView in instantiateItem attaches it later.
            View recycledView = LayoutInflater.from(mContext).inflate(R.layout.view_fullscreen_player_page, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) recycledView.findViewById(R.id.series_image);
            viewHolder.episodeTitle = (TextView) recycledView.findViewById(R.id.episode_title);
            viewHolder.seriesTitle = (TextView) recycledView.findViewById(R.id.series_title);
            viewHolder.titleContainer = recycledView.findViewById(R.id.title_container);
            viewHolder.videoPlayerView = (VideoPlayerView) recycledView.findViewById(R.id.video_player);
            recycledView.setTag(R.id.fullscreen_page_id, viewHolder);

            // Set image top margin
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
            // The margin is set only on first inflation and kept by recycled views. For example,
            // at density 2.0 with a 48px status bar, 48dp gives 96 + 48 = 144px.
            imageLayoutParams.topMargin = UiUtils.dpToPx(mContext, 48) + UiUtils.getStatusBarHeight(mContext);
            viewHolder.image.setLayoutParams(imageLayoutParams);
            return recycledView;
        } else {
            Alog.v(TAG, "inflateOrRecycleView: recycle");
            View recycledView = mRecycledViewsList.pop();
            return recycledView;
        }

    }

    private View getViewpagerView(final View view, EpisodeHelper episodeHelper, final int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.fullscreen_page_id);

        Alog.v(TAG_VIDEO + " positon: " + position, "getViewpagerView: EventBus.register ");

        // The holder's public onEvent methods are EventBus subscriptions from this point until
        // destroyItem.
        EventBus.getDefault().register(viewHolder);

        viewHolder.position = position;
        viewHolder.episodeId = episodeHelper.getEpisodeId();
        // A recycled view may still be in video mode, so each bind starts showing the image;
        // ShowVideo or size events switch it back.
        viewHolder.isVideo = false;
        if (viewHolder.videoPlayerView != null) {
            viewHolder.videoPlayerView.setVisibility(View.GONE);
        }
        viewHolder.image.setVisibility(View.VISIBLE);

        viewHolder.seriesTitle.setText(episodeHelper.getSeriesTitle());
        viewHolder.episodeTitle.setText(episodeHelper.getEpisodeTitle());
        loadImage(viewHolder.image, episodeHelper);

        // Listeners are recreated on every bind to capture the new position. mOnClickListener is
        // read at click time, so a listener set after pages exist still applies.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnClickListener.onItemClicked(v, position);
            }
        });

        viewHolder.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onTitleClicked(v, position);
            }
        });

        // Runs after episodeId is assigned, because addVideo compares it with the episode
        // PlaybackService is playing.
        viewHolder.addVideo("getViewpagerView");

        // View.setTag(Object) and the keyed tag are separate slots, so this string does not
        // replace the holder.
        view.setTag(createTag(position));
        return view;
    }

    public static String createTag(int position) {
        // Position 3 gives "position3".
        return "position" + position;
    }

    public int getColor(int position) {
        EpisodeHelper episodeHelper = mEpisodeHelpers.get(position);
        return ColorUtils.getColor(mContext, episodeHelper.getColor1(), episodeHelper.getColor2());
    }

    private void loadImage(final ImageView imageView, final EpisodeHelper episodeHelper) {
        String seriesId = episodeHelper.getSeriesId();
        String seriesImageUrl = episodeHelper.getSeriesImageUrl();
        String seriesImageBase = episodeHelper.getSeriesImageUrlBase();
        String imageSuffix = episodeHelper.getSeriesImageSuffix();
        String episodeImageUrl = episodeHelper.getEpisodeImageUrl();

        ImageFetcher.ImageFetcherLoadListener listener = new ImageFetcher.ImageFetcherLoadListener() {
            @Override
            public void imageLoaded(Bitmap bitmap, String episodeId) {
                if (imageView == null) {
                    return;
                }

                // Only the shadow background is applied on success.
                setImageViewShadowBg(imageView);
            }

            @Override
            public void imageNotFound(String episodeId) {
                if (imageView == null) {
                    return;
                }

                // Fallback page: a solid color with the equalizer icon. A result of -1 from
                // ColorUtils falls back to the theme's primary color.
                int color = ColorUtils.getColor(mContext, episodeHelper.getColor1(), episodeHelper.getColor2());
                Drawable[] drawables = new Drawable[2];
                if (color == -1) {
                    drawables[0] = new ColorDrawable(ActiveTheme.getPrimaryColor(mContext));
                } else {
                    drawables[0] = new ColorDrawable(color);
                }
                drawables[1] = mContext.getResources().getDrawable(R.drawable.ic_equalizer_white);

                // LayerDrawable draws index 0 first, so the icon sits on top of the color.
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                imageView.setImageDrawable(layerDrawable);
                setImageViewShadowBg(imageView);
            }
        };

        // An episode-specific image is preferred. A null or empty URL (TextUtils.isEmpty covers
        // both) falls back to the series' big image.
        if (!TextUtils.isEmpty(episodeImageUrl)) {
            ImageFetcher.getInstance(mContext).loadImageEpisode(seriesId, seriesImageUrl, seriesImageBase, imageSuffix, imageView, listener, null, episodeImageUrl, true);
        } else {
            ImageFetcher.getInstance(mContext).loadBigImage(seriesId, seriesImageUrl, seriesImageBase, imageSuffix, imageView, listener);
        }
    }

    public void setOnClickListener(ViewPagerOnItemClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setImageViewShadowBg(ImageView imageView) {
        // setBackground exists from API 16; older devices use setBackgroundDrawable. @TargetApi
        // keeps lint quiet about the guarded call.
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.setBackground(mImageShadow);
        } else {
            imageView.setBackgroundDrawable(mImageShadow);
        }
    }

    /**
     * Per-page state and EventBus subscriber. position and episodeId are rewritten on each bind,
     * and the listeners below read them when they run, so they always use the latest binding.
     */
    public static class ViewHolder {

        public ImageView image;
        public TextView episodeTitle;
        public TextView seriesTitle;
        public View titleContainer;
        public VideoPlayerView videoPlayerView;
        public String episodeId;
        /**
         * Set by showVideo to match whether the video view is visible.
         */
        public boolean isVideo;

        public int position;

        /**
         * Links this page's TextureView to PlaybackService's SurfaceTexture only when this page's
         * episode is the one playing. It is called on bind and after every showVideo change.
         */
        private void addVideo(String source) {
            Alog.v(TAG_VIDEO + " positon: " + position, "addVideo: called from: " + source + " context: " + episodeTitle.getContext().getClass());

            final VideoPlayerView videoView = videoPlayerView;
            // Layouts without the video_player view skip all surface handling.
            if (videoView == null) {
                return;
            }

            final TextureView textureView = videoView.getTextureView();

            boolean hasInstance = PlaybackService.hasInstance();

            boolean sameEpisode = false;
            SurfaceTexture playbackSurfaceTexture = null;
            SurfaceTexture viewSurfaceTexture = textureView.getSurfaceTexture();

            // Without a PlaybackService instance, sameEpisode stays false and only the listener
            // below is installed.
            if (hasInstance) {
                sameEpisode = episodeId.equals(PlaybackService.getInstance().getEpisodeId());
                playbackSurfaceTexture = PlaybackService.getInstance().getSurfaceTexture();
            }

            Alog.v(TAG_VIDEO + " positon: " + position, "hasInstance: " + hasInstance);
            Alog.v(TAG_VIDEO + " positon: " + position, "sameEpisode: " + sameEpisode + " episodeId: " + episodeId);
            Alog.v(TAG_VIDEO + " positon: " + position, "playbackSurfaceTexture == null: " + (playbackSurfaceTexture == null));
            Alog.v(TAG_VIDEO + " positon: " + position, "viewSurfaceTexture == null: " + (viewSurfaceTexture == null));
            Alog.v(TAG_VIDEO + " positon: " + position, "playbackSurfaceTexture == viewSurfaceTexture: " + (viewSurfaceTexture == playbackSurfaceTexture));
            Alog.v(TAG_VIDEO + " positon: " + position, "is surfaceTextureAvailable: " + videoView.surfaceTextureAvailable);
            Alog.v(TAG_VIDEO + " positon: " + position, "textureView isAvailable(): " + textureView.isAvailable());
            Alog.v(TAG_VIDEO + " positon: " + position, "videoView isVisible: " + (videoView.getVisibility() == View.VISIBLE));

            if (hasInstance && sameEpisode) {
                // The service already holds a surface and the view has none, so the view adopts
                // the service's texture and counts as available without waiting for a callback.
                if (playbackSurfaceTexture != null && viewSurfaceTexture == null) {
                    Alog.v(TAG_VIDEO + " positon: " + position, "textureView setSurfaceTextureView");
                    textureView.setSurfaceTexture(playbackSurfaceTexture);
                    Alog.v(TAG_VIDEO + " positon: " + position, "textureView setSurfaceTextureView.getSurfaceTexture == playbackSurfaceTexture: " + (playbackSurfaceTexture == textureView.getSurfaceTexture()));
                    Alog.v(TAG_VIDEO + " positon: " + position, "addVideo: 1 surfaceTextureAvailable = true");
                    videoView.surfaceTextureAvailable = true;
                } else {
                    // Once the view's own surface is available, it is given to a service that has
                    // none. If the two textures differ, the view is switched to the service's
                    // texture.
                    if (videoView.surfaceTextureAvailable) {
                        if (playbackSurfaceTexture == null) {
                            PlaybackService.getInstance().setSurfaceTexture(viewSurfaceTexture);
                            Alog.v(TAG_VIDEO + " positon: " + position, "surfaceTextureAvailable playbackservice.setSurfaceTexture");
                        } else if (viewSurfaceTexture != playbackSurfaceTexture) {
                            textureView.setSurfaceTexture(playbackSurfaceTexture);
                            Alog.v(TAG_VIDEO + " positon: " + position, "surfaceTextureAvailable textureView.setSurfaceTexture");
                        }
                    } else {
                        // wait for callback
                        Alog.v(TAG_VIDEO + " positon: " + position, "textureView surfaceTextureAvailable false, wait for callback");
                    }
                }
            }

            // Each call replaces the previous listener, so only one is ever attached to a
            // TextureView.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureAvailable");

                    // A newly created surface is handed to the service only for the playing
                    // episode, and only when the service holds no surface or a different one.
                    if (PlaybackService.hasInstance() && episodeId.equals(PlaybackService.getInstance().getEpisodeId()) && (PlaybackService.getInstance().getSurfaceTexture() == null || PlaybackService.getInstance().getSurfaceTexture() != surface)) {
                        PlaybackService.getInstance().setSurfaceTexture(surface);
                        Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureAvailable setSurfaceTexture");
                    }

                    Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureAvailable: 2 surfaceTextureAvailable = true");
                    videoView.surfaceTextureAvailable = true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureSizeChanged");
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureDestroyed: surfaceTextureAvailable = false");
                    videoView.surfaceTextureAvailable = false;

                    // Returning false keeps a texture the service is still using alive so it can
                    // be reattached later. Any other texture returns true and is released by the
                    // TextureView.
                    if (PlaybackService.hasInstance() && episodeId.equals(PlaybackService.getInstance().getEpisodeId()) && PlaybackService.getInstance().getSurfaceTexture() == surface) {
                        Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureDestroyed return false");
                        // onSurfaceTextureDestroyed returns false to indicate that
                        // the SurfaceTexture's resources are managed by your
                        // application.
                        return false;
                    } else {
                        Alog.v(TAG_VIDEO + " positon: " + position, "onSurfaceTextureDestroyed return true");
                        // onSurfaceTextureDestroyed returns true to indicate that
                        // the SurfaceTexture's resources should be released.
                        return true;
                    }
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }

        /**
         * Visibility rules: showing video hides the image (GONE). Hiding video with a video
         * present leaves the image INVISIBLE so it keeps its space. Otherwise the image is
         * VISIBLE.
         */
        private void showVideo(boolean shouldShowVideo, boolean videoExists) {
            Alog.v(TAG_VIDEO + " positon: " + position, "showVideo: " + shouldShowVideo + " videoexists: " + videoExists + " videoPlayerView.setVisibility " + (shouldShowVideo ? "VISIBLE" : "GONE"));

            videoPlayerView.setVisibility(shouldShowVideo ? View.VISIBLE : View.GONE);

            if (shouldShowVideo) {
                image.setVisibility(View.GONE);
            } else {
                if (videoExists) {
                    image.setVisibility(View.INVISIBLE);
                } else {
                    image.setVisibility(View.VISIBLE);
                }

            }

            isVideo = shouldShowVideo;

            // Visibility changes can create or drop the TextureView's surface, so the surface link
            // is re-evaluated.
            addVideo("Events.ShowVideo");
        }

        public void onEvent(Events.ShowVideo event) {
            Alog.v(TAG_VIDEO + " positon: " + position, "onEvent: ShowVideo: " + event.show + " event.episodeId: " + event.episodeId + " episodeId: " + episodeId);

            if (event.show) {
                 // Only the page of the episode named in the event shows video. Every other page
                 // hides both video and image.
                 if (episodeId.equals(event.episodeId)) {
                     // same as before, show video view
                     Alog.v(TAG_VIDEO + " positon: " + position, "onEvent: ShowVideo, show true, same episode ");

                     showVideo(true, true);
                } else {
                     // Different episode, hide video view and thumbs
                     Alog.v(TAG_VIDEO + " positon: " + position, "onEvent: ShowVideo, show true, hide thumbs, episodeId: " + episodeId + " event.episodeId: " + event.episodeId);
                     Alog.v(TAG_VIDEO + " positon: " + position, "onEvent: videoPlayerView.setVisibility GONE");
                     videoPlayerView.setVisibility(View.GONE);
                     image.setVisibility(View.GONE);
                 }
            } else {
                // Show thumbs and Hide video view
                Alog.v(TAG_VIDEO + " positon: " + position, "onEvent: ShowVideo, show false ");

                // show false restores the image on every registered page, whatever the event's
                // episodeId.
                showVideo(false, false);

            }

        }

        public void onEvent(Events.VideoSizeChangedEvent event) {
            Alog.v(TAG_VIDEO + " positon: " + position, "onvideosizechanged - is video:" + event.isVideoType
                            + " h: " + event.height + " w: " + event.width + " episodeId: " + episodeId + " event.episodeId: " + event.episodeId);

            // A null episodeId in the event applies to every page; otherwise only the matching
            // page counts.
            boolean sizeNotChanged = event.episodeId == null || event.episodeId.equals(episodeId);
            // A matching event with height 720 and width 1280 shows video and sets its aspect.
            // Height 0 falls to showVideo(false, isVideoType), which leaves the image INVISIBLE
            // for video types and VISIBLE otherwise.
            if (sizeNotChanged && videoPlayerView != null && event.height > 0 && event.width > 0) {
                // True video, show videoView
                showVideo(true, true);

                // Arguments go in height, width order, the reverse of the log line above.
                videoPlayerView.setVideoAspectRation(event.height, event.width);
            } else {
                showVideo(false, event.isVideoType);
            }
        }
    }
}
