/*
 * Lets the user choose, create, rename, copy, delete, import and share color themes and edit each
 * color of the active custom theme. Themes come from two lists: custom themes read from and
 * written back to custom_themes.json in app files, and system themes built in code plus an assets
 * themes.json. Every edit follows one path: read the custom theme from Settings, or start a new
 * Theme, change one value, store it back in Settings and save, rewrite the custom themes file on a
 * worker thread, then call loadSettings to repaint the editor rows, the theme strip and the
 * preview pager. ActiveTheme is reset before it is read again, and leaving through home or back
 * restarts MainActivity so the new theme is applied.
 */
package fm.player.ui.themes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.c;

import fm.player.R;
import fm.player.data.api.RestHelperUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.ui.BaseActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.customviews.DotsIndicatorView;
import fm.player.ui.drawable.RainbowDrawable;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.settings.SettingsMainActivity;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.themes.views.TextViewTintAccentColor;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThemeEditorActivity extends BaseActivity {
    private final static String TAG = "ThemeEditorActivity";

    /**
     * Intent extra key read in onCreate; it decides in applyNewTheme which screens are reopened
     * when the editor is left.
     */
    private static final String ARG_STARTED_FROM_MAIN = "ARG_STARTED_FROM_MAIN";

    @Bind(R.id.existing_themes)
    LinearLayout mExistingThemes;

    @Bind(R.id.preview_viewpager)
    ViewPager mViewPagerPreview;

    @Bind(R.id.preview_indicator)
    DotsIndicatorView mPreviewIndicator;

    @Bind(R.id.preview_indicator_background)
    View mPreviewIndicatorBackground;

    @Bind(R.id.editor_container)
    ViewGroup mEditorContainer;

    @Bind(R.id.theme_edit_row)
    View mThemeEditRow;

    @Bind(R.id.theme_name_row)
    View mThemeNameRow;

    @Bind(R.id.theme_name_value)
    TextView mThemeName;

    @Bind(R.id.palette)
    TextView mPalette;

    @Bind(R.id.primary_color_preview)
    View mPrimaryColorPreview;

    @Bind(R.id.accent_color_preview)
    View mAccentColorPreview;

    @Bind(R.id.active_episode_color_preview)
    View mActiveEpisodeColorPreview;

    @Bind(R.id.background_color_preview)
    View mBackgroundColorPreview;

    @Bind(R.id.text_color_preview)
    View mTextColorPreview;

    @Bind(R.id.features)
    TextView mFeatures;

    @Bind(R.id.fullscreen_player_color_preview)
    View mFullscreenPlayerPreview;

    @Bind(R.id.mini_player_color_preview)
    View mMiniPlayerPreview;

    @Bind(R.id.details_color_preview)
    View mDetailsColorPreview;

    @Bind(R.id.details_color_desc)
    TextView mDetailsColorDesc;

    @Bind(R.id.fullscreen_player_color_desc)
    TextView mFullscreenPlayerDesc;

    @Bind(R.id.mini_player_color_desc)
    TextView mMiniPlayerDesc;

    @Bind(R.id.active_episode_color_desc)
    TextView mActiveEpisodeDesc;

    @Bind(R.id.play_button_progress_color_preview)
    View mPlayButtonProgressPreview;

    @Bind(R.id.play_button_progress_color_preview_desc)
    TextView mPlayButtonProgressPreviewDesc;

    @Bind(R.id.play_button_stroke_color_preview)
    View mPlayButtonStrokePreview;

    @Bind(R.id.play_button_stroke_color_preview_desc)
    TextView mPlayButtonStrokePreviewDesc;

    @Bind(R.id.sidemenu_dialogs_color_preview_desc)
    TextView mSidemenuDialogsPreviewDesc;

    @Bind(R.id.sidemenu_dialogs_color_row_preview)
    View mSidemenuDialogsPreview;

    /**
     * Built-in themes in fixed order: the three created in code first, then any from the assets
     * file; deleteTheme relies on index 0 being the default red theme.
     */
    private ArrayList<Theme> mSystemThemes = new ArrayList<>();
    /**
     * Custom themes as read from custom_themes.json; loadThemes may set this to a new list, and
     * updateThemesDial sorts it in place by name.
     */
    private ArrayList<Theme> mCustomThemes = new ArrayList<>();
    /**
     * True once loadThemes has read the custom themes file, or found none. Until then
     * saveCustomThemes leaves the file as it is.
     */
    private boolean mCustomThemesLoaded;

    /**
     * Created when the activity instance is built, on the main thread, so runnables posted to it
     * from worker threads run on the main thread where views may be touched.
     */
    Handler mHandler = new Handler();

    /**
     * Replaced on every updatePreview call, so a reference held elsewhere may point to an adapter
     * no longer attached to the pager.
     */
    private PreviewAdapter mPreviewAdapter;

    /**
     * Stays null until loadPreview's background query finishes; updatePreview passes it on to each
     * new adapter as it is.
     */
    private ArrayList<Episode> mEpisodes;
    /**
     * Set in onDestroy so the async preview load does not touch views of an activity that has
     * gone.
     */
    private boolean mDestroyed;
    /**
     * Kept across adapter swaps so updatePreview can return the pager to the page the user was on.
     */
    private int mPreviewSelectedIndex = 0;
    boolean mStartedFromMain;


    /**
     * Fifteen ARGB color ints offered as presets in the pickers for primary, accent, playing
     * episode, details and player colors.
     */
    private static final int[] PRESETS_COLORS = new int[]{
            -2616286,
            -1499549,
            -6543440,
            -10011977,
            -12627531,
            -14575885,
            -16537100,
            -16728876,
            -16738680,
            -11751600,
            -7617718,
            -43230,
            -8825528,
            -14606047,
            -16777216
    };

    /**
     * The only extra carried is the started-from-main flag; an intent built elsewhere without it
     * reads as false.
     */
    public static Intent newIntent(Context context, boolean startedFromMain) {
        Intent intent = new Intent(context, ThemeEditorActivity.class);
        intent.putExtra(ARG_STARTED_FROM_MAIN, startedFromMain);
        return intent;
    }

    /**
     * Shorter preset list used only by the background color picker.
     */
    private static final int[] PRESETS_BACKGROUND_COLORS = new int[]{
            0xFFFFFFFF,
            0xFF424242,
            Color.BLACK
    };

    /**
     * Presets for the text color picker and both play button pickers.
     */
    private static final int[] PRESETS_TEXT_COLORS = new int[]{
            Color.BLACK,
            Color.WHITE
    };

    /**
     * Order matters: views are bound before loadSettings touches them, and themes are loaded
     * before loadSettings because it ends by building the theme strip from both theme lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_editor_activity);
        ButterKnife.bind(this);

        mStartedFromMain = getIntent().getBooleanExtra(ARG_STARTED_FROM_MAIN, false);

        loadThemes();

        // loadSettings already calls updatePreview, which sets a first adapter on the pager; the
        // adapter created just below then replaces it.
        loadSettings();

        mPreviewAdapter = new PreviewAdapter(this);
        mViewPagerPreview.setAdapter(mPreviewAdapter);

        // Dot count follows the adapter's page count, and tapping a dot moves the pager, so dots
        // and pages stay in step in both directions.
        mPreviewIndicator.setDotsCount(mPreviewAdapter.getCount());
        mPreviewIndicator.selectPosition(0);
        mPreviewIndicator.setSelectionListener(new DotsIndicatorView.DotSelectionListener() {
            @Override
            public void onSelected(int dot) {
                mViewPagerPreview.setCurrentItem(dot);
            }
        });

        // Clearing first ensures only this listener reacts to page changes for this pager.
        mViewPagerPreview.clearOnPageChangeListeners();
        mViewPagerPreview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPreviewIndicator.selectPosition(position);
                // The selected page is remembered so updatePreview can restore it when it swaps in
                // a new adapter after an edit.
                mPreviewSelectedIndex = position;

                // Details screen preview page
                if (position == 1) {
                    // Page 1 shows the details screen, so the toolbar takes the details color
                    // there: the primary color for "primary_secondary", the first color
                    // ActiveTheme derives from an episode's series colors for "series", or the
                    // stored custom color for "custom"; any other option string leaves the toolbar
                    // as it was.
                    String detailsColorOption = ActiveTheme.getDetailsColorOption(getApplicationContext());
                    switch (detailsColorOption) {
                        case "primary_secondary":
                            mActionBarToolbar.setBackgroundColor(ActiveTheme.getPrimaryColor(getApplicationContext()));
                            break;
                        case "series":
                            // Falls back to the primary color when the adapter has no episode to
                            // take series colors from, for example before episodes have loaded.
                            Episode episode = mPreviewAdapter.getEpisodeWithSeriesColor();
                            if (episode != null) {
                                Series series = episode.series;
                                int color = ActiveTheme.getDetailScreenColor(getApplicationContext(), series.color1(), series.color2())[0];
                                mActionBarToolbar.setBackgroundColor(color);
                            } else {
                                mActionBarToolbar.setBackgroundColor(ActiveTheme.getPrimaryColor(getApplicationContext()));
                            }

                            break;
                        case "custom":
                            mActionBarToolbar.setBackgroundColor(ActiveTheme.getDetailsColor(getApplicationContext()));
                            break;
                    }
                } else {
                    // Every page other than the details page shows the plain primary color in the
                    // toolbar.
                    mActionBarToolbar.setBackgroundColor(ActiveTheme.getPrimaryColor(getApplicationContext()));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Episodes arrive later; the preview first renders with a null episode list and is rebuilt
        // once the query finishes.
        loadPreview();


        // Application was opened by opening a file
        importTheme(getIntent());
    }

    /**
     * Chooses the reader by URI scheme: "content" URIs are opened through the ContentResolver,
     * anything else is treated as a file path. Both readers run on a new thread and hand the
     * stream to importThemeStream, which owns and closes it.
     */
    private void importTheme(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        // Theme shared through a content provider
        if(intent.getData().getScheme().equals("content")) {
            // Opening fails with FileNotFoundException when the provider cannot supply the
            // content; the thread then logs and ends without importing.
            final Uri uri = intent.getData();

            final Context context = getApplicationContext();
            if(uri != null) {
                // Reading happens off the main thread; importThemeStream posts its UI work back
                // through mHandler.
                Thread t = new Thread() {
                    public void run() {
                        ContentResolver resolver = context.getContentResolver();
                        InputStream inputStream = null;
                        try {
                            inputStream = resolver.openInputStream(uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }

                        if(inputStream == null) return;

                        importThemeStream(inputStream);
                    }
                };
                t.start();
            }

        } else {
            // The encoded path is used as it stands, so a path containing percent escapes keeps
            // them when the File is built.
            final String path = intent.getData().getEncodedPath();
            if (!TextUtils.isEmpty(path)) {
                final Context context = getApplicationContext();

                Thread t = new Thread() {
                    public void run() {
                        try {
                            // getCanonicalFile resolves "..", "." and symbolic links first, so the
                            // data directory check compares real locations, not the path text as
                            // given.
                            File file = new File(path).getCanonicalFile();
                            // Files that resolve into the app's own data directory are not
                            // imported; the thread returns without reading them.
                            if (isInsideAppDataDir(context, file)) return;

                            InputStream stream = new FileInputStream(file);

                            importThemeStream(stream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t.start();
            }
        }
    }

    /**
     * Compares canonical paths: true when the file is the data directory itself or lies under it.
     * The separator is appended so a sibling such as dataDir + "x" does not match merely because
     * it shares the prefix.
     */
    private static boolean isInsideAppDataDir(Context context, File canonicalFile) throws IOException {
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String path = canonicalFile.getPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    /**
     * Runs on the importing worker thread. The stream is read fully and closed even if closing
     * fails, then parsed; a null result from fromShareableJson means nothing changes. On success
     * the theme is added to the custom list, the file is rewritten, and the theme becomes the
     * active custom theme in Settings and is saved.
     */
    private void importThemeStream(InputStream stream) {
        Theme theme = null;
        String json = RestHelperUtils.readStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            Alog.e(TAG, "failed to close input stream in import theme", e);
            e.printStackTrace();
        }

        theme = Theme.fromShareableJson(json);

        if (theme != null) {
            Alog.v(TAG, "importTheme: success: " + theme.getName());
            mCustomThemes.add(theme);
            saveCustomThemes();
            ActiveTheme.reset();
            Settings.getInstance(getApplicationContext()).display().setCustomTheme(theme);
            Settings.getInstance(getApplicationContext()).save();

            // loadSettings touches views, so it is posted to the main thread through mHandler
            // rather than called from this worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadSettings();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Loads the episodes shown in the preview pages off the main thread; onPostExecute runs on the
     * main thread.
     */
    private void loadPreview() {
        new ParallelAsyncTask<Void, Void, ArrayList<Episode>>() {

            @Override
            protected ArrayList<Episode> doInBackground(Void... params) {
                return QueryHelper.getLatest10SubscribedEpisodes(getApplicationContext());
            }

            @Override
            protected void onPostExecute(ArrayList<Episode> episodes) {
                super.onPostExecute(episodes);

                // Episodes are stored even after destroy, but the preview is only rebuilt while
                // the activity is alive.
                mEpisodes = episodes;
                if (!mDestroyed) {
                    updatePreview();
                }
            }
        }.execute();
    }

    /**
     * Returns false, so BaseActivity does not apply a theme here; this screen colors its own bars
     * and views in loadSettings.
     */
    @Override
    protected boolean isSetTheme() {
        return false;
    }

    /**
     * Custom themes are read only when Features.themes allows it. mCustomThemesLoaded becomes true
     * only when that read finishes without an exception; after a failed read it stays false, so
     * saveCustomThemes does not overwrite the file with a partial list.
     */
    private void loadThemes() {
        if (Features.themes(this)) {
            try {
                if (getCustomThemesFile().exists()) {
                    mCustomThemes = Theme.fromThemesFilesToJson(FileUtils.getStringFromFile(getCustomThemesFile().getPath()));
                }
                // Covers a file that parses to null as well as a list left null by earlier code.
                if (mCustomThemes == null) {
                    mCustomThemes = new ArrayList<>();
                }
                mCustomThemesLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                Alog.e(TAG, "loadThemes custom themes failed", e);
            }
        }

        // The three built-in themes are always added, with or without the feature; extra system
        // themes from assets follow only with it.
        mSystemThemes.add(Theme.newInstanceDefaultRed(this));
        mSystemThemes.add(Theme.newInstanceDark(this));
        mSystemThemes.add(Theme.newInstanceBlack(this));

        if (Features.themes(this)) {
            try {
                // A missing or unparsable assets file is logged and leaves only the three built-in
                // themes.
                ArrayList<Theme> themes = Theme.fromThemesFilesToJson(FileUtils.getStringFromAssetsFile(getApplicationContext(), "themes.json"));
                if (themes != null) {
                    mSystemThemes.addAll(themes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alog.e(TAG, "loadThemes system themes failed", e);
            }
        }

    }

    /**
     * Repaints the whole editor from the current settings and is called after every change.
     * ActiveTheme.reset runs before any ActiveTheme getter below; every edit handler saves
     * Settings first and then calls this method. It ends by rebuilding the preview pager and the
     * theme strip.
     */
    void loadSettings() {
        ActiveTheme.reset();

        int textColor1 = getResources().getColor(R.color.body_text_1);
        int textColor2 = getResources().getColor(R.color.body_text_2);

        // A custom theme shows the editor rows and hides the "edit system theme" row; the rows are
        // enabled only when the themes feature is available.
        if (ActiveTheme.isCustom(this)) {
            mEditorContainer.setVisibility(View.VISIBLE);
            mThemeEditRow.setVisibility(View.GONE);
            UiUtils.setEnabled(Features.themes(this), mEditorContainer);
        } else {
            // A system theme shows the same rows but disabled, with the two text levels moved one
            // step, to body_text_2 and body_text_3, and offers the row that copies it into a new
            // custom theme.
            textColor1 = getResources().getColor(R.color.body_text_2);
            textColor2 = getResources().getColor(R.color.body_text_3);
            UiUtils.setEnabled(false, mEditorContainer);

            mThemeEditRow.setVisibility(View.VISIBLE);
        }

        // Without the themes feature the copy row is hidden in either case.
        if (!Features.themes(this)) {
            mThemeEditRow.setVisibility(View.GONE);
        }

        // Applied after the visibility and enabled changes, to every TextView tagged bodyText1 or
        // bodyText2 inside the editor container.
        setTextColorToTextViews(mEditorContainer, textColor1, textColor2);

        mThemeName.setText(ActiveTheme.getLocalisedName(this));
        mActionBar.setTitle(ActiveTheme.getLocalisedName(this));
        mPrimaryColorPreview.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
        mAccentColorPreview.setBackgroundColor(ActiveTheme.getAccentColor(this));
        mActiveEpisodeColorPreview.setBackgroundColor(ActiveTheme.getPlayingEpisodeColor(this));
        mBackgroundColorPreview.setBackgroundColor(ActiveTheme.getBackgroundColor(this));
        mTextColorPreview.setBackgroundColor(ActiveTheme.getBodyText1Color(this));

        // Series-colored players show a rainbow swatch instead of a single color, with a
        // description matching the chosen mode.
        if (ActiveTheme.isFullscreenPlayerUserSeriesColor(this)) {
            mFullscreenPlayerDesc.setText(R.string.settings_theme_editor_color_use_series);
            mFullscreenPlayerPreview.setBackground(new RainbowDrawable(this));
        } else {
            mFullscreenPlayerPreview.setBackgroundColor(ActiveTheme.getFullscreenPlayerColor(this));
            mFullscreenPlayerDesc.setText(R.string.settings_theme_editor_color_fullscreen_player_desc);
        }
        if (ActiveTheme.isMiniPlayerUseSeriesColor(this)) {
            mMiniPlayerPreview.setBackground(new RainbowDrawable(this));
            mMiniPlayerDesc.setText(R.string.settings_theme_editor_color_use_series);
        } else {
            mMiniPlayerPreview.setBackgroundColor(ActiveTheme.getMiniPlayerColor(this));
            mMiniPlayerDesc.setText(R.string.settings_theme_editor_color_mini_player_desc);
        }

        // An option string not listed here leaves the swatch with the playing-episode color
        // already set above and keeps whatever description it showed before.
        String activeEpisodeOption = ActiveTheme.getActiveEpisodeOption(this);
        switch (activeEpisodeOption) {
            case "secondary":
                mActiveEpisodeColorPreview.setBackgroundColor(ActiveTheme.getAccentColor(this));
                mActiveEpisodeDesc.setText(R.string.settings_theme_editor_color_playing_episode_option_secondary);
                break;
            case "text":
                mActiveEpisodeColorPreview.setBackgroundColor(ActiveTheme.getBodyText1Color(this));
                mActiveEpisodeDesc.setText(R.string.settings_theme_editor_color_active_episode_option_text);
                break;
            case "custom":
                mActiveEpisodeColorPreview.setBackgroundColor(ActiveTheme.getPlayingEpisodeColor(this));
                mActiveEpisodeDesc.setText(R.string.settings_theme_editor_color_playing_episode_desc);
                break;
        }

        // Play button progress and stroke each have two modes: "text", which previews the third
        // body text color, or "custom", which previews the stored color.
        String playButtonProgressOption = ActiveTheme.getPlayButtonProgressOption(this);
        switch (playButtonProgressOption) {
            case "text":
                mPlayButtonProgressPreview.setBackgroundColor(ActiveTheme.getBodyText3Color(this));
                mPlayButtonProgressPreviewDesc.setText(R.string.settings_theme_editor_feature_play_button_progress_option_text);
                break;
            case "custom":
                mPlayButtonProgressPreview.setBackgroundColor(ActiveTheme.getPlayButtonProgressColor(this));
                mPlayButtonProgressPreviewDesc.setText(R.string.settings_theme_editor_feature_play_button_progress_desc);
                break;
        }

        String playButtonStrokeOption = ActiveTheme.getPlayButtonStrokeOption(this);
        switch (playButtonStrokeOption) {
            case "text":
                mPlayButtonStrokePreview.setBackgroundColor(ActiveTheme.getBodyText3Color(this));
                mPlayButtonStrokePreviewDesc.setText(R.string.settings_theme_editor_feature_play_button_progress_option_text);
                break;
            case "custom":
                mPlayButtonStrokePreview.setBackgroundColor(ActiveTheme.getPlayButtonStrokeColor(this));
                mPlayButtonStrokePreviewDesc.setText(R.string.settings_theme_editor_feature_play_button_stroke_desc);
                break;
        }

        // Same three options as the details page branch in onPageSelected, shown here as a swatch
        // and a description.
        String detailsColorOption = ActiveTheme.getDetailsColorOption(this);
        switch (detailsColorOption) {
            case "primary_secondary":
                mDetailsColorPreview.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
                mDetailsColorDesc.setText(R.string.settings_theme_editor_feature_details_option_primary_secondary);
                break;
            case "series":
                mDetailsColorPreview.setBackground(new RainbowDrawable(this));
                mDetailsColorDesc.setText(R.string.settings_theme_editor_color_use_series);
                break;
            case "custom":
                mDetailsColorPreview.setBackgroundColor(ActiveTheme.getDetailsColor(this));
                mDetailsColorDesc.setText(R.string.settings_theme_editor_feature_details_desc);
                break;
        }

        // The first matching check wins; if none matches, the swatch and its text keep their
        // previous values.
        if (ActiveTheme.isSidemenuDialogsLight(this)) {
            mSidemenuDialogsPreview.setBackgroundColor(Color.WHITE);
            mSidemenuDialogsPreviewDesc.setText(R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_light);

        } else if (ActiveTheme.isSidemenuDialogsDark(this)) {
            mSidemenuDialogsPreview.setBackgroundColor(getResources().getColor(R.color.card_inverse));
            mSidemenuDialogsPreviewDesc.setText(R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_dark);

        } else if (ActiveTheme.isSidemenuDialogsBlack(this)) {
            mSidemenuDialogsPreview.setBackgroundColor(Color.BLACK);
            mSidemenuDialogsPreviewDesc.setText(R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_black);
        }

        // The action bar takes the primary color and the status bar the primary dark color of the
        // theme just read.
        setActionBarColor(ActiveTheme.getPrimaryColor(this));
        setStatusBarColor(ActiveTheme.getPrimaryDarkColor(this));

        // The preview container takes the theme's background color so the pages are shown against
        // it.
        View parent = findViewById(R.id.preview_container);
        parent.setBackgroundColor(ActiveTheme.getBackgroundColor(this));

        updatePreview();
        updateThemesDial();
    }

    /**
     * A new adapter is built on every call rather than updating the old one, so each page is
     * recreated with the current theme values. It receives mEpisodes, which may still be null.
     */
    private void updatePreview() {
        mPreviewAdapter = new PreviewAdapter(getBaseContext());
        mPreviewAdapter.setEpisodes(mEpisodes);
        mViewPagerPreview.setAdapter(mPreviewAdapter);

        // false disables the scroll animation, so the pager appears to stay on the same page after
        // the adapter swap.
        mViewPagerPreview.setCurrentItem(mPreviewSelectedIndex, false);
        mPreviewIndicator.setSelectedIndicatorColor(Color.WHITE);
        mPreviewIndicator.setUnselectedIndicatorColor(ColorUtils.adjustAlpha(Color.WHITE, 0.4f));

        // Gradient behind the dots: BOTTOM_TOP starts at the first color, so it runs from black at
        // 0.7 alpha at the bottom to black at 0.2 alpha at the top.
        int startColor = ColorUtils.adjustAlpha(Color.BLACK, 0.7f);
        int endColor = ColorUtils.adjustAlpha(Color.BLACK, 0.2f);

        GradientDrawable indicatorBackgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
        indicatorBackgroundGradient.setCornerRadius(0);

        // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
        // setBackgroundDrawable, which sets the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mPreviewIndicatorBackground.setBackground(indicatorBackgroundGradient);
        } else
            //noinspection deprecation
            mPreviewIndicatorBackground.setBackgroundDrawable(indicatorBackgroundGradient);
    }


    /**
     * Opens a color picker for the accent color, starting from the active accent color with
     * PRESETS_COLORS as presets. A selected color is written into the custom theme from Settings,
     * or into a new Theme when there is none, saved, written to the themes file, and shown again
     * through loadSettings.
     */
    @OnClick(R.id.accent_color_row)
    void editAccentColor() {

        final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
        builder.d = ActiveTheme.getAccentColor(this);
        builder.h = true;
        builder.k = R.string.settings_theme_editor_color_select;
        builder.g = true;
        builder.c = PRESETS_COLORS;
        builder.i = false;
        builder.p = false;
        builder.a = R.string.settings_theme_editor_color_accent;
        builder.m = R.string.settings_theme_editor_color_custom;
        builder.l = R.string.settings_theme_editor_color_presets;

        ColorPickerDialog dialog = builder.a();
        // The anonymous callback is attached to the dialog before show; only onColorSelected
        // changes state, dismissing does nothing.
        dialog.b_3 = new c() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                // With no stored custom theme, a new Theme is created so the change still has
                // somewhere to go.
                if (customTheme == null) customTheme = new Theme();

                customTheme.setAccentColor(color);

                Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                Settings.getInstance(getApplicationContext()).save();

                // Settings are saved before the file rewrite starts, and loadSettings runs right
                // after without waiting for the write thread.
                saveCustomThemes();
                loadSettings();
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        };
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Same flow as editAccentColor for the primary color, which also drives the action bar and the
     * toolbar on most preview pages.
     */
    @OnClick(R.id.primary_color_row)
    void editPrimaryColor() {
        final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
        builder.d = ActiveTheme.getPrimaryColor(this);
        builder.h = true;
        builder.k = R.string.settings_theme_editor_color_select;
        builder.g = true;
        builder.c = PRESETS_COLORS;
        builder.i = false;
        builder.a = R.string.settings_theme_editor_color_main;
        builder.m = R.string.settings_theme_editor_color_custom;
        builder.l = R.string.settings_theme_editor_color_presets;

        ColorPickerDialog dialog = builder.a();
        dialog.b_3 = new c() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                if (customTheme == null) customTheme = new Theme();

                customTheme.setPrimaryColor(color);

                Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                Settings.getInstance(getApplicationContext()).save();

                saveCustomThemes();
                loadSettings();
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        };
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Same flow for the background color, using the three background presets.
     */
    @OnClick(R.id.background_color_row)
    void editBackgroundColor() {
        final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
        builder.d = ActiveTheme.getBackgroundColor(this);
        builder.h = true;
        builder.k = R.string.settings_theme_editor_color_select;
        builder.g = true;
        builder.c = PRESETS_BACKGROUND_COLORS;
        builder.i = false;
        builder.p = false;
        builder.a = R.string.settings_theme_editor_color_background;
        ColorPickerDialog dialog = builder.a();
        dialog.b_3 = new c() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                if (customTheme == null) customTheme = new Theme();

                customTheme.setBackgroundColor(color);

                Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                Settings.getInstance(getApplicationContext()).save();

                saveCustomThemes();
                loadSettings();
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        };
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Offers three modes for the playing episode color: follow the accent color, follow the text
     * color, or pick a custom color. Menu item ids 0, 1 and 2 select these branches in the
     * listener.
     */
    @OnClick(R.id.active_episode_color_row)
    void editStatusButtonsColor() {

        PopupMenu menu = new PopupMenu(this, mActiveEpisodeColorPreview);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_color_playing_episode_option_secondary);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_color_active_episode_option_text);
        menu.getMenu().add(0, 2, 2, R.string.settings_theme_editor_color_select_custom);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Id 0 sets the "secondary" mode, which loadSettings previews with the accent
                // color.
                if (item.getItemId() == 0) {
                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setActiveEpisodeOptionSecondary();

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();


                    return true;
                } else if (item.getItemId() == 1) {

                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setActiveEpisodeOptionText();

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();
                    return true;
                } else {


                    // Any id other than 0 and 1 opens the picker; the mode is switched to custom
                    // only when a color is actually chosen, so dismissing the picker keeps the
                    // previous mode.
                    final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
                    builder.d = ActiveTheme.getPlayingEpisodeColor(getApplicationContext());
                    builder.h = true;
                    builder.k = R.string.settings_theme_editor_color_select;
                    builder.g = true;
                    builder.c = PRESETS_COLORS;
                    builder.i = false;
                    builder.p = false;
                    builder.a = R.string.settings_theme_editor_color_playing_episode_text;
                    builder.m = R.string.settings_theme_editor_color_custom;
                    builder.l = R.string.settings_theme_editor_color_presets;

                    ColorPickerDialog dialog = builder.a();
                    dialog.b_3 = new c() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                            if (customTheme == null) customTheme = new Theme();

                            customTheme.setPlayingEpisodeColor(color);
                            // Both the color and the mode are set, so choosing a color also leaves
                            // the "secondary" or "text" mode.
                            customTheme.setActiveEpisodeOptionCustom();

                            Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                            Settings.getInstance(getApplicationContext()).save();

                            saveCustomThemes();
                            loadSettings();
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    };
                    dialog.show(getFragmentManager(), "color-picker-dialog");

                    return true;
                }
            }
        });
        menu.show();

    }

    /**
     * Two modes for the play button progress color: id 0 follows the text color, any other id
     * opens a picker whose selection stores the color and the "custom" mode together.
     */
    @OnClick(R.id.play_button_progress_color_row)
    void editPlayButtonProgressColor() {
        PopupMenu menu = new PopupMenu(this, mPlayButtonProgressPreview);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_feature_play_button_progress_option_text);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_color_select_custom);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setPlayButtonProgressColorOption("text");

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();


                    return true;
                } else {


                    final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
                    // ColorUtils.removeAlpha is applied to the stored color before it is handed to
                    // the builder.
                    builder.d = ColorUtils.removeAlpha(ActiveTheme.getPlayButtonProgressColor(getApplicationContext()));
                    builder.h = true;
                    builder.k = R.string.settings_theme_editor_color_select;
                    builder.g = true;
                    builder.c = PRESETS_TEXT_COLORS;
                    builder.i = false;
                    builder.p = false;
                    builder.a = R.string.settings_theme_editor_feature_play_button_progress;
                    builder.m = R.string.settings_theme_editor_color_custom;
                    builder.l = R.string.settings_theme_editor_color_presets;

                    ColorPickerDialog dialog = builder.a();
                    dialog.b_3 = new c() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                            if (customTheme == null) customTheme = new Theme();

                            customTheme.setPlayButtonProgressColorOption("custom");
                            customTheme.setPlayButtonProgressColor(color);

                            Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                            Settings.getInstance(getApplicationContext()).save();

                            saveCustomThemes();
                            loadSettings();
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    };
                    dialog.show(getFragmentManager(), "color-picker-dialog");
                }

                // Every item is reported as handled, including the picker branch, whose outcome
                // arrives later through the dialog callback.
                return true;
            }
        });
        menu.show();
    }

    /**
     * Same two-mode menu as editPlayButtonProgressColor, applied to the stroke color and option.
     */
    @OnClick(R.id.play_button_stroke_color_row)
    void editPlayButtonStrokeColor() {
        PopupMenu menu = new PopupMenu(this, mPlayButtonStrokePreview);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_feature_play_button_progress_option_text);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_color_select_custom);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setPlayButtonStrokeColorOption("text");

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();


                    return true;
                } else {


                    final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
                    builder.d = ColorUtils.removeAlpha(ActiveTheme.getPlayButtonStrokeColor(getApplicationContext()));
                    builder.h = true;
                    builder.k = R.string.settings_theme_editor_color_select;
                    builder.g = true;
                    builder.c = PRESETS_TEXT_COLORS;
                    builder.i = false;
                    builder.p = false;
                    builder.a = R.string.settings_theme_editor_feature_play_button_progress;
                    builder.m = R.string.settings_theme_editor_color_custom;
                    builder.l = R.string.settings_theme_editor_color_presets;

                    ColorPickerDialog dialog = builder.a();
                    dialog.b_3 = new c() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                            if (customTheme == null) customTheme = new Theme();

                            customTheme.setPlayButtonStrokeColorOption("custom");
                            customTheme.setPlayButtonStrokeColor(color);

                            Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                            Settings.getInstance(getApplicationContext()).save();

                            saveCustomThemes();
                            loadSettings();
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    };
                    dialog.show(getFragmentManager(), "color-picker-dialog");
                }

                return true;
            }
        });
        menu.show();
    }


    /**
     * Text color picker: the current first body text color, with alpha removed, is handed to the
     * builder, and PRESETS_TEXT_COLORS are offered.
     */
    @OnClick(R.id.text_color_row)
    void editTextColor() {

        int textColor = ColorUtils.removeAlpha(ActiveTheme.getBodyText1Color(this));
        final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
        builder.d = textColor;
        builder.h = true;
        builder.k = R.string.settings_theme_editor_color_select;
        builder.g = true;
        builder.c = PRESETS_TEXT_COLORS;
        builder.i = false;
        builder.p = false;
        builder.a = R.string.settings_theme_editor_color_text;
        ColorPickerDialog dialog = builder.a();
        dialog.b_3 = new c() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                if (customTheme == null) customTheme = new Theme();

                customTheme.setTextColor(color);

                Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                Settings.getInstance(getApplicationContext()).save();

                saveCustomThemes();
                loadSettings();
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        };
        dialog.show(getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Both player rows share selectColorForPlayer; the flag picks the full-screen player here and
     * the mini player below.
     */
    @OnClick(R.id.fullscreen_player_color_row)
    void fullscreenPlayerColor() {
        selectColorForPlayer(false);
    }

    @OnClick(R.id.mini_player_color_row)
    void miniPlayerColor() {
        selectColorForPlayer(true);
    }

    /**
     * Three modes for the details screen color: primary color, series colors, or a custom color
     * chosen in a picker. As elsewhere, the custom mode is stored only together with a chosen
     * color.
     */
    @OnClick(R.id.details_color_row)
    void detailsColor() {
        PopupMenu menu = new PopupMenu(this, mDetailsColorPreview);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_feature_details_option_primary_secondary);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_color_use_series);
        menu.getMenu().add(0, 2, 2, R.string.settings_theme_editor_color_select_custom);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setDetailsColorOption("primary_secondary");

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();


                    return true;
                } else if (item.getItemId() == 1) {

                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    customTheme.setDetailsColorOption("series");

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();
                    return true;
                } else {


                    final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
                    builder.d = ActiveTheme.getDetailsColor(getApplicationContext());
                    builder.h = true;
                    builder.k = R.string.settings_theme_editor_color_select;
                    builder.g = true;
                    builder.c = PRESETS_COLORS;
                    builder.i = false;
                    builder.p = false;
                    builder.a = R.string.settings_theme_editor_color_details_series_color;
                    builder.m = R.string.settings_theme_editor_color_custom;
                    builder.l = R.string.settings_theme_editor_color_presets;

                    ColorPickerDialog dialog = builder.a();
                    dialog.b_3 = new c() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                            if (customTheme == null) customTheme = new Theme();

                            customTheme.setDetailsColorOption("custom");
                            customTheme.setDetailsColor(color);

                            Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                            Settings.getInstance(getApplicationContext()).save();

                            saveCustomThemes();
                            loadSettings();
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    };
                    dialog.show(getFragmentManager(), "color-picker-dialog");

                    return true;
                }
            }
        });
        menu.show();
    }

    /**
     * Sets the side menu and dialogs style to light, dark or black through one shared save path
     * after the switch.
     */
    @OnClick(R.id.sidemenu_dialogs_color_row)
    void sidemenuDialogs() {
        PopupMenu menu = new PopupMenu(this, mSidemenuDialogsPreview);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_light);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_dark);
        menu.getMenu().add(0, 2, 2, R.string.settings_theme_editor_feature_sidemenu_dialogs_color_option_black);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts at "light", so an unexpected item id still stores a valid option.
                String option = "light";
                switch (item.getItemId()) {
                    case 0:
                        option = "light";
                        break;
                    case 1:
                        option = "dark";
                        break;
                    case 2:
                        option = "black";
                        break;

                }


                Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                if (customTheme == null) customTheme = new Theme();

                customTheme.setSidemenuDialogsOption(option);
                Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                Settings.getInstance(getApplicationContext()).save();

                saveCustomThemes();
                loadSettings();


                return true;
            }
        });
        menu.show();
    }

    /**
     * Opens the rename dialog prefilled with the active theme's localized name; the rename itself
     * happens in EditThemeNameDialogFragment.
     */
    @OnClick(R.id.theme_name_row)
    void editThemeName() {
        DialogFragmentUtils.showDialog(EditThemeNameDialogFragment.newInstance(ActiveTheme.getLocalisedName(this)), "EditThemeNameDialogFragment", this);
    }



    /**
     * Copies the active system theme into a new custom theme and makes it active.
     */
    @OnClick(R.id.theme_edit_row)
    void editSystemTheme() {
        createNewTheme(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.theme_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rename, copy and delete are shown only for a custom theme with the themes feature; the edit,
     * share-all and share-as-text items are always hidden here, although onOptionsItemSelected
     * still handles them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.rename).setVisible(ActiveTheme.isCustom(this) && Features.themes(this));

        MenuItem edit = menu.findItem(R.id.edit);
        edit.setVisible(!ActiveTheme.isCustom(this) && Features.themes(this));
        // Edit is always hidden
        edit.setVisible(false);

        menu.findItem(R.id.copy).setVisible(ActiveTheme.isCustom(this) && Features.themes(this));
        menu.findItem(R.id.delete).setVisible(ActiveTheme.isCustom(this) && Features.themes(this));
        menu.findItem(R.id.share_all_custom).setVisible(false);
        menu.findItem(R.id.share_text).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home applies the theme as back does; copy and edit both copy the active theme into a new
     * custom one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                applyNewTheme();
                return true;

            case R.id.share:
                shareTheme(true);
                return true;

            case R.id.share_text:
                shareTheme(false);
                return true;

            case R.id.share_all_custom:
                shareAllCustomThemes();
                return true;

            case R.id.rename:
                editThemeName();
                return true;

            case R.id.copy:
            case R.id.edit:
                createNewTheme(true);
                return true;

            case R.id.delete:
                deleteTheme();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resetting on pause means ActiveTheme is read again from settings when this or another screen
     * next uses it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActiveTheme.reset();
    }

    /**
     * Shares the raw custom themes file as text; if reading fails, content stays null and is
     * passed on as it is.
     */
    void shareAllCustomThemes() {
        String content = null;
        try {
            content = FileUtils.getStringFromFile(getCustomThemesFile().getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShareUtils.shareText(this, "All custom themes", content);
    }

    /**
     * Does nothing when no custom theme is stored. As text, the share body is the shareable JSON;
     * as a file, the JSON is written to the app's external files directory as the theme name plus
     * ".theme.json", and that file is shared.
     */
    void shareTheme(boolean asFile) {
        Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
        if (customTheme != null) {
            String themeShareable = customTheme.toShareableJson();

            if (!asFile) {
                ShareUtils.shareText(this, getResources().getString(R.string.settings_theme_editor_share_title) + "\n" + customTheme.getLocalisedName(this), themeShareable);
            } else {
                File dir = getExternalFilesDir(null);
                File file = new File(dir, customTheme.getName() + ".theme.json");
                // An existing file of the same name is deleted before the write, so the shared
                // file holds only the new content.
                if (file.exists()) {
                    file.delete();
                    file = new File(dir, customTheme.getName() + ".theme.json");
                }
                FileUtils.writeStringToFile(file, themeShareable);

                ShareUtils.shareFile(this, getResources().getString(R.string.settings_theme_editor_share_title), getResources().getString(R.string.settings_theme_editor_share_title) + "\n" + customTheme.getLocalisedName(this), file);
            }
        }
    }

    /**
     * super.onBackPressed runs first and finishes the activity, then applyNewTheme starts the
     * screens that show the new theme.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyNewTheme();
    }

    /**
     * Restarts MainActivity with a fade. When the editor was opened from elsewhere than the main
     * screen, the settings and display settings screens are started on top, in that order, so the
     * user returns to where the editor was opened.
     */
    private void applyNewTheme() {
        ActiveTheme.reset();
        if (mStartedFromMain) {
            startActivity(MainActivity.newInstanceRestart(this));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            startActivity(MainActivity.newInstanceRestart(this));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            startActivity(new Intent(this, SettingsMainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            startActivity(new Intent(this, DisplaySettingsActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * One menu for both players; miniPlayer picks the anchor view, the picker title, the starting
     * color and which pair of theme fields is written.
     */
    private void selectColorForPlayer(final boolean miniPlayer) {
        View view;
        if (miniPlayer) {
            view = mMiniPlayerPreview;
        } else {
            view = mFullscreenPlayerPreview;
        }

        PopupMenu menu = new PopupMenu(this, view);

        menu.getMenu().add(0, 0, 0, R.string.settings_theme_editor_color_use_series);
        menu.getMenu().add(0, 1, 1, R.string.settings_theme_editor_color_select_custom);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                    if (customTheme == null) customTheme = new Theme();

                    if (miniPlayer) {
                        // Choosing series colors also stores white as the player color alongside
                        // the flag set to true.
                        customTheme.setMiniPlayerColor(Color.WHITE);
                        customTheme.setMiniPlayerUseSeriesColor(true);
                    } else {
                        customTheme.setFullscreenPlayerColor(Color.WHITE);
                        customTheme.setFullscreenPlayerUseSeriesColor(true);
                    }

                    Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                    Settings.getInstance(getApplicationContext()).save();

                    saveCustomThemes();
                    loadSettings();


                    return true;
                } else {


                    final ColorPickerDialog.a_2 builder = ColorPickerDialog.a();
                    if (miniPlayer) {
                        builder.d = ActiveTheme.getMiniPlayerColor(getApplicationContext());
                    } else {
                        builder.d = ActiveTheme.getFullscreenPlayerColor(getApplicationContext());
                    }
                    builder.h = true;
                    builder.k = R.string.settings_theme_editor_color_select;
                    builder.g = true;
                    builder.c = PRESETS_COLORS;
                    builder.i = false;
                    builder.p = false;

                    if (miniPlayer) {
                        builder.a = R.string.settings_theme_editor_color_mini_player;
                    } else {
                        builder.a = R.string.settings_theme_editor_color_fullscreen_player;
                    }

                    builder.m = R.string.settings_theme_editor_color_custom;
                    builder.l = R.string.settings_theme_editor_color_presets;

                    ColorPickerDialog dialog = builder.a();
                    dialog.b_3 = new c() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            Theme customTheme = Settings.getInstance(getApplicationContext()).display().getCustomTheme();
                            if (customTheme == null) customTheme = new Theme();

                            if (miniPlayer) {
                                // A picked color clears the series flag, so the two modes never
                                // stay set together for one player.
                                customTheme.setMiniPlayerColor(color);
                                customTheme.setMiniPlayerUseSeriesColor(false);
                            } else {
                                customTheme.setFullscreenPlayerColor(color);
                                customTheme.setFullscreenPlayerUseSeriesColor(false);
                            }

                            Settings.getInstance(getApplicationContext()).display().setCustomTheme(customTheme);
                            Settings.getInstance(getApplicationContext()).save();

                            saveCustomThemes();
                            loadSettings();
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    };
                    dialog.show(getFragmentManager(), "color-picker-dialog");
                }

                return true;
            }
        });
        menu.show();
    }

    /**
     * Custom themes file in the app's internal files directory; loadThemes reads it and
     * saveCustomThemes rewrites it.
     */
    private File getCustomThemesFile() {
        return new File(getFilesDir(), "custom_themes.json");
    }

    /**
     * Writes all custom themes as one JSON array on a new thread, deleting the old file and
     * writing the new content. Each call starts its own thread and reads mCustomThemes when it
     * runs, not when it is called.
     */
    private void saveCustomThemes() {
        // Skipped until loadThemes has read the file successfully; the field comment explains why.
        if (!mCustomThemesLoaded) return;
        Thread t = new Thread() {
            public void run() {
                // The array is built by hand: for themes A and B the content is "[" + A + ",\n" +
                // B + "\n]", and an empty or null list gives "[\n]".
                String content = "[";
                if (mCustomThemes != null) {
                    for (int i = 0; i < mCustomThemes.size(); i++) {
                        Theme theme = mCustomThemes.get(i);

                        String json = theme.toShareableJson(true);
                        content = content + json;
                        if (i < mCustomThemes.size() - 1) {
                            content = content + ",\n";
                        }
                    }
                }
                content = content + "\n]";
                getCustomThemesFile().delete();
                FileUtils.writeStringToFile(getCustomThemesFile(), content);
            }
        };
        t.start();

    }

    /**
     * Rebuilds the horizontal theme strip from scratch: custom themes sorted by name, then, with
     * the themes feature, a "new theme" item and a divider, then the system themes in their load
     * order. Each item is marked when it equals the active theme.
     */
    private void updateThemesDial() {
        mExistingThemes.removeAllViews();

        if (mCustomThemes != null) {

            // Sorts the shared list in place by name with compareTo, so the order is
            // case-sensitive, and a theme with a null name fails the comparison.
            Collections.sort(mCustomThemes, new Comparator<Theme>() {
                @Override
                public int compare(Theme lhs, Theme rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            for (final Theme theme : mCustomThemes) {
                View view = getThemeItemView(theme);

                updateActiveTheme(view, theme);
                mExistingThemes.addView(view);
            }
        }

        // New theme item and separator
        if (Features.themes(this)) {
            mExistingThemes.addView(getNewThemeItem());


            View separatorView = new View(this);
            separatorView.setBackgroundColor(UiUtils.attributeToColor(this, R.attr.themedDividerColor));

            // Divider 1dp wide and 50dp tall; with margin = 4dp the margins are 4dp left, 8dp top,
            // 4dp right and 4dp bottom.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 1), UiUtils.dpToPx(this, 50));
            int margin = UiUtils.dpToPx(this, 4);
            layoutParams.setMargins(margin, margin * 2, margin, margin);
            separatorView.setLayoutParams(layoutParams);
            mExistingThemes.addView(separatorView);
        }

        if (mSystemThemes != null) {


            for (final Theme theme : mSystemThemes) {
                View view = getThemeItemView(theme);

                updateActiveTheme(view, theme);
                mExistingThemes.addView(view);
            }
        }
    }

    /**
     * Compares each listed theme with ActiveTheme.instance using equals; on a match the check mark
     * is drawn in the first body text color, the active theme is reset and the matching list entry
     * is set as the custom theme in Settings, without calling save. Otherwise the image is
     * cleared, so an item never keeps a stale mark.
     */
    private void updateActiveTheme(View view, Theme theme) {
        ImageView checkMark = (ImageView) view.findViewById(R.id.theme_card_color);

        Theme activeTheme = ActiveTheme.instance(this);
        Alog.v(TAG, "updateActiveTheme: active: " + activeTheme.getName() + " id: " + activeTheme.getId());
        // Is active
        if (activeTheme.equals(theme)) {
            Alog.v(TAG, "updateActiveTheme: set tick: " + theme.getName());
            checkMark.setImageDrawable(ImageUtils.getColoredDrawable(this, R.drawable.ic_done_white_24dp, ActiveTheme.getBodyText1Color(this)));
            ActiveTheme.reset();
            Settings.getInstance(getApplicationContext()).display().setCustomTheme(theme);
        } else {
            Alog.v(TAG, "updateActiveTheme: set null: " + theme.getName());

            checkMark.setImageDrawable(null);
        }
    }


    /**
     * Item that starts a brand new theme; it is colored from the current attributes rather than
     * from any theme in the lists.
     */
    private View getNewThemeItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_theme_item, null);
        TextView name = ((TextView) view.findViewById(R.id.theme_name));
        View primaryColor = view.findViewById(R.id.theme_primary_color);
        View backgroundColor = view.findViewById(R.id.theme_background_color);
        ImageView cardColor = ((ImageView) view.findViewById(R.id.theme_card_color));


        name.setText(R.string.settings_theme_new);
        name.setAllCaps(true);
        name.setTextColor(getResources().getColor(R.color.body_text_1));
        // The primary swatch uses a darker version of the themed background so it stands apart
        // from the background swatch beside it.
        primaryColor.setBackgroundColor(ColorUtils.darker(UiUtils.attributeToColor(this, R.attr.themedBackgroundColor)));
        backgroundColor.setBackgroundColor(UiUtils.attributeToColor(this, R.attr.themedBackgroundColor));
        cardColor.setBackgroundColor(UiUtils.attributeToColor(this, R.attr.themedBackgroundColor));

        cardColor.setImageDrawable(ImageUtils.getColoredVectorDrawable(this, R.drawable.ic_add_white_36dp_vector, getResources().getColor(R.color.body_text_1)));
        cardColor.setScaleType(ImageView.ScaleType.FIT_XY);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset first so createNewTheme starts from fresh ActiveTheme values, then a
                // default red theme named as the custom theme is created and activated.
                ActiveTheme.reset();
                createNewTheme(false);
            }
        });
        return view;
    }

    /**
     * Builds one strip item showing the theme's primary and background colors, with its name in
     * body_text_3 blended half-and-half with the theme background. A tap activates the theme; a
     * long press only shows its name in a toast.
     */
    private View getThemeItemView(final Theme theme) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_theme_item, null);
        TextView name = ((TextView) view.findViewById(R.id.theme_name));
        View primaryColor = view.findViewById(R.id.theme_primary_color);
        View backgroundColor = view.findViewById(R.id.theme_background_color);
        View cardColor = view.findViewById(R.id.theme_card_color);

        primaryColor.setBackgroundColor(theme.getPrimaryColor());
        backgroundColor.setBackgroundColor(theme.getBackgroundColor());
        cardColor.setBackgroundColor(theme.getBackgroundColor());

        name.setText(theme.getLocalisedName(this));
        int nameTextColor = ColorUtils.blendColors(getResources().getColor(R.color.body_text_3), theme.getBackgroundColor(), 0.5f);
        name.setTextColor(nameTextColor);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids "1" to "3" are stored as their own number, so "2" gives setTheme(2); any
                // other id, such as the digit string createNewTheme assigns, gives setTheme(7).
                String themeId = theme.id();
                if ("1".equals(themeId) || "2".equals(themeId) || "3".equals(themeId)) {
                    Settings.getInstance(getApplicationContext()).display().setTheme(NumberUtils.parseInt(themeId));
                } else {
                    // Any other theme is stored as a custom theme
                    Settings.getInstance(getApplicationContext()).display().setTheme(7);
                }
                // The theme is also stored as the custom theme for every id, so the editor rows
                // can read its values from one place.
                ActiveTheme.reset();
                Settings.getInstance(getApplicationContext()).display().setCustomTheme(theme);
                Settings.getInstance(getApplicationContext()).save();
                saveCustomThemes();
                loadSettings();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getBaseContext(), theme.getLocalisedName(getBaseContext()), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return view;
    }

    /**
     * fromActive copies the active theme through a round trip to shareable JSON and back;
     * otherwise a default red theme is created and given the custom theme name. Either way the
     * copy is typed "custom", given a new id and added to the list, and becomes the active custom
     * theme.
     */
    private void createNewTheme(boolean fromActive) {
        Theme theme = null;
        if (fromActive) {
            theme = Theme.fromShareableJson(ActiveTheme.instance(this).toShareableJson());
        } else {
            theme = Theme.newInstanceDefaultRed(this);
            theme.setName(getString(R.string.settings_theme_name_custom));

        }
        theme.setType("custom");
        // The id is the current time in milliseconds as a string, which keeps it apart from the
        // ids "1" to "3" handled as built-in themes on tap.
        theme.setId(String.valueOf(System.currentTimeMillis()));

        mCustomThemes.add(theme);
        saveCustomThemes();
        Settings.getInstance(getApplicationContext()).display().setCustomTheme(theme);
        Settings.getInstance(getApplicationContext()).save();

        loadSettings();
    }

    /**
     * Removes the active theme from the custom list by equals, rewrites the file, and falls back
     * to the first system theme, the default red one added first in loadThemes.
     */
    private void deleteTheme() {
        Theme theme = ActiveTheme.instance(this);
        int index = mCustomThemes.indexOf(theme);
        mCustomThemes.remove(index);
        saveCustomThemes();

        Settings.getInstance(getApplicationContext()).display().setCustomTheme(mSystemThemes.get(0));
        Settings.getInstance(getApplicationContext()).save();

        loadSettings();
    }

    /**
     * Walks the view tree under viewGroup depth first, from the last child to the first, and
     * colors only TextViews tagged "bodyText1" (color1) or "bodyText2" (color2). Untagged or
     * differently tagged TextViews and any TextViewTintAccentColor keep their colors.
     */
    public void setTextColorToTextViews(ViewGroup viewGroup, int color1, int color2) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);

            // Nested groups are handled by recursion before moving to the next sibling, so every
            // depth is covered.
            if (child instanceof ViewGroup) {
                setTextColorToTextViews((ViewGroup) child, color1, color2);

            } else if (child != null) {
                if (child instanceof TextView && !(child instanceof TextViewTintAccentColor)) {

                    Object tag = child.getTag();
                    // The tag is compared through toString, so any tag object whose text equals
                    // "bodyText1" or "bodyText2" matches.
                    if (tag != null && tag.toString().equals("bodyText1")) {
                        ((TextView) child).setTextColor(color1);
                    } else if (tag != null && tag.toString().equals("bodyText2")) {
                        ((TextView) child).setTextColor(color2);
                    }
                }
            }
        }
    }
}
