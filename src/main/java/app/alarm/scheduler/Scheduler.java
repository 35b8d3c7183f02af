/*
 * Contract for registering and cancelling timed work for a source of type K, returning a handle of
 * type T that cancel accepts.
 */
package app.alarm.scheduler;

import android.content.Context;

public interface Scheduler<T, K> {

    void setPackageName(String packageName);
    void setClassName(String className);

    void cancel(Context context, T scheduleHandle) throws Exception;

    T scheduleAt(Context context, K source) throws Exception;

    T scheduleNext(Context context, K source) throws Exception;

}
