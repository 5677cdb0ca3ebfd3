// Stand-in for the Ping++ SDK's PaymentActivity (the app reaches it through the manifest alias
// .wxapi.WXPayEntryActivity). It pays nothing: it finishes at once with RESULT_OK and the extras
// "pay_result" = "cancel", "error_msg" = "user_cancelled", "extra_msg" = "". Only when a test has
// set payOnce to true does the next start answer "pay_result" = "success" (with empty messages);
// payOnce then falls back to false.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static volatile boolean payOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (payOnce) {
            payOnce = false;
            data.putExtra("pay_result", "success");
            data.putExtra("error_msg", "");
        } else {
            data.putExtra("pay_result", "cancel");
            data.putExtra("error_msg", "user_cancelled");
        }
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
