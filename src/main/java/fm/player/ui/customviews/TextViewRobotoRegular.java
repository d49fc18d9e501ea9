package fm.player.ui.customviews;

public abstract class TextViewRobotoRegular extends android.widget.TextView {
}
