/*
 * Retry policy for AsyncJob.retryWhen that refuses ConvertException and HttpResponseException and
 * allows any other error a limited number of times.
 */
package com.brinotec.base.job;

import com.brinotec.base.net.ConvertException;
import com.brinotec.base.net.HttpResponseException;

/**
 * 默认的重试处理
 *
 */

public class BaseRetryFunc implements Func<Throwable, Boolean> {

    private int maxRetryTimes = 3; // 最大的重试次数
    /**
     * Never resets, so one instance allows three retries in total across its use; refused
     * exception types do not consume the count.
     */
    private int retryTime = 0; // 当前已经重试了几次

    public BaseRetryFunc() {
    }

    public BaseRetryFunc(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    @Override
    public Boolean call(Throwable throwable) {
        if (throwable instanceof ConvertException) { // 转换异常禁止重试
            return false;
        } else if (throwable instanceof HttpResponseException) {
            return false;
        }
        if (retryTime < maxRetryTimes) { // 其它异常，默认重试
            this.retryTime++;
            return true;
        }
        return false;
    }
}
