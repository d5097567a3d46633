/*
 * When the dialog's button is clicked, asks the home screen to install a shortcut to TicketLoader.
 * It builds a launcher intent for that activity and sends it in an INSTALL_SHORTCUT broadcast,
 * together with the game name and app icon from the resources.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ggee.vividruntime.gg_1265.R;

final class CreateShortcutClickListener implements DialogInterface.OnClickListener {
	private ShortcutConfirmRunnable owner;
	
	CreateShortcutClickListener(ShortcutConfirmRunnable owner){
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context context = owner.loader.context;
		String packageName = context.getPackageName();
		
		Intent shortcutIntent = new Intent (Intent.ACTION_MAIN);
		shortcutIntent.setClassName(packageName, TicketLoader.class.getName());
		// setFlags replaces any earlier flags, and addFlags then adds RESET_TASK_IF_NEEDED, so the
		// shortcut starts a new task that is reset when needed.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// The icon is passed as a resource reference from this package, not as a bitmap.
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
		
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);		
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.application_game_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		
		// The request goes out as a broadcast, so no result or confirmation comes back to this
		// listener.
		context.sendBroadcast(intent);
	}
}
