/*
 * Slides a BottomNavigationView out of sight when nested content scrolls down and back into place
 * when it scrolls up, acting as a CoordinatorLayout behaviour. onStartNestedScroll accepts only
 * purely vertical nested scrolls. onNestedPreScroll then chooses hide or show from the sign of dy
 * and consumes nothing.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BottomNavigationBehaviour extends CoordinatorLayout.Behavior<BottomNavigationView> {

    /**
     * Package-private no-argument constructor, used when the behaviour is attached from code
     * rather than from XML.
     */
    BottomNavigationBehaviour() {
    }

    public BottomNavigationBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child,
                                   View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        if (dy < 0) {
            showBottomNavigationView(child);
        } else if (dy > 0)
            hideBottomNavigationView(child);

    }

    private void hideBottomNavigationView(BottomNavigationView view) {
        // Translating by the view's own height moves it just below its laid-out position; the
        // animation starts from wherever the view currently sits.
        view.animate().translationY(view.getHeight());
    }

    private void showBottomNavigationView(BottomNavigationView view) {
        view.animate().translationY(0);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int nestedScrollAxes) {
        // Exact equality also rejects a scroll that reports both axes at once.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }


}
