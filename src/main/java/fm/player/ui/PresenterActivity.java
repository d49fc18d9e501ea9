/*
 * Ties a presenter to the activity: onCreate lets the framework set up first, then obtains the
 * presenter and attaches it.
 */
package fm.player.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fm.player.ui.presenters.ActivityPresenter;

/**
 * An activity that owns a presenter. The presenter comes from createPresenter (which may hand
 * back the one retained across a configuration change) and is attached to the activity in
 * onCreate. It is kept across configuration changes as the non-configuration instance.
 */
public abstract class PresenterActivity<T extends ActivityPresenter> extends AppCompatActivity {

    private T mPresenter;

    protected abstract T createPresenter();

    public T getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so createPresenter can already read
        // getLastCustomNonConfigurationInstance to reuse a retained presenter.
        mPresenter = createPresenter();
        // A subclass may return null; then nothing is attached and getPresenter stays null.
        if (mPresenter != null) {
            mPresenter.onCreate(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This object is what getLastCustomNonConfigurationInstance returns in the recreated
        // activity; a null presenter retains nothing.
        return mPresenter;
    }
}
