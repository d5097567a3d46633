/*
 * Handler that dispatches launcher messages to GameMenuBase by their what code. Codes 2 and 3 pass
 * a non-null String obj to launchMarket or launchRuntime, and code 6 forwards an image click.
 * Three codes open or close the drawer depending on section1Active, and any other code goes to
 * onMessage.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler of the game menu launcher.
 */
final class GameHandler extends Handler
	{
	private GameMenuBase launcher;
	
	GameHandler(GameMenuBase launcher)
		{
		super();
		this.launcher = launcher;
		}
	
	@Override
	public final void handleMessage(Message msg)
		{
		switch( msg.what )
			{
			case 2:
				// A null obj drops the message silently; an obj that is not a String would throw
				// ClassCastException here.
				if (msg.obj != null)
					{
					launcher.launchMarket( (String)msg.obj );
					}
				break;

			case 3:
				if (msg.obj != null)
					{
					launcher.launchRuntime( (String)msg.obj );
					}
				break;

			case 6:
				launcher.onImageClick();
				break;

			// Codes 327681 and 327683 close the drawer only while section1Active is true, and
			// 327682 opens it only while it is false, so repeated flings do not toggle it again.
			case 327681:
				if( launcher.section1Active ){
					GameMenuBase.setDrawerOpen(launcher, false);
				}
				break;

			case 327682:
				if( launcher.section1Active == false ){
					GameMenuBase.setDrawerOpen(launcher, true);
				}
				break;

			case 327683:
				if( launcher.section1Active ){
					GameMenuBase.setDrawerOpen(launcher, false);
				}
				break;

			default:
				launcher.onMessage( msg );
				break;
			}
		}
	}
