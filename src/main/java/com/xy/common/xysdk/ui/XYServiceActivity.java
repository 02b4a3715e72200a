package com.xy.common.xysdk.ui;

/**
 * 客服页 (完成于后续任务)
 */
public class XYServiceActivity extends BaseControlActivity {
}
