/*
 * Builds and shows an alert titled with the connect-failure string, with the url as its message
 * and one cancel button. Both the button and the back key end in MediaUrlDialogHandler.onCancel,
 * so the caller reacts in one place. Each show call builds a new dialog.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar.Viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drarilor.mobile.firefly.R;

/**
 * Tells the user that the stream at url could not be played.
 */
public class MediaUrlDialog {

	public interface MediaUrlDialogHandler {
		void onCancel();
	}

	private Context mContext;
	private String mUrl;
	private MediaUrlDialogHandler mHandler;

	public MediaUrlDialog(Context context, String url, MediaUrlDialogHandler handler) {
		mContext = context;
		mUrl = url;
		mHandler = handler;
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.connect_fail)
				.setMessage(mUrl)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() rather than dismiss(), so the cancel listener below also runs
						// for the button.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mHandler.onCancel();
					}
				})
				.create().show();
	}
}
