/*
 * Runs a unit of work on a background pool or the main looper and hands results and errors to
 * callbacks on a chosen thread. A job is built with create, configured through chained setters
 * that mutate and return the same instance, and started with subscribe. The work receives the
 * single subscriber field, whose onNext and onError dispatch to the observer and the doOnNext and
 * doOnError actions. onError may instead restart the work through retryWhen, or turn the error
 * into a value through onErrorReturn. Configuration should be finished before subscribe, since
 * callbacks read the fields only when they fire.
 */
package com.brinotec.base.job;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 简易rx
 */
public class AsyncJob<T> {
    /**
     * Shared by all jobs; posting to it is how both work and callbacks reach the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One static pool of 15 threads serves every io job and every delayed io start.
     */
    private static ScheduledExecutorService executorService = Executors.newScheduledThreadPool(15);

    /**
     * Both default to io, so without defaultSchedules or observeOn the callbacks run off the main
     * thread.
     */
    private JobSchedules subscribeThread = JobSchedules.io();
    private JobSchedules observeThread = JobSchedules.io();
    private Action<T> resultAction;
    private Action<Throwable> errorAction;
    private Func<Throwable, Boolean> retryWhen;
    private Func<Throwable, T> errorReturn;
    private Observer<T> observer;
    private OnSubscribe<T> onSubscribe;
    /**
     * Milliseconds before the first run; zero or less means run at once.
     */
    private long delay;

    protected AsyncJob(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> AsyncJob<T> create(OnSubscribe<T> onSubscribe) {
        return new AsyncJob<>(onSubscribe);
    }

    public AsyncJob<T> delay(int delay, TimeUnit unit) {
        // Converts to milliseconds, e.g. delay(2, TimeUnit.SECONDS) stores 2000.
        this.delay = unit.toMillis(delay);
        return this;
    }

    public AsyncJob<T> defaultSchedules() {
        subscribeThread = JobSchedules.io();
        observeThread = JobSchedules.mainThread();
        return this;
    }

    public AsyncJob<T> subscribeOn(JobSchedules subscribeThread) {
        this.subscribeThread = subscribeThread;
        return this;
    }

    public AsyncJob<T> observeOn(JobSchedules observeThread) {
        this.observeThread = observeThread;
        return this;
    }

    public AsyncJob<T> doOnNext(Action<T> resultAction) {
        this.resultAction = resultAction;
        return this;
    }

    public AsyncJob<T> doOnError(Action<Throwable> errorAction) {
        this.errorAction = errorAction;
        return this;
    }

    public AsyncJob<T> retryWhen(Func<Throwable, Boolean> retryWhen) {
        this.retryWhen = retryWhen;
        return this;
    }

    public AsyncJob<T> onErrorReturn(Func<Throwable, T> errorReturn) {
        this.errorReturn = errorReturn;
        return this;
    }

    public Subscription subscribe(Observer<T> observer) {
        this.observer = observer;
        return subscribe();
    }

    public Subscription subscribe() {
        if (onSubscribe == null) {
            throw new NullPointerException("cant start a null job.");
        }
        // Only the first start uses the configured delay; retries use a fixed 300 ms.
        subscribe(delay);
        // The returned handle is the same subscriber passed to the work, so repeated subscribes on
        // one job share it.
        return subscriber;
    }

    // 订阅
    private Subscriber<T> subscriber = new Subscriber<T>() {
        @Override
        public void onNext(T data) {
            final Runnable doNext = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because an unsubscribe can happen
                    // between posting to the main handler and execution.
                    if (isUnSubscribed()) return;
                    if (observer != null) {
                        observer.onNext(data);
                    }
                    if (resultAction != null) {
                        resultAction.call(data);
                    }
                }
            };
            if (isUnSubscribed()) return;
            if (observeThread.getThread() == JobSchedules.THREAD_MAIN) { // 主线程执行
                mainHandler.post(doNext);
            } else {
                // For io observation the callbacks run inline on whatever thread called onNext,
                // with no hop to the pool.
                doNext.run();
            }
        }

        @Override
        public void onError(final Throwable throwable) {
            // A true answer re-runs the whole work after 300 ms on the subscribe thread and skips
            // every error callback for this failure.
            if (retryWhen != null && retryWhen.call(throwable)) {
                Log.d("AsyncJob", "retry when " + throwable.getMessage());
                AsyncJob.this.subscribe(300L);
                return;
            }
            final Runnable doError = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isUnSubscribed()) return;
                        if (observer != null) {
                            observer.onError(throwable);
                        }
                        if (errorAction != null) {
                            errorAction.call(throwable);
                        }
                        if (errorReturn != null) {
                            // The fallback goes through onNext, so it arrives after the error
                            // callbacks and, when observing on main, in a second posted runnable.
                            subscriber.onNext(errorReturn.call(throwable));
                        }
                    } catch (Exception e) {
                        // Exceptions from the error callbacks or the fallback are printed and not
                        // propagated.
                        e.printStackTrace();
                    }
                }
            };
            if (isUnSubscribed()) return;
            if (observeThread.getThread() == JobSchedules.THREAD_MAIN) { // 主线程执行
                mainHandler.post(doError);
            } else {
                doError.run();
            }
        }
    };

    private void subscribe(long delay) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception thrown by the work itself is printed and goes to onError, as if
                    // the work had called it on the subscriber.
                    onSubscribe.call(subscriber);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
        executeRunnable(job, delay, subscribeThread);
    }

    private void executeRunnable(Runnable runnable, long delay, JobSchedules thread) {
        // Main-thread targets go through the handler and all others through the shared pool, with
        // the delay in milliseconds either way.
        if (thread.getThread() == JobSchedules.THREAD_MAIN) { // 主线程执行
            if (delay > 0) {
                mainHandler.postDelayed(runnable, delay);
            } else {
                mainHandler.post(runnable);
            }
        } else {
            if (delay > 0) {
                executorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
            } else {
                executorService.execute(runnable);
            }
        }
    }

    /**
     * The work is an Action given the subscriber; it reports results by calling onNext and
     * failures by calling onError.
     */
    public interface OnSubscribe<T> extends Action<Subscriber<? super T>> {

    }
}
