/*
 * A LinearLayout whose own drawing is scaled about its centre by one factor for both axes, set
 * through setScaleBoth.
 */
package lanrofen.pro.avdl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemeLinearLayout extends LinearLayout {
    private float scaleFactor;

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The pivot is the centre, computed with integer halves: a 101 by 50 view scales about
        // (50, 25), and a factor of 0.5 draws the content at half size around that point.
        canvas.scale(scaleFactor, scaleFactor, width / 2, height / 2);
        super.onDraw(canvas);
    }

    public void setScaleBoth(float scale) {
        this.scaleFactor = scale;
        // invalidate schedules onDraw, so the new factor takes effect on the next frame.
        invalidate();
    }

    protected ThemeLinearLayout() {
        super(null);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
