/*
 * Puts a search box above a two-tab, non-swipeable pager of browser fragments and routes submitted
 * text and the back key to the shown tab. onQueryTextSubmit trims the text. If Patterns.WEB_URL
 * matches all of it, loadUrl gets URLUtil.guessUrl's completion; otherwise search gets the plain
 * text. The tabs are SearchFragment classes from two packages, so each call checks the shown one's
 * type and casts. onBackPressed lets the shown tab consume the key and uses the default, which
 * finishes the activity, only when the tab does not.
 */
package lanrofen.pro.avdl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;

import com.pelvador.tube_video_downloader.ui.activity.ThemeActivity;

import lanrofen.pro.avdl.R;
import lanrofen.pro.avdl.ui.fragment.SearchFragment;
import lanrofen.pro.avdl.widget.NonSwipeableViewPager;

/**
 * The start screen: a search box over two browser tabs. A submitted web address is opened in the
 * shown tab, any other text is searched there.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    NonSwipeableViewPager viewPager;
    SearchPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new SearchPagerAdapter(this);
        // Set before the tabs are linked, so setupWithViewPager finds two pages and titles them
        // through getPageTitle.
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        ((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(this);
    }

    /**
     * The fragment that the pager already holds for the shown tab.
     */
    Fragment shownFragment() {
        // instantiateItem returns the fragment the manager already holds for that position, so
        // this is the live tab; it makes a new fragment only if that page was never created.
        return (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // SearchView submits no blank text, so an empty box never gets here.
        String text = query.trim();
        boolean address = Patterns.WEB_URL.matcher(text).matches();
        Fragment fragment = shownFragment();

        // Anything that is not this package's SearchFragment is cast to the pelvador one, so a
        // third tab type would need its own branch.
        if (fragment instanceof SearchFragment) {
            if (address) {
                ((SearchFragment) fragment).loadUrl(URLUtil.guessUrl(text));
            } else {
                ((SearchFragment) fragment).search(text);
            }
        } else {
            com.pelvador.tube_video_downloader.ui.fragment.SearchFragment other =
                    (com.pelvador.tube_video_downloader.ui.fragment.SearchFragment) fragment;
            if (address) {
                other.loadUrl(URLUtil.guessUrl(text));
            } else {
                other.search(text);
            }
        }
        // Returning true tells SearchView that the submit is handled, so it does not fire its own
        // search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; nothing reacts before a
        // submit.
        return false;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = shownFragment();
        // true means the tab used the key, for example to step back in its web history.
        boolean handled = fragment instanceof SearchFragment
                ? ((SearchFragment) fragment).handleBackPress()
                : ((com.pelvador.tube_video_downloader.ui.fragment.SearchFragment) fragment).onBackPressed();
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The theme item opens ThemeActivity; other items go to the default handling.
        if (item.getItemId() == R.id.action_theme) {
            startActivity(new Intent(this, ThemeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The two browser tabs: this package's SearchFragment, then pelvador's.
     */
    static final class SearchPagerAdapter extends FragmentPagerAdapter {
        private final MainActivity activity;

        SearchPagerAdapter(MainActivity activity) {
            super(activity.getSupportFragmentManager());
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so position 1 gets the pelvador fragment.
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
            // Tab 0 is titled tab_browser and tab 1 tab_search.
            return activity.getString(position == 0 ? R.string.tab_browser : R.string.tab_search);
        }
    }
}
