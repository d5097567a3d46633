/*
 * SQLite open helper for a schema at version 3 with three tables: apps, dl_failed and jacket.
 * onCreate builds all three in one transaction, while onUpgrade steps an older database forward.
 * Version 1 gets the jacket table, and any version at or below 2 gets the installtime column on
 * apps, so a version-1 database runs both steps in that order.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AppDatabaseHelper extends SQLiteOpenHelper
	{


		public AppDatabaseHelper(Context context, String name)
			{
			// The null argument selects the default cursor factory; 3 is the schema version
			// compared with the stored one to choose between onCreate and onUpgrade.
			super(context,name,null,3);
			}

		@Override
		public final void onCreate(SQLiteDatabase db)
			{
			db.beginTransaction();

			// If any statement throws, setTransactionSuccessful is skipped, so endTransaction
			// rolls back all three tables; the exception itself is swallowed.
			try
				{
				db.execSQL("create table apps (id text primary key, title text not null, developer text not null, versionCode text not null, versionName text not null, icon text not null, playtime integer, appexe text not null, orientation text, fixedsize text, aspect text, installtime integer);");
				db.execSQL("create table dl_failed (id text primary key, title text not null, developer text not null, buildno text not null, size integer, arg1 text);");
				db.execSQL("create table jacket (id text primary key, state integer, arg1 text);");
				db.setTransactionSuccessful();
				}
			catch(Exception e)
				{
				}
			finally
				{
				db.endTransaction();
				}
			}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{

			if(oldVersion == 1)
				{
				db.beginTransaction();
				try
					{
					db.execSQL("create table jacket (id text primary key, state integer, arg1 text);");
					db.setTransactionSuccessful();
					}
				catch(Exception e)
					{
					}
				finally
					{
					db.endTransaction();
					}
				}
			// Not an else-if, so a version-1 database falls through here after the jacket step:
			// oldVersion 1 runs both blocks, and oldVersion 2 runs only this one.
			if(oldVersion <= 2)
				{
				db.beginTransaction();
				try
					{
					db.execSQL("ALTER TABLE apps add installtime integer");
					db.setTransactionSuccessful();
					} catch (Exception e) {
					}
				finally
					{
					db.endTransaction();
					}
			 }

		}
	}
