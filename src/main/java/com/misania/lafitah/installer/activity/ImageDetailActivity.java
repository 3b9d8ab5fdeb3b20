/*
 * Full-screen pager over a list of image URLs passed in the "images" extra, opening at the
 * "position" extra, which defaults to 0. Each page is an ImageDetailFragment created by a nested
 * FragmentStatePagerAdapter. A counter shows the 1-based page number and the total and is
 * refreshed whenever a page is selected. The toolbar's up button closes the screen.
 */
package com.misania.lafitah.installer.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.fragment.ImageDetailFragment;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The "images" extra is required, because the list is dereferenced immediately after this
        // line.
        final ArrayList<String> mImagesList = getIntent().getStringArrayListExtra("images");
        int position = getIntent().getIntExtra("position",0);
        Log.d("test",mImagesList.toString());

        final TextView imageCountText = findViewById(R.id.imageCount);
        ViewPager viewPager = findViewById(R.id.viewPager);

        ImageAdapter adapter = new ImageAdapter(getSupportFragmentManager(), mImagesList);


        // The adapter, the starting page and the counter updates are wired up only when the layout
        // provides a pager.
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);

            if (imageCountText != null) {
                // The counter is 1-based. For example, position 2 in a list of 5 images formats
                // image_count with 3 and 5.
                imageCountText.setText(getResources().getString(R.string.image_count, (position + 1), mImagesList.size()));
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Uses the newly selected index, so swiping from page 3 to page 4 of 5 changes
                    // the arguments from (3, 5) to (4, 5).
                    if (imageCountText != null) {
                        imageCountText.setText(getResources().getString(R.string.image_count, (position + 1), mImagesList.size()));
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow only finishes this activity; other menu items fall through to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Static so it holds no reference to the activity. Each page creates a fresh fragment from the
     * URL at its index, and the state-pager base class may drop off-screen fragments and recreate
     * them later.
     */
    private static class ImageAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<String> images;

        public ImageAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only delegates to the base class and adds no cleanup of its own.
            super.destroyItem(container, position, object);
        }
    }
}
