// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Identifies the request in WeChat's answer. */
    public String transaction;
}
