/*
 * Adapter that renders ShortcutInfo items into row layouts: the name in 20sp text on top, the app
 * id below it, and the icon bitmap beside them.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1265.R;

import java.util.ArrayList;

/**
 * Item adapter for the shortcut list.
 */
public final class ShortcutListAdapter extends ArrayAdapter
	{

	private LauncherShortcut shortcut;
	private ArrayList items;

	public ShortcutListAdapter(LauncherShortcut shortcut,Context context, ArrayList items) {
		super(context, R.layout.row, items);
		this.shortcut = shortcut;
		this.items = items;
	}

	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
		{
		View v = convertView;

		// Only a null convertView is inflated; recycled rows are refilled in place.
		if(v == null)
			{
			LayoutInflater vi = (LayoutInflater)shortcut.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row,null);
			}

		// Items must be ShortcutInfo; any other type throws ClassCastException, which this method
		// does not catch.
		ShortcutInfo o = (ShortcutInfo)items.get(position);

		// A null item leaves the row untouched, so a recycled row would still show the previous
		// item's text and icon.
		if(o != null)
			{
			TextView tt = (TextView)v.findViewById(R.id.toptext);
			TextView bt = (TextView)v.findViewById(R.id.bottomtext);
			ImageView iv = (ImageView)v.findViewById(R.id.icon);

			tt.setTextSize(20);
			tt.setText(o.name);
			bt.setText(o.appId);
			iv.setImageBitmap(o.icon);
			}

		return v;
		}
	}
