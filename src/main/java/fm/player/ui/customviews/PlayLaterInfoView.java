package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;
import fm.player.utils.PrefUtils;

public class PlayLaterInfoView extends FrameLayout {

    private static final String TAG = PlayLaterInfoView.class.getSimpleName();

    public PlayLaterInfoView(Context context) {
        super(context);
        init();
    }

    public PlayLaterInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PlayLaterInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.play_later_info_card, this);
        // The source is this view itself, because the card layout was inflated directly into it.
        ButterKnife.bind(this, this);//It's all about (View, this) / (Activity, this)
    }

    /**
     * Hides the card and records the close in preferences so it can stay closed. It then passes a
     * PlayLaterInfoClosed event to EventBus.getDefault().post.
     */
    @OnClick(R.id.got_it)
    void gotIt(){
        setVisibility(GONE);
        PrefUtils.setPlayLaterInfoClosed(getContext());
        EventBus.getDefault().post(new Events.PlayLaterInfoClosed());
    }
}
