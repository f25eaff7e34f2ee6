/*
 * A ViewPager that ignores all touch input. Returning false from both touch methods means it
 * neither takes gestures away from its children nor handles swipes itself, so pages change only
 * from code, such as setCurrentItem.
 */
package lanrofen.pro.avdl.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected NonSwipeableViewPager() {
        super(null);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
