/*
 * Wraps an AlertDialog with one positive button; the constructor builds it and Show displays it,
 * so one instance can be shown again after it closes.
 */
package com.starvedia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message box with one button. It is built by the constructor and shown by Show().
 */
public class MsgDialog {
	private final AlertDialog dialog;

	/**
	 * A message with an OK button that only closes the box.
	 */
	public MsgDialog(Context context, int msgId) {
		this(context, -1, msgId, true, android.R.string.ok, null);
	}

	/**
	 * A titleId of -1 means no title.
	 */
	public MsgDialog(Context context, int titleId, int msgId, boolean cancelable, int buttonId,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if (titleId != -1)
			ab.setTitle(titleId);
		ab.setMessage(msgId);
		// When false, the back key does not close the box.
		ab.setCancelable(cancelable);
		// A null listener still closes the box, because AlertDialog buttons dismiss it by default.
		ab.setPositiveButton(buttonId, listener);
		dialog = ab.create();
	}

	public void Show() {
		dialog.show();
	}
}
