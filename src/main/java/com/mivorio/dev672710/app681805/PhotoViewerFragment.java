/*
 * Builds one pager page from argument strings. newInstance stores the path, title, caption and
 * caption state and may hand over a loader. onCreateView tags the photo with its path and asks the
 * loader, which either returns a cached drawable or starts an ImageLoadTask that fills the view
 * later. Caption visibility lives in a field saved with the instance state, so showCaptions works
 * before, during and after the view's life.
 */
package com.mivorio.dev672710.app681805;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, loaded through the ImageLoader, with its title and
 * caption. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /** Not kept across recreation: a restored page takes the app's shared loader. */
    private ImageLoader imageLoader;
    private boolean captionsVisible;
    private View captionsView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a toggle made after the page was
        // created survives recreation; a missing key means visible.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        captionsVisible = state.getBoolean(CAPTIONS_VISIBLE, true);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        String path = args.getString(PATH);

        ImageView photo = view.findViewById(R.id.photo);
        // The tag must be set before the load starts, because ImageLoadTask sets its drawable only
        // on a view whose tag still equals this path.
        photo.setTag(path);
        // A task is built on every call but runs only on a cache miss; a hit is shown at once.
        BitmapDrawable drawable = imageLoader.loadDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // Registering with the activity makes the screen's context menu appear on a long press of
        // the photo.
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captionsView = view.findViewById(R.id.photo_captions);
        // The stored state is applied without fading, so a new page simply appears in it.
        showCaptions(captionsVisible, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showCaptions, called while the page has no view, only records the state
        // and touches no released view.
        captionsView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. A page whose view is
     * not made yet takes the state when it is.
     */
    public void showCaptions(boolean visible, boolean animate) {
        captionsVisible = visible;
        if (captionsView == null) {
            return;
        }
        if (animate) {
            // Showing fades alpha from 0 to 1 and hiding from 1 to 0, over the platform's short
            // animation time.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionsView.startAnimation(fade);
        }
        captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
