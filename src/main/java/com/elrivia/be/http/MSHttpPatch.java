/*
 * Builds an HTTP PATCH request with a body; the executing client reads its verb from getMethod.
 */
package com.elrivia.be.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * 类描述：MSHttpPatch
 * 功能描述：PATCH 请求（带请求体），MSHttpPut 用它发送数据
 */
public class MSHttpPatch extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "PATCH";

    public MSHttpPatch(String url) {
        super();
        // URI.create throws an unchecked IllegalArgumentException for a malformed URL instead of a
        // checked exception.
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
