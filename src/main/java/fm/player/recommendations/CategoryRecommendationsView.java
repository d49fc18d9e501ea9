package fm.player.recommendations;

public abstract class CategoryRecommendationsView extends android.widget.LinearLayout {
}
