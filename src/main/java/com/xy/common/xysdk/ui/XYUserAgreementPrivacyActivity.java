package com.xy.common.xysdk.ui;

/**
 * 用户协议/隐私页，extra "code" (完成于后续任务)
 */
public class XYUserAgreementPrivacyActivity extends BaseControlActivity {
}
