/*
 * Shows two drawable images, named by strings, as the two pages of a ViewPager and toggles two tab
 * indicator views to mark the visible page. The image names arrive either through
 * setImagesToDisplay or from saved state, and setUpView builds the pager only once both the names
 * and the inflated root exist, so those two can arrive in either order. The page-change listener
 * keeps selectedPage current. onSaveInstanceState stores it with the names, and onCreateView reads
 * both back.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows two images in a two-page pager with a tab position indicator.
 */
public class CutLevelTabFragment extends Fragment {

    private ViewPager _mViewPager;
    /**
     * Holds exactly the left and right image names once set; the adapter indexes entries 0 and 1
     * directly.
     */
    private String[] imageNames = null;
    /**
     * Page to show after the adapter is attached; updated on every page selection so it survives a
     * state save.
     */
    private int selectedPage = 0;

    private ViewGroup root;

    public CutLevelTabFragment() {

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because setImagesToDisplay and the page listener both look
        // up views in it later.
        root  = (ViewGroup)inflater.inflate(R.layout.fragment_cut_level_tab, null);

        // Names given through setImagesToDisplay before the view existed take priority over any
        // saved state.
        if(imageNames != null){
            setUpView();
        }
        else {

            if(savedInstanceState != null){
                // These keys must match the ones written in onSaveInstanceState, or the restored
                // names stay null and no pager is built.
                imageNames = savedInstanceState.getStringArray("imageName");
                selectedPage = savedInstanceState.getInt("selectedPage");
            }

            if(imageNames != null){
                setUpView();
            }
        }

        return root;
    }

    public void setImagesToDisplay(String leftImage, String rightImage){

        imageNames = new String[]{
                leftImage, rightImage};

        // When the view is not inflated yet, onCreateView calls setUpView later instead.
        if(root!=null)  setUpView();
    }

    private void setUpView(){
        _mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        FragmentManager manager = getChildFragmentManager();
        ViewPagerAdapterWithFragments adapter = new ViewPagerAdapterWithFragments(getActivity().getApplicationContext(), manager, imageNames);
        _mViewPager.setAdapter(adapter);

        setFramgentPositionIndicator();

        // Set after the adapter and listener are in place so a restored page, for example 1, is
        // shown with its indicator updated.
        _mViewPager.setCurrentItem(selectedPage);
    }

    private void setFramgentPositionIndicator(){

        _mViewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        Log.i("@@ ANN CLICK TAB NUMBER","------"+position);
                        selectedPage = position;

                        // Only positions 0 and 1 occur because the adapter reports two pages; each
                        // case shows one indicator and hides the other.
                        switch (position) {
                            case 0:

                                root.findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
                                root.findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);

                                break;
                            case 1:
                                root.findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
                                root.findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
                                break;

                            default:
                                break;
                        }

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                        Log.i("@@ ANN CLICK TAB NUMBER","------");
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.i("@@ ANN CLICK TAB NUMBER","------"+state);
                    }
                }
        );
    }

    /**
     * Non-static so getItem can read the enclosing fragment's current imageNames when a page is
     * created.
     */
    public class ViewPagerAdapterWithFragments extends FragmentStatePagerAdapter {

        private Context _context;


        public ViewPagerAdapterWithFragments(Context context, FragmentManager manager, String[] images) {
            super(manager);
            _context = context;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    // A new inner fragment is built per request; with names {"a", "b"}, page 0
                    // shows drawable "a".
                    return CutLevelTabInnerFragment.newInstance(_context, imageNames[0]);
                case 1:
                    return  CutLevelTabInnerFragment.newInstance(_context, imageNames[1]);

                default:
                    return null;
            }

        }

        @Override
        public int getCount() {

            // Fixed at two pages, which is why imageNames must hold two entries.
            return 2;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        // Written with the page index so onCreateView can rebuild the same pager on recreation.
        bundle.putStringArray("imageName", imageNames);
        bundle.putInt("selectedPage", selectedPage);
    }
}
