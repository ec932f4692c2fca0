/*
 * Sections can be added at any time; before the view exists they only join mSections, and the
 * adapter made in onCreateView shows them all. The adapter wraps that same list, so adds and swipe
 * removals change it in place and then notify. The host activity must implement
 * OnFragmentInteractionListener, which hears when the list empties and receives it on detach.
 */
package com.solvotor.pitchgauge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.solvotor.pitchgauge.adapters.SquareCalculatorSectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved sections. A row's delete button removes it; when the last one goes the activity
 * is told the list is empty, and when the fragment closes it hands the list back.
 */
public class SquareCalculatorTotalsFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onFragmentIsEmpty();

        void onFragmentClose(List<Section> sections);
    }

    private final List<Section> mSections = new ArrayList<>();
    private SquareCalculatorSectionAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    public void addSection(Section section) {
        mSections.add(section);
        // There is no adapter before onCreateView or after onDestroyView, so the list changes
        // without a redraw then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addSections(List<Section> sections) {
        mSections.addAll(sections);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement the listener.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_square_calculator_totals, container, false);
        DynamicListView listView = (DynamicListView) root.findViewById(R.id.sectionList);
        mAdapter = new SquareCalculatorSectionAdapter(getActivity(), mSections, listView);
        listView.setAdapter(mAdapter);
        listView.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
                // Positions come highest first, so removing one does not shift the others: for [4,
                // 1], removing 4 leaves index 1 still pointing at its item.
                for (int position : reverseSortedPositions) {
                    mSections.remove(position);
                }
                mAdapter.notifyDataSetChanged();
                if (mSections.isEmpty()) {
                    mListener.onFragmentIsEmpty();
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so later adds do not notify an adapter whose list view is gone.
        mAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hands over the live list, not a copy.
        mListener.onFragmentClose(mSections);
        mListener = null;
    }
}
