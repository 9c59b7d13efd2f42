/*
 * Runs one queue item through a subclass's processData on the thread that calls run. initialize
 * must come first, copying the queue definition and the item into the fields. run then sets the
 * item's logging id on the thread, processes the item, tells developer-mode listeners it is done,
 * pauses for the configured time and logs how long it took. Any exception from processing or the
 * pause is logged, not thrown, and the logging id is cleared in every case so the thread does not
 * carry it into its next job.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.sym.logging.LoggingThreadLocal;
import com.me.devicemanagement.framework.server.queue.dev.DevCsezQueueListenerHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes one item of a DCQueue. The queue creates the processor class named in the queue
 * definition for each item, fills the fields below and runs it on the queue's worker thread.
 */
public abstract class DCQueueDataProcessor implements Runnable {

    protected Logger logger = Logger.getLogger("DCQueueLogger");
    protected DCQueueData qData = null;
    protected DCQueueMetaData qMetaData = null;
    protected String queueName = null;
    protected long sleepBetweenProcess = 0L;

    /**
     * Package-private and needed before run: without it qData is null, run's first line throws,
     * and the catch only logs it.
     */
    void initialize(DCQueueMetaData metaData, DCQueueData data) {
        this.qMetaData = metaData;
        this.qData = data;
        this.queueName = metaData.queueName;
        this.sleepBetweenProcess = metaData.sleepBetweenProcess;
    }

    @Override
    public void run() {
        try {
            LoggingThreadLocal.setLoggingId(qData.loggingId);
            long startTime = System.currentTimeMillis();
            processData(qData);
            if (SyMUtil.isCsezDevMode()) {
                // 2: processing-completed event
                DevCsezQueueListenerHandler.getInstance().invokeListeners(2, qMetaData, qData);
            }
            if (sleepBetweenProcess > 0) {
                Thread.sleep(sleepBetweenProcess);
            }
            // The logged time is measured from before processData, so it includes the
            // sleepBetweenProcess pause.
            logger.log(Level.FINE, "{0}: {1} processed in {2} ms", new Object[]{queueName, qData.fileName, System.currentTimeMillis() - startTime});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DCQueueDataProcessor: Caught exception while processing data: " + qData, ex);
        } finally {
            LoggingThreadLocal.clearLoggingId();
        }
    }

    public abstract void processData(DCQueueData qData) throws Exception;
}
