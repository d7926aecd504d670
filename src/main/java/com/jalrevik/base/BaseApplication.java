/*
 * Application subclass that on start opens a database named XcDB, keeps its DaoConfig and
 * DbManager for getDBConfig and getDb, registers the CrashHandler with the application context and
 * calls ActivityManager popAll(null) so its activity stack starts empty.
 */
package com.jalrevik.base;

import android.app.Application;
import android.util.Log;

import com.jalrevik.utils.ActivityManager;
import com.jalrevik.utils.CrashHandler;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用实例基础类
 * 初始化xUtils
 */
public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getName();

    private DbManager.DaoConfig daoConfig;

    private DbManager dbManager;

    public DbManager.DaoConfig getDBConfig() {
        return daoConfig;
    }

    public DbManager getDb() {
        return  dbManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"BaseApplication-onCreate");

        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志

        daoConfig = new DbManager.DaoConfig().setDbName("XcDB");
        try {
            // If opening throws DbException the error is only logged, dbManager stays null and
            // getDb then returns null.
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            Log.e(TAG, "open XcDB", e);
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext());

        //先清空Activity栈
        ActivityManager.getInstance().popAll(null);

    }
}
