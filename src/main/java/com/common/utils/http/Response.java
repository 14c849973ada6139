/*
 * Holds the raw bytes of a 2xx body; decoding them is left to the reader.
 */
package com.common.utils.http;

/**
 * 描述：http请求成功（2xx）的返回内容
 */
public class Response {

    public final byte[] responseContent;

    public Response(byte[] responseContent) {
        this.responseContent = responseContent;
    }
}
