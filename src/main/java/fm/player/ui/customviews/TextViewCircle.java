package fm.player.ui.customviews;

public abstract class TextViewCircle extends android.widget.TextView {
}
