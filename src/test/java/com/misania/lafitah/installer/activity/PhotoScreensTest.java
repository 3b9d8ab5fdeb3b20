/*
 * Runs two photo screens under Robolectric and checks what they render from the intent extras they
 * are given. Before each test, setUp registers Picasso's content provider so image loading can
 * start inside the test runtime. The image URLs point at a local port that sends no image, so the
 * tests check only layout state. The detail test checks the pager position and the count label.
 * The removal test builds a CompletedRemoval from JSON with Gson, then checks its text fields and
 * the size of its image list.
 */
package com.misania.lafitah.installer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.misania.lafitah.installer.R;
import com.misania.lafitah.installer.model.CompletedRemoval;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    @Before
    public void setUp() {
        // Robolectric does not start manifest content providers on its own, so Picasso's provider
        // is registered under the app-prefixed authority before any screen asks Picasso for an
        // image.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.misania.lafitah.installer.com.squareup.picasso");
    }

    @Test
    public void imageDetailOpensAtTheGivenPhotoWithOneBasedCount() {
        // Position is zero-based, so 1 selects the second of the two images, and the label reads
        // position plus one over the list size: 2/2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList("http://127.0.0.1:9/a.png", "http://127.0.0.1:9/b.png")))
                .putExtra("position", 1);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.imageCount)).getText().toString());
    }

    @Test
    public void completedRemovalShowsItsDetailsAndBothImageGroups() {
        // The two images carry different type values, one per group; an adapter count of 2 shows
        // that images of both types reach the one list.
        CompletedRemoval removal = new Gson().fromJson("{\"type\":\"Single sided\",\"quantity\":\"2\",\"size\":\"18 x 24\","
                + "\"images\":[{\"id\":\"1\",\"image_url\":\"http://127.0.0.1:9/b.png\",\"type\":\"0\"},"
                + "{\"id\":\"2\",\"image_url\":\"http://127.0.0.1:9/a.png\",\"type\":\"1\"}]}", CompletedRemoval.class);
        // The removal travels as an intent extra, so CompletedRemoval has to be Serializable or
        // Parcelable for this putExtra call to compile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletedRemovalViewActivity.class)
                .putExtra("removal", removal).putExtra("orderNumber", "IN-111").putExtra("status", "Approved");
        CompletedRemovalViewActivity activity = Robolectric.buildActivity(CompletedRemovalViewActivity.class, intent).setup().get();

        assertEquals("Order Number : IN-111", text(activity, R.id.textView_completedImage_orderNo));
        assertEquals("Removal Type : Single sided", text(activity, R.id.textView_completedImage_removalType));
        assertEquals("Removal Quantity : 2", text(activity, R.id.textView_completedImage_removalQuantity));
        assertEquals("Removal Size : 18 x 24", text(activity, R.id.textView_completedImage_removalSize));
        // Only the suffix is checked, so whatever label the screen puts before the status is left
        // free.
        assertTrue(text(activity, R.id.textView_completedImage_removalStatus).endsWith("Approved"));
        RecyclerView images = activity.findViewById(R.id.recyclerView_completedImage);
        assertEquals(2, images.getAdapter().getItemCount());
    }

    /**
     * Reads a view's current text for comparison; the cast throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    private static String text(CompletedRemovalViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
