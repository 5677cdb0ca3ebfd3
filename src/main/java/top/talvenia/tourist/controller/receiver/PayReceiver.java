/*
 * Broadcast receiver whose onReceive takes no action on the intent it gets; it only exposes the
 * extra key name for a pay order id.
 */
package top.talvenia.tourist.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PayReceiver extends BroadcastReceiver {

    public static final String KEY_PAY_ORDER_ID = "key_pay_order_id";

    @Override
    public void onReceive(final Context context, Intent intent) {
    }

}
