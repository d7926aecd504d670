/*
 * An empty implementation of IKMVideoRecordDBService that adds no members of its own.
 */
package com.seltatix.xiaobai.xc.db;

public class KMVideoRecordDBService implements IKMVideoRecordDBService {
}
