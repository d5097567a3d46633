/*
 * Makes the launcher's blank view visible, then shows a short toast holding a 1x1 bitmap. It posts
 * two delayed tasks on the launcher's handler: a ToastCancelTask that gets the toast after 1000
 * ms, and a HideViewTask after 2000 ms.
 */
package com.galsanix.vividruntime.launcher;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

// ブランクのトーストを表示する処理。
final class BlankToastRunnable implements Runnable {
	final Launcher launcher;
	
	BlankToastRunnable(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		launcher.blankView.setVisibility(View.VISIBLE);
		// The alpha byte is 0x01, so the view is almost fully transparent but is still drawn.
		launcher.blankView.setBackgroundColor(0x01000000);
		launcher.blankView.invalidate();
		// A new ARGB_8888 bitmap starts with all pixels zero, so the toast view is a single
		// transparent pixel.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
		ImageView image = new ImageView(launcher.getApplicationContext());
		image.setImageBitmap(bitmap);
		Toast toast = new Toast(launcher.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(image);
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		toast.show();
		launcher.handler.postDelayed(new ToastCancelTask(this, toast), 1000);
		launcher.handler.postDelayed(new HideViewTask(this), 2000);
	}
}
