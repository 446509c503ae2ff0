/*
 * When the dialog is cancelled, dismisses it and tells the online service screen to show its
 * status bar.
 */
package com.norsato.zuoche.ui;

import android.content.DialogInterface;

class ServiceCancelListener implements DialogInterface.OnCancelListener {
  ServiceCancelListener(ServiceOnline online){
      this.serviceOnline=online;
  }
  final ServiceOnline serviceOnline;
  @Override
  public void onCancel(DialogInterface dialog) {
      dialog.dismiss();
      serviceOnline.showStatusBar();
  }
}
