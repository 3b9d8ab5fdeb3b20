package com.misania.lafitah.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.SPAPP;
import com.misania.lafitah.installer.fragment.OrdersCompletedFragment;
import com.misania.lafitah.installer.fragment.OrdersPendingFragment;
import com.misania.lafitah.installer.fragment.OrdersRejectedFragment;
import com.misania.lafitah.installer.interfaces.OrdersPaginationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders of one type ("orderType") in tabs Pending, Completed and, for removals, Rejected.
 * One request without "search" fills every tab, each tab's fragment reading its own list.
 */
public class OrdersActivity extends AppCompatActivity implements OrdersPaginationListener {

    private static OrdersActivity sInstance;
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private String mType;

    /**
     * The open OrdersActivity, or null.
     */
    public static OrdersActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        // The static reference lets OrderDetailsActivity close this list after completing an
        // order.
        sInstance = this;
        mType = getIntent().getStringExtra("orderType");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getOrderTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The tab order Pending, Completed, Rejected is also the order of mTitles.
        mFragments.add(OrdersPendingFragment.getInstance(mType));
        mTitles.add("Pending");
        mFragments.add(OrdersCompletedFragment.getInstance(mType));
        mTitles.add("Completed");
        // Only removal orders have a Rejected tab.
        if (mType.equalsIgnoreCase("remove")) {
            mFragments.add(OrdersRejectedFragment.getInstance(mType));
            mTitles.add("Rejected");
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Each fragment is on the bus only while resumed, and one reply is for all of them, so the
        // pager keeps every tab and this behavior leaves them all resumed.
        viewPager.setOffscreenPageLimit(mFragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        // Sent once the pager has laid out its fragments, so that they are there for the reply.
        viewPager.post(() -> getOrders(1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer instance's reference survives an older
        // one's destroy.
        if (sInstance == this) sInstance = null;
    }

    @Override
    public void onNewPage(int page) {
        // A page asked for by any tab is fetched for all tabs, since one reply fills every list.
        getOrders(page);
    }

    /**
     * Asks for one page of every list of mType; the reply comes under the tag "orders". The action
     * is mapped as the Quick fragments map it.
     */
    private void getOrders(int pageNo) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_id", SPAPP.get().getCurrentUser().getHeader().getUserId());
        params.put("page_no", String.valueOf(pageNo));
        // The type is matched ignoring case. An unknown type sends no action.
        if (mType.equalsIgnoreCase("get")) {
            params.put("action", "installorder");
        } else if (mType.equalsIgnoreCase("remove")) {
            params.put("action", "removalorder");
        } else if (mType.equalsIgnoreCase("reskin")) {
            params.put("action", "reskinorder");
        } else if (mType.equalsIgnoreCase("alignment")) {
            params.put("action", "maintenanceorder");
            // Alignment and reinstall share one action and differ only by order_type.
            params.put("order_type", "0");
        } else if (mType.equalsIgnoreCase("reinstall")) {
            params.put("action", "maintenanceorder");
            params.put("order_type", "1");
        }

        // Without a network the fragments already say so.
        if (SPAPP.get().isNetworkAvailable()) {
            SPAPP.get().getOrders(params, pageNo);
        }
    }

    private String getOrderTitle() {
        // Any type not listed gets the reinstall title.
        if (mType.equalsIgnoreCase("get")) return "Installation Orders";
        else if (mType.equalsIgnoreCase("remove")) return "Removal Orders";
        else if (mType.equalsIgnoreCase("reskin")) return "Re-Skin Orders";
        else if (mType.equalsIgnoreCase("alignment")) return "Alignment Orders";
        else return "Reinstall Orders";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_orders, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen instead of rebuilding its parent.
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_map) {
            Intent intent = new Intent(this, QuickViewActivity.class);
            intent.putExtra("orderType", mType);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
