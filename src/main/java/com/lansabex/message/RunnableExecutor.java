/*
 * Hands work to an executor, with submit reporting its outcome as a boolean.
 */
package com.lansabex.message;

public interface RunnableExecutor {
    /**
     * 提交Runnable
     */
    boolean submit(Runnable r);
}
