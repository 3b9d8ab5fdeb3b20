package com.misania.lafitah.installer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * One page of ImageDetailActivity: a single image filling the fragment.
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * @param url a web address, or the absolute path of a local file
     */
    public static ImageDetailFragment newInstance(String url) {
        // The url goes in the arguments rather than a field, so it survives the fragment being
        // recreated.
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both kinds of url come through the same argument; only a leading "/" tells them apart.
        String url = requireArguments().getString(ARG_URL);
        // A bare path (ImagesAdapter passes picked files) must reach Picasso as a File.
        RequestCreator request = url != null && url.startsWith("/") ? Picasso.get().load(new File(url)) : Picasso.get().load(url);
        // fit() waits for the view to be laid out, since it needs the view's size, and
        // MATCH_PARENT gives it one. centerInside shows the whole image uncropped.
        request.fit().centerInside().into(imageView);
        return imageView;
    }
}
