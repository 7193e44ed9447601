/*
 * Turns a finished task's parsed envelope into a SealedResponseResultStatus and supplies the
 * shared SfCookieJar to every subclass. The status starts as a network error and is replaced only
 * in doAfterExecute. Reading getResultStatus before execution completes therefore reports a
 * network failure.
 */
package com.evrario.lib.support.websdk.network;

import com.evrario.lib.support.websdk.network.cookie.SfCookieJar;

import okhttp3.CookieJar;

/**
 * 描述：封装返回值
 *
 */

public abstract class BaseTask<RequestData extends BaseRequestData, Response extends BaseResponseModel<?>> extends SFTask<RequestData, Response> {

    public static final Companion Companion = new Companion();

    /**
     * 错误无默认字段 网络错误 默认取Int的上限值附近
     */
    public static final int ERR_NET_ERROR = Integer.MAX_VALUE - 2;

    /**
     * 错误无默认字段 数据解析错误 默认取Int的上限值附近
     */
    public static final int ERR_DATA_ERROR = Integer.MAX_VALUE - 1;

    private SealedResponseResultStatus resultStatus = new SealedResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败");

    @Override
    public void doAfterExecute() {
        // Lets SFTask's hook run first, then classifies the result.
        super.doAfterExecute();
        // A null response means no parsed body arrived, so it is recorded as ERR_NET_ERROR with
        // the network failure message.
        if ((this.getResponse() == null ? null : Integer.valueOf(((BaseResponseModel) this.getResponse()).getErrno())) == null) {
            resultStatus = new SealedResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败");
        } else if (this.getResponse() == null) {
            resultStatus = new SealedResponseResultStatus.ResultError(ERR_DATA_ERROR, "数据解析失败");
        } else {
            // Any errno other than 0 is a business error carrying the server's own code. For
            // example, errno 1001 with a null errmsg becomes ResultError(1001, "未知错误").
            if (!(((BaseResponseModel) this.getResponse()).getErrno() == 0)) {
                String errMsg = ((BaseResponseModel) this.getResponse()).getErrmsg();
                int errNo = ((BaseResponseModel) this.getResponse()).getErrno();
                if (errMsg == null) {
                    errMsg = "未知错误";
                }
                resultStatus = new SealedResponseResultStatus.ResultError(errNo, errMsg);

            } else {
                // Only errno 0 counts as success; the business data is then read from the task's
                // response.
                resultStatus = SealedResponseResultStatus.Success.INSTANCE;
            }
        }
    }

    /**
     * Every subclass gets the same SfCookieJar instance unless it overrides this.
     */
    public CookieJar getCookieJar() {
        return SfCookieJar.INSTANCE;
    }

    public final SealedResponseResultStatus getResultStatus() {
        return resultStatus;
    }

    public final void setResultStatus(SealedResponseResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
