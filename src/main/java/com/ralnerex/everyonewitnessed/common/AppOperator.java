/*
 * Lazily creates one cached thread pool on the first request and returns that same pool to every
 * caller. The method is synchronized, so concurrent first calls cannot create two pools.
 */
package com.ralnerex.everyonewitnessed.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared background executor.
 */
public class AppOperator {
    private static Executor mExecutor;

    public static synchronized Executor getExecutor() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        return mExecutor;
    }
}
