/*
 * Menu adapter for MovieActivity that fills dialog_title_icon rows. The item string becomes the
 * title, and positions 0, 1 and 2 get the close, revert and package icons.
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

import java.util.List;

public final class MovieMenuAdapter extends ArrayAdapter
	{

	private MovieActivity activity;
	private List items;

	public MovieMenuAdapter(MovieActivity activity,Context context, List items) {
		super(context, R.layout.dialog_title_icon, items);
		this.activity = activity;
		this.items = items;
	}

	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
		{
		View v = convertView;

		// Only a null convertView is inflated; a recycled row keeps its existing views and just
		// gets new text and icon.
		if(v == null)
			{
			LayoutInflater vi = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.dialog_title_icon, null);
			}

		// Errors while filling a row are swallowed, so a bad item still yields a row, possibly
		// half filled.
		try
			{
			TextView tt = (TextView)v.findViewById(R.id.finish_dialog_title);
			ImageView iv = (ImageView)v.findViewById(R.id.finish_dialog_icon);

			tt.setText((String)items.get(position));
			// Only three positions set an icon; a recycled row at any other position keeps its
			// earlier one.
			switch(position)
				{
				case 0:
					iv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					break;
				case 1:
					iv.setImageResource(android.R.drawable.ic_menu_revert);
					break;
				case 2:
					iv.setImageResource(R.drawable.apk_icon);
					break;
				}
			} catch (Exception e) {}

		return v;
		}
	}
