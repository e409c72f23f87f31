/*
 * Callbacks for a two-button dialog; the positive-button callback is overloaded to optionally
 * carry a request code and a list position.
 */
package com.ixsanex.ixsanex.listener;

import android.content.DialogInterface;

public interface DialogTwoButtonListener
{
    void onBtnPositiveClick(DialogInterface dialog);
    void onBtnNegativeClick(DialogInterface dialog);

    void onBtnPositiveClick(DialogInterface dialog, int requestCode);

    void onBtnPositiveClick(DialogInterface dialog, int requestCode, int position);
}
