/*
 * Lets the user pick a registered app and returns a home-screen shortcut for it as this activity's
 * result. onResume rebuilds and sorts the list from AppRegistry each time the activity is shown. A
 * click either returns the shortcut description or cancels, and then finishes.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ggee.vividruntime.gg_1265.R;

import java.util.ArrayList;
import java.util.Collections;

public class LauncherShortcut extends ListActivity {

	private ShortcutListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ShortcutInfo holder = (ShortcutInfo) l.getItemAtPosition(position);

		// An empty appId marks the placeholder row added when no apps are registered, so picking
		// it cancels.
		if (holder.appId.length() != 0) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The id is carried both in the data URI and in the "appid" extra of the intent the
			// shortcut will fire.
			shortcutIntent.setData(Uri.parse("shortcutapp://shortcut?id=" + holder.appId));
			shortcutIntent.putExtra("appid", holder.appId);

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, holder.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, holder.name);

			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, null);
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		final ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();

		int count = AppRegistry.getAppCount(getApplicationContext());
		if (count == 0) {
			// Placeholder row with an empty id that shows the error text when the registry is
			// empty.
			items.add(new ShortcutInfo(this, "", getString(R.string.shortcut_set_error), ""));
		}
		for (int i = 0; i < count; i++) {
			AppInfo appInfo = AppRegistry.getAppInfo(getApplicationContext(), i);
			if (appInfo != null) {
				items.add(new ShortcutInfo(this, appInfo.id, appInfo.title, appInfo.iconPath));
			}
		}

		// Order comes from ShortcutInfo's natural ordering.
		Collections.sort(items);

		adapter = new ShortcutListAdapter(this, this, items);
		setListAdapter(adapter);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
