/*
 * Empty concrete subclass; all of its behaviour comes from GYBaseActivity.
 */
package com.pelvero;

public class GYActivity extends GYBaseActivity {
}
