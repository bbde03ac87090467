package com.evrovex.ustv.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.evrovex.ustv.WBShareActivity;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat and Weibo SDKs can reach their callback screens (declared as those SDKs look them up),
 * which open and close at once.
 */
@RunWith(ServerTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void shareCallbacksAreReachableAndClose() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // WeChat starts <package>.wxapi.WXEntryActivity by name; Weibo by its action within the package
        ActivityInfo wx = pm.getActivityInfo(new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"), 0);
        assertTrue(wx.exported);
        Intent weibo = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage(app.getPackageName());
        assertEquals(WBShareActivity.class.getName(), pm.resolveActivity(weibo, 0).activityInfo.name);

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, weibo).setup().get().isFinishing());
    }
}
