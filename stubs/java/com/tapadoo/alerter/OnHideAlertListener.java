// Stand-in for Alerter's (com.tapadoo.alerter) hide callback.
package com.tapadoo.alerter;

public interface OnHideAlertListener {
    void onHide();
}
