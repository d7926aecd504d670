/*
 * Keeps one process-wide stack of activities in a singleton created on first use. Activities are
 * pushed as they open. popActivity finishes one activity and removes it from wherever it sits in
 * the stack. popAll empties the stack, finishing every entry but keep, then pushes keep back so it
 * is the only entry left.
 */
package com.jalrevik.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 将Activity推入堆栈
     */
    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 销毁Activity并移出堆栈
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes every activity on the stack except keep; a null keep finishes them all.
     */
    public void popAll(Activity keep) {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (activity != keep) {
                activity.finish();
            }
        }
        if (keep != null) {
            activityStack.push(keep);
        }
    }

    /**
     * 关闭所有Activity并退出应用程序
     */
    public void popAllAndExitApp(Activity keep) {
        popAll(keep);
        // Ends the process right after popAll; keep is not finished, and the kill ends it along
        // with the rest.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
