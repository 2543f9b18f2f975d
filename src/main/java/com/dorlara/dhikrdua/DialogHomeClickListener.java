package com.dorlara.dhikrdua;

import android.app.Dialog;
import android.view.View;

/**
 * Home button of a nested preference screen's dialog: closes the dialog, back to the parent
 * screen. AboutActivity and SettingsActivity both use it.
 */
public class DialogHomeClickListener implements View.OnClickListener {

	private final Dialog dialog;

	public DialogHomeClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
