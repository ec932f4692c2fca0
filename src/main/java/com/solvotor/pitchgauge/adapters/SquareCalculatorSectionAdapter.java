/*
 * Binds a list of Section values to rows in a DynamicListView and lets each row's delete button
 * remove that row. getView fills the row's text fields from the Section and chains tags: the
 * button's tag is the row view and the row view's tag is the position as a string. onClick follows
 * that chain back to the position and hands it to the list view's dismiss.
 */
package com.solvotor.pitchgauge.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.solvotor.pitchgauge.R;
import com.solvotor.pitchgauge.Section;

import java.util.List;

public class SquareCalculatorSectionAdapter extends ArrayAdapter<Section> implements View.OnClickListener{
	
	private List<Section> mItems = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	DynamicListView mListView;
	private Animation animation;

	public SquareCalculatorSectionAdapter(Context context, List<Section> items, DynamicListView listView) {
		super(context, 0, items);
		
		mContext = context;
		mItems = items;
		mListView = listView;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			// Inflates only when no recycled view is given; a reused view keeps its old listener
			// and tags until they are reset below.
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.square_calculator_total_item, parent, false);

		}
		
		TextView sectionLabel = (TextView) convertView.findViewById(R.id.sectionLabel);
		TextView lengthLabel = (TextView) convertView.findViewById(R.id.lengthLabel);
		TextView widthLabel = (TextView) convertView.findViewById(R.id.widthLabel);
		TextView pitchLabel = (TextView) convertView.findViewById(R.id.pitchLabel);
		TextView cutLevelLabel = (TextView) convertView.findViewById(R.id.cutLevelLabel);
		TextView withoutWasteLabel = (TextView) convertView.findViewById(R.id.withoutWasteLabel);
		TextView totalSquaresLabel = (TextView) convertView.findViewById(R.id.totalSquaresLabel);
		
		Resources r = mContext.getResources();
		
		Section item = getItem(position);
		
		// Rows are numbered from 1, so position 0 shows the section heading followed by " 1".
		sectionLabel.setText(r.getString(R.string.SECTION_HEADING)+" " + (position+1));
		lengthLabel.setText(item.length);
		widthLabel.setText(item.width);
		pitchLabel.setText(item.pitch);
		cutLevelLabel.setText(item.cutLevel);
		withoutWasteLabel.setText(item.withoutWaste);
		totalSquaresLabel.setText(item.totalSquares);
		
		ImageButton button = (ImageButton) convertView.findViewById(R.id.deleteButton);
		
		// The adapter itself is the one shared listener for every row's delete button.
		button.setOnClickListener(this);
		
		// the row view carries the position, the button carries the row view
		button.setTag(convertView);
		
		// Reset on every bind so a recycled row reports its current position, not the position it
		// was first created for.
		convertView.setTag(String.valueOf(position));

		return convertView;
	}

	public int getCount() {
		// Count and items come straight from mItems, the same list given to the superclass.
		return mItems.size();
	}

	public Section getItem(int i) {
		return mItems.get(i);
	}


	@Override
	public void onClick(View v) {
		try {

			if(v.getId() == R.id.deleteButton){
				// A missing tag or a tag that is not a number throws, and the catch below prints
				// it instead of crashing the click.
				int position =  Integer.parseInt(((View) v.getTag()).getTag().toString()); 
				
				mListView.dismiss(position);
				
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
