/*
 * Tests that a notification item, subclassed here to record each show call instead of drawing one,
 * marks a render as changed only when its status moved, and that cancel removes the system
 * notification with its id. The cancel test reads Robolectric's shadow NotificationManager.
 */
package com.liulishuo.filedownloader.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evrovex.ustv.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A notification item reports whether its status moved since the last render, and cancels its notification. */
@RunWith(ServerTestRunner.class)
public class NotificationItemTest {

    /**
     * Each show call is recorded as {statusChanged, status, total, sofar}, so the test can check
     * what the base class passed to it.
     */
    static class Item extends BaseNotificationItem {
        final List<Object[]> renders = new ArrayList<>();

        Item(int id) {
            super(id, "title", "content");
        }

        @Override
        public void show(boolean statusChanged, int status, boolean isShowProgress) {
            renders.add(new Object[]{statusChanged, status, getTotal(), getSofar()});
        }
    }

    @Test
    public void rendersChangedOnlyWhenTheStatusMoved() {
        Item item = new Item(7);
        item.updateStatus(3);
        item.update(100, 10);
        item.update(100, 20);
        item.setStatus(-3);
        item.update(100, 100);
        // The five calls must give exactly three renders: status 3 marked changed, then an
        // unchanged one with sofar 20, then status -3 marked changed.
        assertEquals(3, item.renders.size());
        assertEquals(true, item.renders.get(0)[0]);
        assertEquals(3, item.renders.get(0)[1]);
        assertEquals(false, item.renders.get(1)[0]);
        assertEquals(20, item.renders.get(1)[3]);
        assertEquals(true, item.renders.get(2)[0]);
        assertEquals(-3, item.renders.get(2)[1]);
    }

    @Test
    public void cancelsItsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 7 is posted first, so its removal can only come from cancel on an item with the same
        // id.
        manager.notify(7, new Notification());
        assertNotNull(shadowOf(manager).getNotification(7));
        new Item(7).cancel();
        assertNull(shadowOf(manager).getNotification(7));
    }
}
