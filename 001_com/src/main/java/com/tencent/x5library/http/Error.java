/*
 * Constants for result codes, 0 for success and 10000 upward for errors, each with a matching
 * message string.
 */
package com.tencent.x5library.http;

public class Error {

    /**
     * 返回码
     */
    public static final int ERR_SUCCESS = 0;
    public static final int ERR_NORMAL = 10000;              // 通用错误
    public static final int ERR_REQUEST = 10001;             // 解析url或者请求body错误
    public static final int ERR_JSON_SERIALIZATION = 10002;  // json序列化错误
    public static final int ERR_JSON_DESERIALIZATION = 10003;// json反序列化错误
    public static final int ERR_INVALID_ARGUMENT = 10004;    // 参数错误
    public static final int ERR_UNAUTHORIZED = 10005;        // 未授权
    public static final int ERR_DB_REQUEST = 10006;          // 数据库请求错误
    public static final int ERR_HTTP_ERROR = 10007;          // http请求错误

    /**
     * Each message pairs with the code above by name, so ERR_MSG_X goes with ERR_X.
     */
    public static final String ERR_MSG_SUCCESS = "处理成功";
    public static final String ERR_MSG_NORMAL = "通用错误";
    public static final String ERR_MSG_REQUEST = "解析url或者请求body错误";
    public static final String ERR_MSG_JSON_SERIALIZATION = "JSON序列化失败";
    public static final String ERR_MSG_JSON_DESERIALIZATION = "JSON反序列化失败";
    public static final String ERR_MSG_INVALID_ARGUMENT = "参数无效";
    public static final String ERR_MSG_UNAUTHORIZED = "未授权";
    public static final String ERR_MSG_DB_REQUEST = "数据库请求错误";
    /**
     * Ends with ": " because HttpClient appends the exception's toString() to it when a request
     * throws.
     */
    public static final String ERR_MSG_HTTP_ERROR = "http exception happened: ";
}
