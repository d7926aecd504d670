/*
 * Server version data, both parsed from the version reply and stored as the only row of
 * version_info. id starts at 1 and has no setter, so every saveOrUpdate from VersionDBService
 * overwrites that one row. ads has no @Column and is not saved, so a record read back from the
 * database has null ads.
 */
package com.seltatix.xiaobai.xc.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * The server's versions, kept in the database as a single record (fixed id); ads are not stored.
 */
@Table(name = "version_info")
public class VersionInfo {

    //只保存一条记录
    @Column(name = "id", isId = true, autoGen = false)
    private int id = 1;

    /**
     * VersionDBService.updateAppVersion writes this column by its name "appversion", so renaming
     * the column means changing that call too.
     */
    @Column(name = "appversion")
    private String appversion;

    @Column(name = "questionversion")
    private String questionversion;

    @Column(name = "categoryversion")
    private String categoryversion;

    @Column(name = "appurl")
    private String appurl;

    /**
     * Stored as a column like the versions, so a record read back keeps the value from the last
     * saved reply.
     */
    @Column(name = "forciblyupdate")
    private boolean forciblyupdate;

    private List<Advertisment> ads;

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getQuestionversion() {
        return questionversion;
    }

    public void setQuestionversion(String questionversion) {
        this.questionversion = questionversion;
    }

    public String getCategoryversion() {
        return categoryversion;
    }

    public void setCategoryversion(String categoryversion) {
        this.categoryversion = categoryversion;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public boolean isForciblyupdate() {
        return forciblyupdate;
    }

    public void setForciblyupdate(boolean forciblyupdate) {
        this.forciblyupdate = forciblyupdate;
    }

    public List<Advertisment> getAds() {
        return ads;
    }

    public void setAds(List<Advertisment> ads) {
        this.ads = ads;
    }
}
