package com.beldevia.colligate.chat.chat;

import android.os.Bundle;
import android.widget.TextView;

import com.beldevia.colligate.BaseAppActivity;
import com.beldevia.colligate.R;

/**
 * Shows the header title passed in the "title" extra and the notice text passed in the "content" extra.
 */
public class NoticeInfoActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);
        initBase();
        String title = getIntent().getStringExtra("title");
        // The extra keys must match the ones NoticeListActivity puts on the Intent.
        String content = getIntent().getStringExtra("content");
        TextView txtTitle = findViewById(R.id.title);
        TextView txtContent = findViewById(R.id.detail);
        txtTitle.setText(title);
        txtContent.setText(content);
    }
}
