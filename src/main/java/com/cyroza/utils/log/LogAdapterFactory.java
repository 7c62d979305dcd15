/*
 * The logging surface that LogPrint implements: level methods, JSON and XML pretty-printing,
 * trace ids, and builder-style setters that return the logger for chaining.
 */
package com.cyroza.utils.log;

public interface LogAdapterFactory {
    void v(String content);

    void d(String content);

    void i(String content);

    void w(String content);

    void e(String content);

    void n(String content);

    void e(String content, Throwable e);

    void p(String content);

    void json(String content);

    void xml(String xml);

    void createTraceId(String traceKey);

    void cleanTraceId();

    String getTraceId(String traceKey);

    LogAdapterFactory tag(String tag);

    LogAdapterFactory init(String tag);

    LogAdapterFactory filterLog(int level);

    LogAdapterFactory isShowPointLog(boolean isShow);

    LogAdapterFactory isShowNetWorkLog(boolean isShow);
}
