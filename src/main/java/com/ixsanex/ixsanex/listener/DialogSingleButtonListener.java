/*
 * Callback for the single button of a dialog, handing back the dialog that was clicked.
 */
package com.ixsanex.ixsanex.listener;

import android.content.DialogInterface;

public interface DialogSingleButtonListener
{
	void onButtonClicked(DialogInterface dialog);
}
