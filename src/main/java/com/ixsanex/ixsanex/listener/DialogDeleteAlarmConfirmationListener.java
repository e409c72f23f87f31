/*
 * Callbacks for the delete and cancel buttons of an alarm deletion confirmation dialog.
 */
package com.ixsanex.ixsanex.listener;

public interface DialogDeleteAlarmConfirmationListener
{
	void onBtnDeleteClick();
	void onBtnCancelClick();
}
