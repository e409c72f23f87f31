/*
 * Callbacks for a profile settings dialog: cancel, or confirm with the new value.
 */
package com.ixsanex.ixsanex.listener;

public interface DialogProfileSettingsListener 
{
	void onBtnCancelClick();
	void onBtnClick(String newValue);

}
