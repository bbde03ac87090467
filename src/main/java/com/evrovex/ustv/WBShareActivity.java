/*
 * Empty subclass of the Umeng Weibo share callback activity that adds no behavior.
 */
package com.evrovex.ustv;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
