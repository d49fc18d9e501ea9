package fm.player.ui.adapters;

public abstract class CustomFragmentStatePagerAdapter extends android.support.v4.view.PagerAdapter {
}
