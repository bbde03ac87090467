package com.liulishuo.filedownloader.g;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Keeps notification data and a pair of statuses, current (f) and last reported (g). Subclasses
 * render through a(boolean, int, boolean).
 */
public abstract class a_2 {
    private int a;
    private String e;
    private String d;
    private int f = 0;
    private int g = 0;
    private int b;
    private int c_4;
    private NotificationManager h;
    private static final byte[] i = new byte[]{50, (byte)-63, 53, (byte)-55, (byte)-3, 1, (byte)-15, (byte)-7, (byte)-1, (byte)-10, (byte)-6, 15, (byte)-15, 2, (byte)-5};
    private static int j = 135;

    public a_2(int notificationId, String title, String content) {
        this.a = notificationId;
        this.d = title;
        this.e = content;
    }

    public void a(boolean flag) {
        // j() runs before h(), so the changed flag compares against the previous snapshot; h()
        // then records the current status as reported.
        this.a(this.j(), this.h(), flag);
    }

    public abstract void a(boolean changed, int status, boolean flag);

    public void a(int total, int progress) {
        this.b = total;
        this.c_4 = progress;
        this.a(true);
    }

    public void a(int status) {
        this.f = status;
    }

    public void a() {
        // Cancels by the current id, so changing it with b(int) first cancels a different
        // notification.
        this.b().cancel(this.a);
    }

    protected NotificationManager b() {
        if (this.h == null) {
            Context context = com.liulishuo.filedownloader.i.c.a();
            int seed = i[5] - 1;
            // The system service is looked up once on first call and cached after.
            this.h = (NotificationManager) context.getSystemService(a(seed, seed, seed).intern());
        }

        return this.h;
    }

    public int c() {
        return this.a;
    }

    public void b(int notificationId) {
        this.a = notificationId;
    }

    public int d() {
        return this.b;
    }

    public void c(int total) {
        this.b = total;
    }

    public int e() {
        return this.c_4;
    }

    public void d(int progress) {
        this.c_4 = progress;
    }

    public String f() {
        return this.d;
    }

    public void a(String title) {
        this.d = title;
    }

    public String g() {
        return this.e;
    }

    public void b(String content) {
        this.e = content;
    }

    public int h() {
        // Snapshots the current status as reported, so j() returns false until the status changes
        // again.
        this.g = this.f;
        return this.f;
    }

    public void e(int status) {
        this.f = status;
    }

    public int i() {
        return this.g;
    }

    public boolean j() {
        return this.g != this.f;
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
