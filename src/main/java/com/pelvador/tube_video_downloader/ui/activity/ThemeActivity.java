/*
 * Shows one ViewPager page per ThemeColorEnum constant, each built by ThemeFragment.newInstance
 * with its position and PAGE_SCALE. getCount reads values().length, so the page count follows the
 * enum. A colour's page is found through getValue, which is its ordinal.
 */
package com.pelvador.tube_video_downloader.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pelvador.tube_video_downloader.R;
import com.pelvador.tube_video_downloader.ui.fragment.ThemeFragment;

/**
 * Theme picker: one ThemeFragment page per ThemeColorEnum colour.
 */
public class ThemeActivity extends AppCompatActivity {

    /**
     * Each page draws its colour at this fraction of its size.
     */
    static final float PAGE_SCALE = 0.8f;

    public enum ThemeColorEnum {
        /**
         * Constant order is pager order: BLACK is page 0 and PURPLE page 5, so inserting or
         * reordering a constant moves every later colour's page.
         */
        BLACK, BLUE, RED_LIGHT, RED_DARK, GREEN, PURPLE;

        /**
         * The pager position that shows this colour.
         */
        public int getValue() {
            return ordinal();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        ViewPager pager = findViewById(R.id.theme_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter keeps created pages in the fragment manager and asks for a
                // new fragment only for a page that has none yet.
                return ThemeFragment.newInstance(ThemeActivity.this, position, PAGE_SCALE);
            }

            @Override
            public int getCount() {
                return ThemeColorEnum.values().length;
            }
        });
    }
}
