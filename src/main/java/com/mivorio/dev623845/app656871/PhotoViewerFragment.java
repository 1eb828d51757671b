/*
 * Shows one photo page with its title and caption. newInstance puts the path, title, caption and
 * caption visibility in the arguments bundle, and hands over the loader through a plain field.
 * onCreateView fills in the texts, registers the photo for a context menu, and tags the ImageView
 * with its path before asking the loader. A drawable the loader returns at once is set right away;
 * otherwise ImageLoadTask sets it later, if the tag still matches. setCaptionVisibility writes to
 * the arguments first, so a view rebuilt later shows the latest choice.
 */
package com.mivorio.dev623845.app656871;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    /** Shared by every page; a page restored by the pager gets a loader of its own. */
    private AsyncImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, AsyncImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        // A fragment recreated by the system never went through newInstance, so the field is null
        // here and a new loader is made from the activity.
        if (imageLoader == null) {
            imageLoader = AsyncImageLoader.create(getActivity());
        }
        String path = args.getString(ARG_ASSET_PATH);
        // The tag must hold this path before load is called, because ImageLoadTask only sets the
        // image while the tag still equals the path it was created for.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.load(path, new ImageLoadTask(photo, path));
        // A non-null result is an image the loader already had. The tag is cleared just as
        // ImageLoadTask would, so a later callback for this request no longer matches and is
        // ignored.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference means setCaptionVisibility only updates the arguments until
        // onCreateView runs again.
        captionPanel = null;
    }

    public void setCaptionVisibility(boolean visible, boolean animate) {
        // Written even when there is no view, so the next onCreateView picks up the current state.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionPanel == null) return;
        final View panel = captionPanel;
        // A cancelled fade does not run its end action, so a pending fade-out cannot hide a panel
        // that is being shown now.
        panel.animate().cancel();
        if (!animate) {
            // Resets alpha, which an interrupted fade may have left partway.
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1f);
        } else {
            panel.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Alpha goes back to 1 after hiding, so a later non-animated show is fully
                    // opaque.
                    panel.setVisibility(View.GONE);
                    panel.setAlpha(1f);
                }
            });
        }
    }
}
