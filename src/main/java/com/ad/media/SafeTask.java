/*
 * Runs execute and logs any Throwable through Logger, so nothing escapes run.
 */
package com.ad.media;

abstract class SafeTask
implements Runnable {

    abstract void execute() throws Exception;

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }
}
