/*
 * Implements LogAdapterFactory on top of android.util.Log. Every level method funnels into
 * printLog, which builds the tag, filters by the configured minimum level and writes one line. The
 * builder-style setters (init, tag, filterLog, isShowPointLog, isShowNetWorkLog) change instance
 * state that the next printLog call reads, and the module tag set by tag() is used up and reset by
 * that call. json and xml pretty-print their input and log it at debug level, while n writes
 * network text under its own fixed tag. A map of trace ids, created on the first createTraceId
 * call, holds one random id per key.
 */
package com.cyroza.utils.log;

import android.util.Log;

import com.cyroza.utils.PTLog;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录工具类,可在工具类中配置全局日志开关,
 * 通过 LOG_LEVEL 可控制每个级别的日志开关 默认开启所有
 * 通过{@link #isShowPointLog(boolean)} 方法可配置否显示程序运行点日志
 * 在项目中使用 可通过{@link #tag(String)}方法设置不同模块的tag 方便日志调试筛选
 */

public class LogPrint implements LogAdapterFactory {
    /**
     * Base tag set by init. It stays empty until init runs, so early logs use an empty tag, or a
     * tag starting with '-' when a module tag is pending.
     */
    private String tag = "";
    /**
     * Per-message module tag: tag() stores it, and printLog joins it to the base tag for exactly
     * one message and then resets it to empty.
     */
    private String featuresTag = "";
    /**
     * Zero sits below Log.VERBOSE (2), so it never collides with a real level. Point logs skip the
     * LOG_LEVEL check and obey only isShowPointLog.
     */
    private final int LOG_POINT = 0; //自定义一个 程序运行基本日志输出等级
    /**
     * Minimum level printed: a message passes when LOG_LEVEL <= its level. For example,
     * filterLog(Log.WARN) sets 5, so d (3) is dropped and e (6) is printed.
     */
    private int LOG_LEVEL = Log.VERBOSE;
    private boolean isShowPointLog = true; //是否显示程序运行 基本日志是否显示
    private boolean isShowNetWork = true; //是否显示自定义 网络请求日志
    private HashMap<String, String> traceIds;

    @Override
    public void v(String content) {
        printLog(Log.VERBOSE, content, null);
    }

    @Override
    public void d(String content) {
        printLog(Log.DEBUG, content, null);
    }

    @Override
    public void i(String content) {
        printLog(Log.INFO, content, null);

    }

    @Override
    public void w(String content) {
        printLog(Log.WARN, content, null);

    }

    @Override
    public void e(String content) {
        printLog(Log.ERROR, content, null);

    }

    @Override
    public void n(String content) {
        // Network text always goes out at error level under the fixed HttpInterceptor tag,
        // ignoring LOG_LEVEL, the base tag and any pending module tag.
        if (!isShowNetWork)
            return;
        Log.e("HttpInterceptor", content);
    }

    @Override
    public void e(String content, Throwable e) {
        printLog(Log.ERROR, content, e);
    }

    @Override
    public void p(String content) {
        printLog(LOG_POINT, content, null);
    }

    /**
     * Formats the json content and print it
     *
     * @param content the json content
     */
    @Override
    public void json(String content) {
        if (content == null || content.isEmpty()) {
            e("Invalid Json");
            return;
        }
        try {
            // Trimming lets leading whitespace pass the bracket check. Text starting with neither
            // '{' nor '[' falls through to the error below.
            content = content.trim();
            if (content.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(content);
                // toString(2) indents nested members by two spaces. The result goes to d, so a
                // LOG_LEVEL above DEBUG hides valid JSON while 'Invalid Json' errors still show.
                String message = jsonObject.toString(2);
                d(message);
                return;
            }
            if (content.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(content);
                String message = jsonArray.toString(2);
                d(message);
                return;
            }
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }

    }

    /**
     * Formats the xml content and print it
     *
     * @param xml the xml content
     */
    @Override
    public void xml(String xml) {
        if (xml == null || xml.isEmpty()) {
            e("Invalid xml");
            return;
        }
        try {
            // A Transformer made without a stylesheet copies the input as is, so re-indenting is
            // its only effect. Malformed input raises TransformerException and logs 'Invalid xml'.
            StreamSource xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                // block external DTDs and stylesheets where the implementation supports it
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignored) {
                // attributes not supported by this implementation
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Only the first '>' gets a newline. That is the end of the XML declaration the
            // transformer writes by default, so the root element starts on its own line.
            String message = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
            d(message);
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public void createTraceId(final String traceKey) {
        if (null == traceIds) {
            traceIds = new HashMap<>();
        }
        // Random UUID with the dashes removed: 32 lowercase hex characters. Calling again with the
        // same key replaces the earlier id.
        final String traceId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        traceIds.put(traceKey, traceId);
    }

    @Override
    public void cleanTraceId() {
        if (traceIds != null)
            traceIds.clear();
    }

    @Override
    public String getTraceId(String traceKey) {
        // Returns null for a key never created or cleared by cleanTraceId, also before the first
        // createTraceId call has made the map.
        return traceIds == null ? null : traceIds.get(traceKey);
    }

    /** 设置功能模块 Tag  */
    @Override
    public LogAdapterFactory tag(String tag) {
        // tag must be non-null. An empty string leaves any pending module tag unchanged.
        if (!tag.isEmpty())
            this.featuresTag = tag;

        return this;
    }

    /** 修改项目Log默认Tag  */
    @Override
    public LogAdapterFactory init(String tag) {
        // Empty input falls back to RSDKLOGPRINT. tag must be non-null because isEmpty is called
        // on it.
        if (tag.isEmpty())
            this.tag = "RSDKLOGPRINT";
        else
            this.tag = tag;

        return this;
    }

    /** 配置需要输出的日志等级 */
    @Override
    public LogAdapterFactory filterLog(int level) {
        // No range check: a value above Log.ERROR silences every level method, leaving only point
        // and network logs.
        LOG_LEVEL = level;
        return this;
    }

    @Override
    public LogAdapterFactory isShowPointLog(boolean isShow) {
        isShowPointLog = isShow;
        return this;
    }

    @Override
    public LogAdapterFactory isShowNetWorkLog(boolean isShow) {
        isShowNetWork = isShow;
        return this;
    }

    /**
     * 打印日志 默认方法  可根据调试要求修改
     */
    private void printLog(int logLevel, String content, Throwable e) {
        StringBuilder sb = new StringBuilder();
        // Every message gets the same fixed prefix. A throwable's stack trace is appended directly
        // after the content, with no separator.
        sb.append(" \u2551 ").append(content);
        if (e != null) {
            sb.append(Log.getStackTraceString(e));
        }
        // For example, init("Game") then tag("Pay") gives Game-Pay for this message; with no
        // module tag the tag is just Game.
        if ("".equals(featuresTag)) {
            featuresTag = tag;
        } else {
            featuresTag = tag + "-" + featuresTag;
        }
        // Levels with no case, such as Log.ASSERT, are dropped, but the module tag is still
        // cleared below.
        switch (logLevel) {
            case LOG_POINT: //程序运行基本日志输出
                if (isShowPointLog) {
                    Log.d(featuresTag, sb.toString());
                }
                break;
            case Log.VERBOSE:
                if (LOG_LEVEL <= Log.VERBOSE) {
                    Log.v(featuresTag, sb.toString());
                }
                break;
            case Log.DEBUG:
                if (LOG_LEVEL <= Log.DEBUG) {
                    Log.d(featuresTag, sb.toString());
                }
                break;
            case Log.INFO:
                if (LOG_LEVEL <= Log.INFO) {
                    Log.i(featuresTag, sb.toString());
                }
                break;
            case Log.WARN:
                if (LOG_LEVEL <= Log.WARN) {
                    Log.w(featuresTag, sb.toString());
                }
                break;
            case Log.ERROR:
                if (LOG_LEVEL <= Log.ERROR) {
                    // Only error messages carry the caller's location.
                    sb.append("\n").append(getFunctionName());
                    Log.e(featuresTag, sb.toString());
                }
                break;
        }
        // Clearing here makes a tag() call apply to a single message; the next log uses the base
        // tag alone.
        featuresTag = "";

    }



    /**
     * 获取上一级调用日志方法位置
     *
     * @return 方法及日志位置
     */
    private String getFunctionName() {
        // Skips native frames, Thread frames (getStackTrace itself), this class and PTLog, so the
        // first frame left is the code that called the logger.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(LogPrint.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(PTLog.class.getName())) {
                continue;
            }
            try {
                if (st.getFileName() == null) {
                    return "";
                }
                return "  " + st.getFileName().substring(0, st.getFileName().indexOf("."))
                        + "." + st.getMethodName() + " ("
                        + st.getFileName() + ":" + st.getLineNumber() + ")\n";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }
        return "";
    }

    private void upload(String content) {
        Iterator<String> iterator = traceIds.keySet().iterator();
        String traceKey = "";
        while (iterator.hasNext()) {
            traceKey = iterator.next();
            Log.d(traceKey, traceKey + " " + "=========== " + getFunctionName() + " ======= " + "traceId: " + traceIds.get(traceKey) + " ======= " + content);
        }
    }

}
