/*
 * Shows one order type's orders split into four status tabs. The type comes from the launching
 * intent's "orderType" extra and is handed unchanged to every tab's factory. An anonymous
 * FragmentPagerAdapter maps pager positions 0 to 3 to the pending, completed, rejected and
 * cancelled fragments. TITLES gives the tab labels, the page count and the offscreen limit.
 */
package com.misania.lafitah.installer.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.fragment.QuickCancelledFragment;
import com.misania.lafitah.installer.fragment.QuickCompletedFragment;
import com.misania.lafitah.installer.fragment.QuickPendingFragment;
import com.misania.lafitah.installer.fragment.QuickRejectedFragment;

/**
 * The orders of one type ("orderType") on maps, a tab per status.
 */
public class QuickViewActivity extends AppCompatActivity {

    /**
     * Indexed by pager position, so this order must match the switch in getItem.
     */
    private static final String[] TITLES = {"Pending", "Completed", "Rejected", "Cancelled"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_view);
        // Null when the intent carries no such extra; the anonymous adapter captures it, hence
        // final.
        final String type = getIntent().getStringExtra("orderType");

        // With four titles the offscreen limit below is 3, which is every page except the current
        // one.
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Each tab hears its reply on the bus only while resumed, so the pager keeps all of them
        // and resumes them with the activity.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, every attached page follows the activity into the
        // resumed state. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT would leave the hidden tabs paused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return QuickPendingFragment.getInstance(type);
                    case 1:
                        return QuickCompletedFragment.getInstance(type);
                    case 2:
                        return QuickRejectedFragment.getInstance(type);
                    // getCount keeps positions between 0 and 3, so only position 3 reaches this
                    // default.
                    default:
                        return QuickCancelledFragment.getInstance(type);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // position stays inside TITLES because getCount returns its length.
                return TITLES[position];
            }
        });
    }
}
