/*
 * Supplies the rows of a drawer list. Each row inflates drawer_item, shows the string at its
 * position as the name, and uses that position's entry in icons as the background. Recycled rows
 * are reused, and only a null convertView causes a fresh inflate.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.chatadoc.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<String> {
    private static final String TAG = DrawerAdapter.class.getSimpleName();
    ArrayList<String> list;
    /**
     * There is one icon per position, so the list must hold at most eleven items. Position eleven or
     * beyond throws ArrayIndexOutOfBoundsException.
     */
    int[] icons = {R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile,
            R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile, R.drawable.userdetaile};

    public DrawerAdapter(Context context, ArrayList<String> list) {
        // Passing 0 as the layout id works because getView is overridden and inflates drawer_item
        // itself, instead of relying on ArrayAdapter's default row.
        super(context, 0, list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String sectionName = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.name);
        ImageView icon = convertView.findViewById(R.id.icon);

        name.setText(sectionName);
        icon.setBackgroundResource(icons[position]);


        // Records a Crashlytics breadcrumb each time a row is bound.
        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        return convertView;
    }
}
