/*
 * Entry point to the one shared LogPrint: tag(..) sets the module tag for the next message and
 * returns the logger, e.g. PTLog.tag("IAP").d("...").
 */
package com.cyroza.utils;

import com.cyroza.utils.log.LogAdapterFactory;
import com.cyroza.utils.log.LogPrint;

public class PTLog {
    private static final LogAdapterFactory log = new LogPrint();

    public static LogAdapterFactory tag(String tag) {
        return log.tag(tag);
    }
}
