package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

import com.galsanix.vividruntime.support.RuntimeUtils;

final class LauncherDialogClickListener implements DialogInterface.OnClickListener
	{

	private Launcher l;

	LauncherDialogClickListener(Launcher l)
		{
		this.l = l;
		}

	@Override
	public final void onClick(DialogInterface dialog, int index)
		{
		// The menu is closed and reset before acting on the choice, for every index, including
		// ones not handled below.
		this.l.closeMenu();
		this.l.resetMenu();
		switch(index)
			{
			// The positive button and index 0 both close the launcher. Index 1 falls to the
			// default branch and does nothing beyond the reset.
			case DialogInterface.BUTTON_POSITIVE:
			case 0:
				this.l.closeLauncher();
				break;
			case 2:
				this.l.launchMarket(null);
				break;
			case 3:
				// The branch order for index 3 matches the icon choice in LauncherMenuAdapter.
				if(RuntimeUtils.isNotOwnPackage(this.l.getApplicationContext(), Launcher.class.getName()) == true)
					{
					try
						{
						this.l.jacket.setJacketAddPostdata("targetPageCode=MYPAGE");
						this.l.jacket.goSocial(this.l.appId);
						}
					catch(Exception e) {}
					}
				else if(this.l.useSettingsMenu == true)
					{
					try { this.l.settingsPanel.showSettingsDialog(); }
					catch(Exception e) {}
					}
				else this.l.launchMarket(this.l.appId);
				break;
			default:
				break;
			}
		}
	}
