package fm.player.ui.customviews;

public abstract class SubscribeButton extends android.view.View {
}
