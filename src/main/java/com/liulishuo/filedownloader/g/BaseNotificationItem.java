package com.liulishuo.filedownloader.g;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Keeps notification data and a pair of statuses, current (status) and last reported (lastStatus).
 * Subclasses render through show(boolean, int, boolean).
 */
public abstract class BaseNotificationItem {
    private int id;
    private String desc;
    private String title;
    private int status = 0;
    private int lastStatus = 0;
    private int total;
    private int sofar;
    private NotificationManager manager;
    private static final byte[] i = new byte[]{50, (byte)-63, 53, (byte)-55, (byte)-3, 1, (byte)-15, (byte)-7, (byte)-1, (byte)-10, (byte)-6, 15, (byte)-15, 2, (byte)-5};
    private static int j = 135;

    public BaseNotificationItem(int notificationId, String title, String desc) {
        this.id = notificationId;
        this.title = title;
        this.desc = desc;
    }

    public void show(boolean isShowProgress) {
        // isChanged() runs before getStatus(), so the changed flag compares against the previous
        // snapshot; getStatus() then records the current status as reported.
        this.show(this.isChanged(), this.getStatus(), isShowProgress);
    }

    public abstract void show(boolean statusChanged, int status, boolean isShowProgress);

    public void update(int total, int sofar) {
        this.total = total;
        this.sofar = sofar;
        this.show(true);
    }

    public void updateStatus(int status) {
        this.status = status;
    }

    public void cancel() {
        // Cancels by the current id, so changing it with setId(int) first cancels a different
        // notification.
        this.getManager().cancel(this.id);
    }

    protected NotificationManager getManager() {
        if (this.manager == null) {
            Context context = com.liulishuo.filedownloader.i.c.a();
            int seed = i[5] - 1;
            // The system service is looked up once on first call and cached after.
            this.manager = (NotificationManager) context.getSystemService(a(seed, seed, seed).intern());
        }

        return this.manager;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int notificationId) {
        this.id = notificationId;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSofar() {
        return this.sofar;
    }

    public void setSofar(int sofar) {
        this.sofar = sofar;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        // Snapshots the current status as reported, so isChanged() returns false until the status
        // changes again.
        this.lastStatus = this.status;
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLastStatus() {
        return this.lastStatus;
    }

    public boolean isChanged() {
        return this.lastStatus != this.status;
    }

    // Decodes an obfuscated string from the byte table.
    private static String a(int offsetSeed, int lengthSeed, int valueSeed) {
        // Output is 12 - 3*lengthSeed bytes and must be at least one. Each byte after the first is
        // the previous byte plus the next table byte plus 4, reading from offsetSeed*3+4.
        int length = 12 - lengthSeed * 3;
        byte[] data = i;
        int value = valueSeed * 3 + 110;
        int start = offsetSeed * 3 + 4;
        byte[] out = new byte[length];
        int index;
        int pos;
        if (data == null) {
            index = 0;
            pos = start;
            pos++;
            value = value + start + 4;
        } else {
            index = 0;
            pos = start;
        }

        while (true) {
            out[index] = (byte) value;
            if (++index == length) {
                // This String constructor sets each char's high byte to 0, so every char is its
                // byte read as unsigned 0 to 255.
                return new String(out, 0);
            }

            byte next = data[pos];
            pos++;
            value = next + value + 4;
        }
    }
}
