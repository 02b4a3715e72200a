/*
 * Shows one of two agreement texts in the shared text layout, chosen by the "code" intent extra;
 * the back view finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 用户协议/隐私页，extra "code"："1" 为用户协议与隐私政策，其它为隐私政策
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId(this, "layout", "xyyou_activity_text"));
        // Normalises the extra to "1" or "2". A missing value or any other value, null included,
        // selects "2", so only two resource pairs are ever looked up, e.g.
        // xyyou_agreement_title_2.
        String code = "1".equals(getIntent().getStringExtra("code")) ? "1" : "2";
        TextView tvTitle = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_title_text"));
        TextView tvContent = findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_content_text"));
        tvTitle.setText(ResourceUtils.getId(this, "string", "xyyou_agreement_title_" + code));
        tvContent.setText(ResourceUtils.getId(this, "string", "xyyou_agreement_text_" + code));
        findViewById(ResourceUtils.getId(this, "id", "xyyou_tv_back_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
