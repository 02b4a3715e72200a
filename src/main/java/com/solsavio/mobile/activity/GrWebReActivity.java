package com.solsavio.mobile.activity;

import android.app.Activity;

/** Placeholder: the H5 pay page (extras "bg", "pay_url") belongs to a later issue. */
public class GrWebReActivity extends Activity {
}
