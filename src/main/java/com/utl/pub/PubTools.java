/*
 * Shows dialogs for the screens: a two-button dialog that reports its answer to a
 * DialogDealInterface, a quit confirmation built on that dialog, and a progress dialog wrapped
 * around ProgressDialogInterface work. startDisplay runs the work on the calling thread, between
 * show and dismiss. addBirthdayShow posts the work to a Handler and leaves dismissing the dialog
 * to the Handler's owner. sumbitRecord only writes to the log.
 */
package com.utl.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.dorletor.R;
import com.dorletor.interfaces.DialogDealInterface;
import com.dorletor.interfaces.ProgressDialogInterface;

public class PubTools {
	public static void showDialog(String title, String message, String okText, String cancelText, Context c, final DialogDealInterface d) {
		// show builds the dialog and displays it at once; the callbacks run when a button is
		// pressed.
		new AlertDialog.Builder(c)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					d.clickOK();
				}
			})
			.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					d.clickCancle();
				}
			})
			.show();
	}

	/** asks before the app is closed */
	public static void showDialog(final Activity a) {
		showDialog(a.getString(R.string.quit), a.getString(R.string.quit_confirm), a.getString(R.string.confirm), a.getString(R.string.cancel), a,
				new DialogDealInterface() {
					@Override
					public void clickOK() {
						// OK finishes the activity passed in, while cancel only closes the dialog.
						a.finish();
					}
					@Override
					public void clickCancle() {
					}
				});
	}

	/** shows pd while p works, then p's result */
	public static void startDisplay(ProgressDialog pd, ProgressDialogInterface p, int what, String title, String message) {
		pd.setTitle(title);
		pd.setMessage(message);
		pd.show();
		// start runs synchronously here, after show and before dismiss.
		p.start();
		pd.dismiss();
		p.showMsg();
	}

	/** shows pd and lets h run p; h's owner dismisses pd when the work sends what */
	public static void addBirthdayShow(ProgressDialog pd, final ProgressDialogInterface p, int what, String title, String message, Handler h) {
		pd.setTitle(title);
		pd.setMessage(message);
		pd.show();
		// Posting lets this method return after show, and start runs later on h's thread.
		h.post(new Runnable() {
			@Override
			public void run() {
				p.start();
			}
		});
	}

	public static void sumbitRecord(String record) {
		Log.i("record", record);
	}
}
