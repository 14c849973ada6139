/*
 * Receives the outcome of one post: either the sent Request with the IOException, or the 2xx body.
 */
package com.common.utils.http;

import java.io.IOException;

/**
 * 描述：http请求回调接口，在请求线程上回调
 */
public interface Callback {

    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
