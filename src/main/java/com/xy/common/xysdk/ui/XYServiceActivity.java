/*
 * Shows a static help page: the title and body text are looked up by resource name, and the back
 * view finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 客服页：常见问题与帮助
 */
public class XYServiceActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the text layout with the agreement page. Names are resolved at run time, so a
        // renamed resource yields id 0 and fails here rather than at build time.
        setContentView(ResourceUtils.getId(this, "layout", "xyyou_activity_text"));
        TextView tvTitle = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_title_text"));
        TextView tvContent = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_content_text"));
        tvTitle.setText(ResourceUtils.getId(this, "string", "xyyou_service_title"));
        tvContent.setText(ResourceUtils.getId(this, "string", "xyyou_service_text"));
        findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_back_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
