/*
 * Shows the About section of settings. onCreate inflates the layout, binds views through the
 * generated binder, then calls afterViews to fill in the review prompt, the about text and the
 * version line. Each @OnClick method is the target of one of the binder's listeners. Each one
 * opens another screen, a dialog, the share flow or an external page.
 */
package fm.player.ui.settings.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.c;

import fm.player.R;
import fm.player.premium.BillingActivity;
import fm.player.ui.WebActivity;
import fm.player.ui.fragments.dialog.LegalAndPrivacyDialogFragment;
import fm.player.ui.settings.SettingsBaseActivity;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.ShareUtils;
import fm.player.utils.StringUtils;
import fm.player.utils.VersionUtils;

import java.util.Calendar;

public class AboutSettingsActivity extends SettingsBaseActivity {

    private static final String TAG = AboutSettingsActivity.class.getSimpleName();

    @Bind(R.id.about_content)
    TextView mAbout;

    @Bind(R.id.review)
    TextView mReview;

    @Bind(R.id.about_version)
    TextView mVersion;

    @Bind(R.id.gold_plan)
    TextView mGoldPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_about);
        // Binding must come before afterViews, because afterViews dereferences the bound TextViews
        // and would hit null fields otherwise.
        ButterKnife.bind(this);

        afterViews();
    }

    @Override
    protected void loadSettings() {

    }

    protected void afterViews() {
        mReview.setText(
                StringUtils.setSpanBetweenTokens(
                        getString(R.string.settings_review),
                        "[token-red]",
                        new ForegroundColorSpan(getResources().getColor(R.color.default_red)),
                        new StyleSpan(Typeface.BOLD))
        );

        // The year is read from the device calendar and put into the current_year key before the
        // text is parsed as HTML, so it follows the device clock.
        mAbout.setText(Html.fromHtml(Phrase.from(this, R.string.settings_about_content).
                put("current_year", Calendar.getInstance().get(Calendar.YEAR)).format().toString()));

        // LinkMovementMethod makes the links produced by Html.fromHtml respond to taps; without it
        // they would only render.
        mAbout.setMovementMethod(LinkMovementMethod.getInstance());

        // The app's version name fills the version_number key, and getLocale's result is appended
        // after the formatted text.
        mVersion.setText(Phrase.from(this, R.string.settings_about_version)
                .put("version_number", DeviceAndNetworkUtils.getVersionName(this))
                .format() + getLocale());

        c.a(this);
        // The gold plan row is hidden on every create, after the binder has already given it a
        // click handler.
        mGoldPlan.setVisibility(View.GONE);
    }

    private String getLocale() {
        return "";
    }

    @OnClick(R.id.gold_plan)
    void goldPlan() {
        // Passes a fixed string naming this screen along to BillingActivity.newIntent.
        startActivity(BillingActivity.newIntent(this, "Settings -> About screen"));
    }

    @OnClick(R.id.legal_and_privacy)
    void legalAndPrivacy() {
        LegalAndPrivacyDialogFragment newFragment = new LegalAndPrivacyDialogFragment();
        // The tag passed to show lets the support fragment manager find this dialog later.
        newFragment.show(getSupportFragmentManager(), "LegalAndPrivacyDialogFragment");
    }

    @OnClick(R.id.report_problem)
    void reportProblem() {
        startActivity(ReportProblemActivity.newIntent(this));
    }

    @OnClick(R.id.share_app)
    void shareApp() {
        ShareUtils.shareApp(this);
    }

    @OnClick(R.id.help_faq)
    void help() {
        FaqHelpActivity.start(this);
    }

    @OnClick(R.id.beta_access)
    void betaAccess() {
        String url = "https://plus.google.com/communities/114791434547041094229";
        // If no installed app can handle the view intent, the exception is logged and the tap has
        // no visible effect.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Alog.e(TAG, "No activity found which can open beta community", e);
        }
    }

    @OnClick(R.id.version_history)
    void versionHistory() {
        // The changelog URL from VersionUtils opens in the in-app WebActivity under the version
        // history title.
        String title = getResources().getString(R.string.settings_about_version_history);
        String url = VersionUtils.getChanelogFileUrl();
        WebActivity.startWeb(this, url, title);
    }

    @OnClick(R.id.review)
    void openReview() {
        // The market: URI opens the store app directly. When no activity handles it, the catch
        // falls back to the store's https page for the same package id, which a browser can open.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fm.player"));
            startActivity(i);
        } catch (ActivityNotFoundException noPlayStore) {
            Alog.v("AskRate", "No Play Store installed on device");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=fm.player")));
        }
    }

}
