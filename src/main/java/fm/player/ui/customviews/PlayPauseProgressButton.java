package fm.player.ui.customviews;

public abstract class PlayPauseProgressButton extends android.view.View {
}
