package com.seltatix.xiaobai.xc.db;

import com.seltatix.xiaobai.xc.model.VersionInfo;
import com.jalrevik.exceptions.AppException;

public interface IVersionDBService {

    /**
     * The stored version record, or null when there is none.
     */
    VersionInfo get();

    void saveOrUpdate(VersionInfo versionInfo) throws AppException;

    /**
     * Sets the stored record's app version; does nothing when no record is stored.
     */
    void updateAppVersion(String appVersion) throws AppException;
}
