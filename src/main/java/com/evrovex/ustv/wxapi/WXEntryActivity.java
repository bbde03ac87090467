/*
 * Empty subclass of the Umeng WeChat callback activity, relying entirely on inherited handling.
 */
package com.evrovex.ustv.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
