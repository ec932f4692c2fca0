/*
 * Shows one pager page: a single drawable, found by its resource name, in an ImageView.
 * newInstance puts the name on the new instance, and onCreateView resolves it with getIdentifier
 * against the container's package. The name is also saved in state and read back when the system
 * recreates the fragment without newInstance.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Used internally by CutLevelTabFragment
 *
 *
 */
public class CutLevelTabInnerFragment extends Fragment {

    /**
     * Static, so each newInstance call replaces the value for all instances.
     */
    private static Context mContext;
    public String mImageName;


    public CutLevelTabInnerFragment() {

    }

    public static Fragment newInstance(Context context, String imageName) {
        CutLevelTabInnerFragment f = new CutLevelTabInnerFragment();

        mContext = context;
        f.mImageName = imageName;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (container == null) {
            // No containing frame, so there is no view hierarchy to create.
            return null;
        }

        ViewGroup root  = (ViewGroup)inflater.inflate(R.layout.fragment_cut_level_inner_tab, null);

        ImageView imageView = (ImageView) root.findViewById(R.id.imageView);
        Resources res = getResources();

        // A fragment recreated by the system through the empty constructor has no name set, so it
        // falls back to the saved bundle.
        if(mImageName == null && savedInstanceState != null){
            mImageName = savedInstanceState.getString("imageName");
        }

        // Without a name there is nothing to look up, so no view is returned.
        if(mImageName == null) return null;

        // The name is looked up as a drawable in the container's package; getIdentifier returns 0
        // when no drawable has that name.
        Drawable drawable = ResourcesCompat.getDrawable(res, res.getIdentifier(mImageName, "drawable", container.getContext().getPackageName()), null);

        imageView.setImageDrawable(drawable);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        // Saved under the same key that onCreateView reads back.
        bundle.putString("imageName", mImageName);
    }


}
