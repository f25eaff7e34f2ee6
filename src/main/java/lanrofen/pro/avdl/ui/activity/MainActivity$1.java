package lanrofen.pro.avdl.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.ui.fragment.SearchFragment;

/**
 * The two browser tabs: this package's SearchFragment, then pelvador's.
 */
final class MainActivity$1 extends FragmentPagerAdapter {
    private final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SearchFragment();
        }
        return new com.pelvador.tube_video_downloader.ui.fragment.SearchFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.tab_browser : R.string.tab_search);
    }
}
