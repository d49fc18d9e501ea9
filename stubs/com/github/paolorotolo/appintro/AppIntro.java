/*
 * A small working replacement for AppIntro (the library is not served by a registry): an activity
 * that pages through the slides added with addSlide in a support ViewPager, with skip, next and
 * done buttons and a page indicator. A subclass may give its own layout through getLayoutId; the
 * first ViewPager in it then shows the slides.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity implements View.OnClickListener {

    protected ViewPager pager;
    protected View skipButton;
    protected View nextButton;
    protected View doneButton;

    private final List<Fragment> mSlides = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    /** The page indicator. */
    protected IndicatorController mController;
    private View mSeparator;
    private int mSelectedIndicatorColor = Color.WHITE;
    private boolean mSkipShown = true;
    private boolean mProgressButtonEnabled = true;

    /** The layout of the screen; 0 is the built-in one. */
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            setContentView(buildLayout());
        } else {
            setContentView(layoutId);
            // A custom layout gets no skip, next or done buttons and no indicator, because only a
            // ViewPager is searched for; AppIntro finds those controls by their view ids.
            pager = findPager(getWindow().getDecorView());
        }
        if (pager.getId() == View.NO_ID) {
            pager.setId(View.generateViewId());
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        };
        pager.setAdapter(mAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppIntro.this.onPageSelected(position);
            }
        });
    }

    private View buildLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new LockableViewPager(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mSeparator = new View(this);
        mSeparator.setBackgroundColor(Color.WHITE);
        root.addView(mSeparator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = button("Skip");
        bar.addView(skipButton);
        TextView indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mController = new IndicatorController(indicator);
        nextButton = button("Next");
        bar.addView(nextButton);
        doneButton = button("Done");
        bar.addView(doneButton);
        root.addView(bar);
        return root;
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateControls(pager == null ? 0 : pager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        int position = pager.getCurrentItem();
        Fragment current = position < mSlides.size() ? mSlides.get(position) : null;
        if (view == skipButton) {
            onSkipPressed(current);
        } else if (view == nextButton) {
            pager.setCurrentItem(position + 1);
        } else if (view == doneButton) {
            onDonePressed(current);
        }
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    protected void onPageSelected(int position) {
        updateControls(position);
    }

    private void updateControls(int position) {
        boolean last = position >= mSlides.size() - 1;
        if (mController != null) {
            mController.b(position);
        }
        if (nextButton != null) {
            nextButton.setVisibility(mProgressButtonEnabled && !last ? View.VISIBLE : View.GONE);
            doneButton.setVisibility(mProgressButtonEnabled && last ? View.VISIBLE : View.GONE);
        }
        if (skipButton != null) {
            skipButton.setVisibility(mSkipShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showSkipButton(boolean show) {
        mSkipShown = show;
        updateControls(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setProgressButtonEnabled(boolean enabled) {
        mProgressButtonEnabled = enabled;
        updateControls(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setSeparatorColor(int color) {
        if (mSeparator != null) {
            mSeparator.setBackgroundColor(color);
        }
    }

    /**
     * unselectedColor is ignored and selectedColor only tints the text indicator, unlike AppIntro,
     * which colours both the selected and the unselected indicator dots.
     */
    public void setIndicatorColor(int selectedColor, int unselectedColor) {
        mSelectedIndicatorColor = selectedColor;
        updateControls(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setColorSkipButton(int color) {
        if (skipButton instanceof TextView) {
            ((TextView) skipButton).setTextColor(color);
        }
    }

    /** Stops or allows paging by swiping. */
    public void setSwipeLock(boolean lock) {
        // Only the built-in layout's pager can be locked; a ViewPager from a custom layout keeps
        // swiping, unlike AppIntro's own lockable pager.
        if (pager instanceof LockableViewPager) {
            ((LockableViewPager) pager).mLocked = lock;
        }
    }

    /** Shows which slide is on screen. */
    public final class IndicatorController {
        private final TextView mView;

        IndicatorController(TextView view) {
            mView = view;
        }

        /** Marks the slide at position as the current one. */
        public void b(int position) {
            // The indicator is text, for example "3 / 5" for position 2 of five slides, where
            // AppIntro draws dots.
            mView.setText(mSlides.isEmpty() ? "" : (position + 1) + " / " + mSlides.size());
            mView.setTextColor(mSelectedIndicatorColor);
        }
    }

    static final class LockableViewPager extends ViewPager {
        boolean mLocked;

        LockableViewPager(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return !mLocked && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return !mLocked && super.onTouchEvent(event);
        }
    }
}
