/*
 * Callback for cancelling a diagnostic topic dialog, passing back the topic type.
 */
package com.ixsanex.ixsanex.listener;

public interface DialogDiagnosticTopicListener
{
	void onBtnCancelClick(int topicType);
}
