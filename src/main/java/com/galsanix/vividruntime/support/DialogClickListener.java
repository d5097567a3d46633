package com.galsanix.vividruntime.support;

import android.content.DialogInterface;

/**
 * クリックを ClickHandler に委譲するリスナー
 * @see ClickHandler
 *
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
	/** デリゲートするハンドラ */
	private ClickHandler handler;

	/**
	 * ハンドラの作成
	 * @param handler 実際の操作に使うハンドラ
	 */
	DialogClickListener(ClickHandler handler) {
		// The handler is not null-checked, so a null handler fails only on the first click.
		this.handler = handler;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// "which" is forwarded unchanged: a button constant or a list index.
		handler.handleClick(which);
	}
}
