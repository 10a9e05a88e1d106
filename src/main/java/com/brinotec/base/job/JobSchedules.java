/*
 * Tags a job with the thread kind it should run on, which AsyncJob reads through getThread.
 */
package com.brinotec.base.job;

/**
 * 调度线程
 */

public class JobSchedules {
    public static int THREAD_IO = 1;
    /**
     * Values are compared with ==; toString treats any value other than THREAD_IO as main.
     */
    public static int THREAD_MAIN = 0;
    private int thread;

    private JobSchedules(int thread) {
        this.thread = thread;
    }

    public static JobSchedules io() {
        return new JobSchedules(THREAD_IO);
    }

    public static JobSchedules mainThread() {
        return new JobSchedules(THREAD_MAIN);
    }

    public int getThread() {
        return thread;
    }

    @Override
    public String toString() {
        return "JobSchedules in " + (thread == THREAD_IO ? "io" : "main");
    }
}
