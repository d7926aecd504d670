/*
 * Keeps the single VersionInfo row through the shared DbManager. get() returns null both when the
 * table is empty and when the read fails. The writing methods turn a DbException into an
 * AppException with code 2001.
 */
package com.seltatix.xiaobai.xc.db;

import com.seltatix.xiaobai.xc.XCApplication;
import com.seltatix.xiaobai.xc.model.VersionInfo;
import com.jalrevik.exceptions.AppException;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class VersionDBService implements IVersionDBService {

    private static final int APP_EXCEPTION_CODE_DB = 2001;

    private DbManager db = XCApplication.getXCApplication().getDb();

    @Override
    public VersionInfo get() {
        try {
            return db.findFirst(VersionInfo.class);
        } catch (DbException e) {
            // read errors count as no stored record
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveOrUpdate(VersionInfo versionInfo) throws AppException {
        try {
            // VersionInfo's id is 1 and has no setter, so this replaces the one row instead of
            // adding another.
            db.saveOrUpdate(versionInfo);
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }

    @Override
    public void updateAppVersion(String appVersion) throws AppException {
        try {
            VersionInfo versionInfo = db.findFirst(VersionInfo.class);
            if (versionInfo != null) {
                versionInfo.setAppversion(appVersion);
                // Only the appversion column is written; the other columns keep their stored
                // values.
                db.update(versionInfo, "appversion");
            }
        } catch (DbException e) {
            throw new AppException(e.getMessage(), APP_EXCEPTION_CODE_DB);
        }
    }
}
