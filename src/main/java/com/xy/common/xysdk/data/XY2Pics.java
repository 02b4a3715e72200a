package com.xy.common.xysdk.data;

/**
 * 验证码背景图片
 */
public class XY2Pics {
}
