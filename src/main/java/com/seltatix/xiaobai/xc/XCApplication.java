/*
 * Keeps a static reference to the running application, set in onCreate, so getXCApplication
 * returns null before then. It also records an app open through StoredData.
 */
package com.seltatix.xiaobai.xc;

import com.jalrevik.base.BaseApplication;
import com.jalrevik.utils.StoredData;

public class XCApplication extends BaseApplication {
    private static XCApplication _application = null;

    public static XCApplication getXCApplication() {
        return _application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;
        StoredData sd =StoredData.getInstance();
        sd.markOpenApp();
    }
}
