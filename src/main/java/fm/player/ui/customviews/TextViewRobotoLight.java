package fm.player.ui.customviews;

public abstract class TextViewRobotoLight extends android.widget.TextView {
}
