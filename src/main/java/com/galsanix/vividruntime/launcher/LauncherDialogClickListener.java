/*
 * Handles choices from the launcher's menu dialog by first closing and resetting the menu, then
 * acting on the index. Index 0 or the positive button closes the launcher, and 2 opens the market
 * with no id. Index 3 chooses between the social page, the settings dialog or the market page for
 * appId.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

import com.galsanix.vividruntime.support.RuntimeUtils;

final class LauncherDialogClickListener implements DialogInterface.OnClickListener
	{

	private Launcher launcher;

	LauncherDialogClickListener(Launcher launcher)
		{
		this.launcher = launcher;
		}

	@Override
	public final void onClick(DialogInterface dialog, int index)
		{
		this.launcher.closeMenu();
		this.launcher.resetMenu();
		switch(index)
			{
			case DialogInterface.BUTTON_POSITIVE:
			// Index 1 has no case and reaches default, so choosing it only closes and resets the
			// menu.
			case 0:
				this.launcher.closeLauncher();
				break;
			case 2:
				this.launcher.launchMarket(null);
				break;
			case 3:
				// The order of checks decides what item 3 does: isNotOwnPackage first, then
				// useSettingsMenu, otherwise the market. LauncherMenuAdapter picks the item's icon
				// with the same order, so the icon matches the action.
				if(RuntimeUtils.isNotOwnPackage(this.launcher.getApplicationContext(), Launcher.class.getName()) == true)
					{
					try
						{
						this.launcher.jacket.setJacketAddPostdata("targetPageCode=MYPAGE");
						this.launcher.jacket.goSocial(this.launcher.appId);
						}
					catch(Exception e) {}
					}
				else if(this.launcher.useSettingsMenu == true)
					{
					try { this.launcher.settingsPanel.showSettingsDialog(); }
					catch(Exception e) {}
					}
				else this.launcher.launchMarket(this.launcher.appId);
				break;
			default:
				break;
			}
		}
	}
