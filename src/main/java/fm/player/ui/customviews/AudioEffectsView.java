package fm.player.ui.customviews;

public abstract class AudioEffectsView extends android.widget.LinearLayout {
}
