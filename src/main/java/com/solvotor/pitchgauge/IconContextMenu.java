/*
 * Items are added first, then createMenu builds the dialog from the stored lists, and a row tap
 * maps its position back to the action tag stored at that index.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing rows of an icon and a title; tapping a row hands its action id to the listener.
 */
public class IconContextMenu {

    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    private final Activity parentActivity;
    /**
     * titles, icons and actions are parallel lists: addItem appends to all three, so index i of
     * each describes row i.
     */
    private final List<CharSequence> titles = new ArrayList<>();
    private final List<Drawable> icons = new ArrayList<>();
    private final List<Integer> actions = new ArrayList<>();
    private IconContextMenuOnClickListener clickHandler;

    public IconContextMenu(Activity parent, int id) {
        parentActivity = parent;
    }

    public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
        titles.add(title);
        // The drawable is loaded from resources when the item is added, not when the row is drawn.
        icons.add(res.getDrawable(imageResourceId));
        actions.add(actionTag);
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        clickHandler = listener;
    }

    public Dialog createMenu(String menuTitle) {
        ArrayAdapter<CharSequence> rows = new ArrayAdapter<CharSequence>(parentActivity, android.R.layout.select_dialog_item, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform row layout is a TextView; the icon becomes its left compound
                // drawable at its own size.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
                return row;
            }
        };
        return new AlertDialog.Builder(parentActivity)
                .setTitle(menuTitle)
                .setAdapter(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clickHandler != null) {
                            // which is the tapped row's position, so after adding items with tags
                            // 7 and 3, a tap on the second row passes 3; with no listener set the
                            // tap does nothing.
                            clickHandler.onClick(actions.get(which));
                        }
                    }
                })
                .create();
    }
}
