/*
 * Reports a request's result: a typed BaseResp, or an error code with a message.
 */
package com.valdelix.gxszxc.net;

import com.valdelix.gxszxc.net.resp.BaseResp;

public interface RespCallBack<T extends BaseResp> {

    void onSuccess(T resp);

    void onFail(int errCode, String msg);
}
