/*
 * Screen that hosts ConversationListFragment through BaseActivity's initFragment hook;
 * activityStart opens it and does nothing when given a null Context.
 */
package com.ralratix.testtalk.chat;

import android.content.Context;
import android.content.Intent;

import com.ralratix.testtalk.BaseActivity;

public class ConversationListActivity extends BaseActivity {

    public static void activityStart(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ConversationListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void initFragment() {
        setFragment(ConversationListFragment.newInstance());
    }
}
