/*
 * Loads licenses.txt from the app assets once at construction and shows it as scrollable text in a
 * dialog with an OK button.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1265.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyLicensesDialog {

	private Context mContext;
	private String mLicenses;

	/**
	 * コンストラクタ
	 * @param c アプリケーションコンテキスト
	 */
	public MyLicensesDialog( Context c ) {
		super();

		mContext = c;

		// ラインセンスの読み込み
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream is = null;
		// Any read failure is swallowed and leaves mLicenses null, so showLicensesDialog then
		// shows nothing.
		try {
			is = mContext.getAssets().open("licenses.txt");
			byte[] buffer = new byte[256];
			int length;
			// Reads 256 bytes at a time until end of stream, then decodes the whole buffer as
			// UTF-8, so multi-byte characters split across chunks stay intact.
			while ((length = is.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, length);
			}
			mLicenses = out.toString("utf-8");
		} catch( Exception ex ) {
		} finally {
			try {
				out.close();
				if( is != null ) {
					is.close();
				}
			} catch( IOException e ) {
			}
		}
	}


	/**
	 * ライセンスを表示します。
	 */
	public void showLicensesDialog() {

		// コンテキストが無いか、読み込み失敗時は何もしない
		if( mContext == null || mLicenses == null || mLicenses.length() == 0 ) {
			return;
		}

		// テキストビューの作成
		ScrollView sv = new ScrollView( mContext );
		TextView tv = new TextView( mContext );

		tv.setText(mLicenses);
		sv.addView(tv);

		// アラートダイアログの表示
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		ad.setView( sv );
		// OK cancels the dialog; because it is cancelable, a back press also closes it.
		ad.setNegativeButton( mContext.getString(R.string.MainFinish_OKButton) , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int whichButton) {
					di.cancel();
				}
			} );
	    ad.setCancelable(true);
	    ad.show();
	}
}
