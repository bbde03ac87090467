/*
 * Keeps a single, lazily created cached thread pool for the app and runs submitted tasks on it,
 * reusing idle threads and adding new ones when none are free.
 */
package com.evrovex.ustv.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static ExecutorService mCachedThreadPool;

    public synchronized static ExecutorService createThreadPool() {
        if (mCachedThreadPool == null) {
            synchronized (ThreadPoolUtils.class) {
                if (mCachedThreadPool == null) {
                    mCachedThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
        return mCachedThreadPool;
    }

    public static void execute(Runnable runnable) {
        // The pool is created on first use, so execute works without an earlier call to
        // createThreadPool.
        if (mCachedThreadPool == null) {
            mCachedThreadPool = createThreadPool();
        }

        mCachedThreadPool.execute(runnable);
    }
}
