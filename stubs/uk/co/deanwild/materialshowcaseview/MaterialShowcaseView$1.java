/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a
 * registry): the delayed step that makes a showcase appear, under the name that its caller uses.
 */
package uk.co.deanwild.materialshowcaseview;

public class MaterialShowcaseView$1 implements Runnable {

    private final MaterialShowcaseView mView;

    public MaterialShowcaseView$1(MaterialShowcaseView view) {
        mView = view;
    }

    @Override
    public void run() {
        mView.setVisibility(android.view.View.VISIBLE);
    }
}
