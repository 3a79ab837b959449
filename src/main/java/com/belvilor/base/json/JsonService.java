/*
 * Process-wide singleton that holds the ParseHandler and ErrorManager used by HttpJsonHandler.
 * Both are null until init() is called.
 */
package com.belvilor.base.json;

import com.belvilor.base.error.ErrorManager;

/**
 * json请求服务配置：请求/应答的转换与失败的结果码映射
 */
public class JsonService {

    private volatile ParseHandler parseHandler;

    private volatile ErrorManager errorManager;

    /**
     * The holder class is loaded on the first getInstance() call, and class initialisation makes
     * that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        static final JsonService INSTANCE = new JsonService();
    }

    public static JsonService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private JsonService() {
    }

    /**
     * 初始化
     */
    public void init(ParseHandler parseHandler, ErrorManager errorManager) {
        // Replaces both handlers together; a later init() call overrides an earlier one.
        this.parseHandler = parseHandler;
        this.errorManager = errorManager;
    }

    public ParseHandler getParseHandler() {
        return parseHandler;
    }

    public ErrorManager getErrorManager() {
        return errorManager;
    }
}
