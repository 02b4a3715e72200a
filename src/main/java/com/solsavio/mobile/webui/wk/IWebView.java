package com.solsavio.mobile.webui.wk;

/** The web view a web-view plugin hands out. */
public interface IWebView {
}
