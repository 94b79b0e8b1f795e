/*
 * Stand-in for LiveChat's in-app chat SDK (com.livechatinc.inappchat), which no registry here
 * serves. It is a plain screen that shows the chat it was asked to open: the licence, group and
 * visitor name from its extras. No chat is held.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("Live chat\nLicence: " + getIntent().getStringExtra("KEY_LICENCE_NUMBER")
                + "\nGroup: " + getIntent().getStringExtra("KEY_GROUP_ID")
                + "\nVisitor: " + getIntent().getStringExtra("KEY_VISITOR_NAME"));
        setContentView(text);
    }
}
