/*
 * List adapter for the launcher menu dialog. Each row uses the dialog_title_icon layout, shows the
 * item string as its title and gets an icon chosen by position. Positions 0 to 2 have fixed icons.
 * Position 3 repeats the three-way test from LauncherDialogClickListener and picks the social,
 * settings or edit icon, so the icon matches what a click will do.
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
import com.galsanix.vividruntime.support.RuntimeUtils;

import java.util.ArrayList;

public final class LauncherMenuAdapter extends ArrayAdapter
	{

	private Launcher launcher;
	private ArrayList items;

	public LauncherMenuAdapter(Launcher launcher,Context context, ArrayList items) {
		super(context, R.layout.dialog_title_icon, items);
		this.launcher = launcher;
		this.items = items;
	}

	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
		{
		View v = convertView;

		// Recycled rows are reused as they are; only a null convertView is inflated, and with a
		// null root the layout attributes on the row's root element are not applied as layout
		// params.
		if(v == null)
			{
			LayoutInflater vi = (LayoutInflater)launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.dialog_title_icon, null);
			}

		// Any failure, such as a missing view id or an item that is not a String, is swallowed,
		// and the row is returned as far as it was filled.
		try
			{
			TextView tt = (TextView)v.findViewById(R.id.finish_dialog_title);
			ImageView iv = (ImageView)v.findViewById(R.id.finish_dialog_icon);

			tt.setText((String)items.get(position));
			// Positions past 3 have no case, so a recycled row at such a position keeps whatever
			// icon it showed before.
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
				case 3:
					if(RuntimeUtils.isNotOwnPackage(launcher.getApplicationContext(), Launcher.class.getName()))
						{
						iv.setImageResource(R.drawable.menu_social);
						}
					else if(launcher.useSettingsMenu==true)
						{
						iv.setImageResource(android.R.drawable.ic_menu_preferences);
						}
					else
						{
						iv.setImageResource(android.R.drawable.ic_menu_edit);
						}
					break;
				}
			} catch (Exception e){}

		return v;
		}
	}
