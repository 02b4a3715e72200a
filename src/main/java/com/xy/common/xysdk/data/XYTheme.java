/*
 * Global theme values kept in static fields, so every screen reads the same set and a change is
 * seen everywhere. Colors are hex strings, and sizes are ints and floats.
 */
package com.xy.common.xysdk.data;

/**
 * 主题（由 XYLoginCenter.XYTheme 填充）
 */
public class XYTheme {
    public static String mainColor = "#FF7A00";
    public static String backgroundColor = "#FFFFFF";
    public static String primaryColor = "#333333";
    public static String supportColor = "#666666";
    public static String secondaryColor = "#999999";
    public static String buttonColor = "#FFFFFF";
    /**
     * These widths and heights start at 0 until something sets them.
     */
    public static int littledialogbackgroundColorWidth = 0;
    public static int littledialogbackgroundColorHeight = 0;
    public static int bigdialogbackgroundColorWidth = 0;
    public static int bigdialogbackgroundColorHeight = 0;
    public static int dialogWidth = 0;
    public static int dialogHeight = 0;
    public static int UIWidth = 0;
    public static int UIHeight = 0;
    public static int buttonWidth = 0;
    public static int buttonHeight = 0;
    /**
     * Default radii and text sizes; no units are given here.
     */
    public static float UIRadius = 8f;
    public static float buttonRadius = 6f;
    public static float buttonSize = 14f;
    public static float loginTipSize = 16f;
    public static float accountSize = 13f;
}
