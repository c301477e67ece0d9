/*
 * Collects menu items (title, icon, action id) in insertion order and turns them into a list
 * dialog whose rows an adapter builds from that list. A row's position maps back to its item. A
 * tap dismisses the dialog and then passes the item's action id to the listener. While the dialog
 * is shown, its window's decor view is handed to ScreenshotUtils, and it is taken back on dismiss.
 */
package com.evdazo.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.remotescreen.ScreenshotUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu shown as a dialog listing items with an icon and a title; choosing one hands its action
 * id to the listener.
 */
public class IconContextMenu {

    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    /**
     * Immutable entry whose position in items is its row position.
     */
    private static class Item {
        final CharSequence title;
        final int iconRes;
        final int actionId;

        Item(CharSequence title, int iconRes, int actionId) {
            this.title = title;
            this.iconRes = iconRes;
            this.actionId = actionId;
        }
    }

    private final Activity activity;
    /**
     * Insertion order is row order; the adapter reads this list directly, not a copy.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Read at click time, so it may be set after createMenu; when it is null, a tap only dismisses
     * the dialog.
     */
    private IconContextMenuOnClickListener listener;

    /**
     * @param menuId the id of the menu in its activity
     */
    public IconContextMenu(Activity activity, int menuId) {
        this.activity = activity;
    }

    public void addItem(Resources res, int titleRes, int iconRes, int actionId) {
        // The title text is resolved now, from the resources passed in.
        items.add(new Item(res.getText(titleRes), iconRes, actionId));
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        this.listener = listener;
    }

    public Dialog createMenu() {
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item's action id serves as the row id.
                return items.get(position).actionId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Item item = items.get(position);
                // Reuses the recycled row only when it is a TextView; otherwise it builds a new
                // one.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                // Converts 12 dp to pixels for the current density, giving 24 px at density 2; the
                // value is used for both the padding and the icon gap.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        activity.getResources().getDisplayMetrics());
                row.setPadding(padding, padding, padding, padding);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                row.setText(item.title);
                row.setCompoundDrawablePadding(padding);
                // Puts the icon left of the text at its intrinsic size; 0 in the other slots means
                // no drawable there.
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                return row;
            }
        };
        Dialog dialog = new AlertDialog.Builder(activity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, mapped back to its item's action id.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(items.get(which).actionId);
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The view is registered on show and removed on dismiss, so ScreenshotUtils holds
                // the dialog's window only while the dialog is on screen.
                ScreenshotUtils.addView(dialog, ((Dialog) dialog).getWindow().getDecorView());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScreenshotUtils.removeView(dialog, ((Dialog) dialog).getWindow().getDecorView());
            }
        });
        return dialog;
    }
}
