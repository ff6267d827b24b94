package com.norritec.ejb.mdb;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class to keep track of the delivery count of messages (through JMSMessageId). Entries that have not been updated
 * within the expiry time are removed by a housekeeping thread.
 *
 */
public class MessageIdCache {

    private static final Logger logger = LoggerFactory.getLogger("MessageIdCache");

    /** Singleton */
    private static final MessageIdCache INSTANCE = new MessageIdCache();

    // -----------------------------------------------------------------------------
    // ---Data declarations -----------------------------

    /** Thread runs every interval in seconds. */
    private static final int HOUSEKEEPING_INTERVAL_SECONDS = 10;

    /** Expire the MessageIdCache if not modified for given number of seconds. */
    private static final int EXPIRY_TIME_SECONDS = 30;

    private final ScheduledExecutorService housekeepingExecutor =
            Executors.newSingleThreadScheduledExecutor();
    private final ConcurrentHashMap<String, MessageInfo> messageIdMap = new ConcurrentHashMap<String, MessageInfo>(10);
    // --- To synchronize between housekeeper thread and messageIdMap modifications.
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final long expiryTime;
    private final TimeUnit expiryTimeUnit = TimeUnit.MILLISECONDS;
    
    private class CacheMonitor implements Runnable {

        /**
         * Cleanup the mesageIdMap depending on the expiry periods.
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {

            // --- Check for messages that have already been processed and removed from the queue.
            // --- Only messages that have failed will remain in the cache.
            // --- Go through each entry and find entries that have not been updated for
            // expiryTime seconds.

            // --- Nothing to do
            if (messageIdMap.isEmpty()) {
                // TODO: Is this correct? Could be that we shouldn't do this at all.
                Thread.yield();
            }

            long currentTime = System.currentTimeMillis();

            // --- Get a copy of the current set of entries to check.
            lock.writeLock().lock();
            Set<String> keys = new HashSet<String>(messageIdMap.keySet());
            lock.writeLock().unlock();

            logger.debug("number of messages in cache: " + keys.size());

            // --- List of messages to be removed.
            Set<String> staleMessages = new HashSet<String>(10);

            for (String key : keys) {
                MessageInfo messageInfo = messageIdMap.get(key);

                if (messageInfo == null) {
                    // --- this entry was removed, continue to next.
                    continue;
                }

                long lastUpdateTime = messageInfo.getLastUpdateTime();
                long interval = currentTime - lastUpdateTime;

                long elapsedTime = TimeUnit.MILLISECONDS.convert(interval, expiryTimeUnit);

                // --- if elapsed time is more that expiryTime mark the record to be removed.
                if (elapsedTime > expiryTime) {
                    staleMessages.add(key);
                }
            }

            // --- Remove all messages that have been in the cache for too long.
            lock.writeLock().lock();
            for (String key : staleMessages) {
                MessageInfo messageInfo = messageIdMap.get(key);
                if (messageInfo == null) {
                    // --- this entry was removed, continue to next.
                    continue;
                }
                long lastUpdateTime = messageInfo.getLastUpdateTime();
                long interval = currentTime - lastUpdateTime;

                long elapsedTime = TimeUnit.MILLISECONDS.convert(interval, expiryTimeUnit);
                if (elapsedTime > expiryTime) {
                    // --- Remove the message from the cache
                    remove(key);
                }
            }
            lock.writeLock().unlock();
        }

    }

    /** Class to keep count status of the message. */
    private class MessageInfo {

        private int retryCount;

        private long lastUpdateTime;

        public MessageInfo(int value) {
            retryCount = value;
            lastUpdateTime = System.currentTimeMillis();
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public int getRetryCount() {
            return retryCount;
        }
    }

    // ---------------------------------
    // ---Constructor ----
    // ---------------------------------
    /** Initialize and fire up the housekeeping thread. */
    private MessageIdCache() {

        int intervalSeconds;

        try {
            intervalSeconds =
                    Integer.parseInt(ApplicationProperties.getNullableProperty("ouaf.mbd.housekeepingInterval"));
            if (intervalSeconds <= 0) {
                intervalSeconds = HOUSEKEEPING_INTERVAL_SECONDS;
                // TODO: write log entry
            }
        } catch (NumberFormatException n) {
            intervalSeconds = HOUSEKEEPING_INTERVAL_SECONDS;
            // TODO: write log entry
        }

        int expiryTimeSeconds;

        try {
            expiryTimeSeconds = Integer.parseInt(ApplicationProperties.getNullableProperty("ouaf.mbd.expiryTime"));
            if (expiryTimeSeconds <= 0) {
                expiryTimeSeconds = EXPIRY_TIME_SECONDS;
                // TODO: write log entry
            }
        } catch (NumberFormatException n) {
            expiryTimeSeconds = EXPIRY_TIME_SECONDS;
            // TODO: write log entry
        }

        // Fire up housekeeping thread. Runs at every housekeeping interval.
        housekeepingExecutor.scheduleWithFixedDelay(new CacheMonitor(), 0, intervalSeconds, TimeUnit.SECONDS);

        expiryTime = TimeUnit.MILLISECONDS.convert(expiryTimeSeconds, TimeUnit.SECONDS);

        logger.debug("intervalSeconds=" + intervalSeconds + ", expiryTimeSeconds= " + expiryTimeSeconds);

    }

    public static MessageIdCache getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------
    // ---public methods-- On the cache
    // ------------------------------------------------
    // --- The read lock guards the entries so that the housekeeping thread doesn't interfere.

    public MessageInfo put(String key, Integer value) {
        lock.readLock().lock();
        try {
            return messageIdMap.put(key, new MessageInfo(value));
        } finally {
            lock.readLock().unlock();
        }
    }

    public MessageInfo remove(String key) {
        lock.readLock().lock();
        try {
            return messageIdMap.remove(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    public int get(String key) {
        lock.readLock().lock();
        try {
            MessageInfo messageInfo = messageIdMap.get(key);
            if (messageInfo == null) {
                return 0;
            } else {
                return messageInfo.getRetryCount();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public int size() {
        return messageIdMap.size();
    }

}
