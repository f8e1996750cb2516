// Stand-in for the channel SDK (sign-in, pay, exit): not the real SDK; lets the app run.
package com.krmtqdsuc;

import android.app.Activity;

import com.krmtqdsuc.entity.GameRoleInfo;
import com.krmtqdsuc.entity.OrderInfo;
import com.krmtqdsuc.notifier.PayNotifier;

public class Payment {

    private static final Payment INSTANCE = new Payment();

    private boolean paid = false;

    private Payment() {
    }

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        PayNotifier notifier = Platform.getInstance().getPayNotifier();
        if (notifier == null) {
            return;
        }
        if (paid) {
            notifier.onSuccess(orderInfo.getGoodsID(), orderInfo.getGoodsName(), orderInfo.getCpOrderID());
        } else {
            notifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "stand-in: no billing");
        }
    }
}
