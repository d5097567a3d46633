package com.galsanix.vividruntime.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RPKContentProvider extends ContentProvider {
	
	private AppDatabaseHelper database;
	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Code 1 is the only match; every other URI returns NO_MATCH.
		uriMatcher.addURI("com.ggee.vividruntime", "apps", 1);
		database = new AppDatabaseHelper(
			getContext(),
			AppRegistry.getRegistry(getContext()));
		return true;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public String getType(Uri url) {
		throw new IllegalArgumentException("Unknown URI " + url);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// An unmatched URI returns null instead of throwing.
		int type = uriMatcher.match(uri);
		switch(type) {
			case 1:
				SQLiteDatabase db = database.getReadableDatabase();
				Cursor c = db.query("apps",
					projection, selection, selectionArgs, null, null, sortOrder);
				// Registers the cursor to watch this URI, so changes notified on it reach whoever
				// holds the cursor.
				c.setNotificationUri(getContext().getContentResolver(), uri);
				return c;
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
	
}
