package fm.player.ui.customviews;

public abstract class TextViewRobotoMedium extends android.widget.TextView {
}
