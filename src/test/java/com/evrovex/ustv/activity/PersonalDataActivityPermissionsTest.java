/*
 * Opens PersonalDataActivity and taps the avatar row and one popup item, which makes the activity
 * ask for runtime permissions; chooseAvatar returns the request the shadow activity recorded. The
 * test then answers through onRequestPermissionsResult with that request code and permission list,
 * as the system would. Granted, the gallery pick intent starts; one denial shows the help dialog,
 * whose positive button opens the app's settings page.
 */
package com.evrovex.ustv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.ustv.R;
import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A runtime permission asked by PermissionsUtils from a screen (the avatar choice of PersonalDataActivity), with
 * the answer forwarded by BaseActivity.onRequestPermissionsResult: granted runs the job (the gallery opens), denied
 * shows the help dialog whose "设置" opens the app's settings page.
 */
@RunWith(ServerTestRunner.class)
public class PersonalDataActivityPermissionsTest {

    @Test
    public void grantedOpensTheGallery() {
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = chooseAvatar(activity, R.id.choose_album);
        // The album choice asks only for storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // Also granted in the shadow application, so any permission check made after the answer
        // sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The gallery pick is ACTION_GET_CONTENT for any image type.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void deniedShowsTheHelpDialogLeadingToTheSettings() {
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = chooseAvatar(activity, R.id.take_photo);
        // The camera choice asks for the camera and storage, in that order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);

        // One denial among the two answers is enough to show the help dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().startsWith("当前应用缺少必要权限"));

        // The positive button is the 设置 one; idling runs work it posts before the started intent
        // is read.
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's package.
        assertEquals("package:com.evrovex.ustv", settings.getDataString());
    }

    /** Taps the avatar row, then the popup's item; returns the permission request it made. */
    private static ShadowActivity.PermissionsRequest chooseAvatar(PersonalDataActivity activity, int item) {
        activity.findViewById(R.id.mHeadRL).performClick();
        // The popup the avatar tap showed, read as the latest from the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }
}
