/*
 * Holds what one post sent, so onFailure can report it; headers is the caller's own map, not a
 * copy.
 */
package com.common.utils.http;

import java.util.HashMap;

/**
 * 描述：一次http请求所发送的内容
 */
public class Request {

    public final String url;
    public final HashMap<String, String> headers;
    public final String content;

    public Request(String url, HashMap<String, String> headers, String content) {
        this.url = url;
        this.headers = headers;
        this.content = content;
    }
}
