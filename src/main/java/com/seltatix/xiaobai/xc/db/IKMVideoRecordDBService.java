package com.seltatix.xiaobai.xc.db;

/**
 * Records of the lesson videos; FG_Kemu1 keeps one but nothing is stored yet.
 */
public interface IKMVideoRecordDBService {
}
