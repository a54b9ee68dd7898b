/*
 * Base for tasks: subclasses put their work in onWorker and may override onError. Because run()
 * catches Throwable, Errors are routed to onError too, and run() returns normally to the executing
 * thread.
 */
package com.daldara.game.sdk.deviceid.utils;

/**
 * Runnable 基类：run() 执行 onWorker()，抛出的任何 Throwable 交给 onError()
 */
public abstract class Worker implements Runnable {

    @Override
    public void run() {
        try {
            onWorker();
        } catch (Throwable e) {
            onError(e);
        }
    }

    protected abstract void onWorker() throws Throwable;

    /**
     * 默认打印异常，子类覆盖时可调用 super.onError
     */
    protected void onError(Throwable e) {
        e.printStackTrace();
    }
}
