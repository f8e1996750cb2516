/*
 * Builds an AlertDialog that can't be cancelled, whose two buttons forward to a
 * DialogClickListener: confirm for the positive button and cancel for the negative one.
 */
package com.briratix.ball8game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
  public interface DialogClickListener {
    void confirm();
    void cancel();
  }

  /**
   * Builds a two-button dialog; the caller shows it.
   */
  public static Dialog showSelectDialog(Context context, String title, String message, String cancelText, String confirmText, final DialogClickListener listener) {
    // With setCancelable(false) the back key and outside taps don't close it, so only a button
    // does; the listener must be non-null, since both clicks call it.
    return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            listener.confirm();
          }
        })
        .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            listener.cancel();
          }
        })
        .setCancelable(false).create();
  }
}
