/*
 * Sets up the launcher screen. Its pager builds three fragments on demand, and setupWithViewPager
 * links the tab strip to the pager, taking each tab's label from the same titles array. The banner
 * fills its container after the content view is set. The search menu item opens SearchAct.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Launcher: the ringtone list, Top 20 and the downloaded ringtones in three tabs, a search entry
 * and the banner. Ringtone_list holds the list that PlayerActivity plays from.
 */
public class MainActivity extends BaseActivity {

    /**
     * Static, so it outlives this activity; the tests read the playing row as
     * Ringtone_list.get(p.Pos).
     */
    public static ArrayList<Ringtone_Model> Ringtone_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Its length is the page count, so a title added here adds a page, which getItem's default
        // branch fills with DownloadedFragment.
        final String[] titles = {"Ringtones", "Top 20", "Downloaded"};
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Position 0 maps to tab 0, "Ringtones", and getItem is called only for
                        // positions below getCount, here 0 to 2.
                        return new RingListFragment();
                    case 1:
                        return new Top20Fragment();
                    default:
                        return new DownloadedFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // TabLayout reads each tab's label here, so the labels follow the order of the
                // fragments in getItem.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // This runs after setContentView, so findViewById can find the container.
        Constants.Show_Banner(this, findViewById(R.id.banner_container));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_open_search) {
            startActivity(new Intent(this, SearchAct.class));
            return true;
        }
        // Any other item, such as Home, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
