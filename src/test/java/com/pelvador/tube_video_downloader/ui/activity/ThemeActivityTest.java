/*
 * Robolectric test that opens the theme picker from MainActivity's action_theme menu item and
 * starts the resulting intent as ThemeActivity. It checks that the pager has one page per
 * ThemeColorEnum constant. It also checks that page 0 and the PURPLE page show the theme_black and
 * theme_purple drawables.
 */
package com.pelvador.tube_video_downloader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelvador.tube_video_downloader.R;

import lanrofen.pro.avdl.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * Moves the pager to the position without animation, then idles the looper so that page's
     * fragment gets created. getFragments can hold several pages, so the fragment is matched by
     * its "pos" argument, not by its index in the list. The result is the resource its image
     * background was created from, or 0 if no fragment matches.
     */
    private static int shownDrawable(ThemeActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.theme_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("pos") == position) {
                return shadowOf(page.getView().findViewById(R.id.image).getBackground()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void menuOpensThePickerWithOnePagePerColour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_theme);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());

        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.theme_pager);
        assertEquals(ThemeActivity.ThemeColorEnum.values().length, pager.getAdapter().getCount());
        assertEquals(R.drawable.theme_black, shownDrawable(activity, 0));
        // getValue gives PURPLE's page index, which is 5 with the current constant order.
        assertEquals(R.drawable.theme_purple, shownDrawable(activity, ThemeActivity.ThemeColorEnum.PURPLE.getValue()));
    }
}
