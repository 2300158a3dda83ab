/*
 * Adapts a Retrofit RxJava stream of response envelopes to four hooks: onStart with the
 * disposable, then onSuccess or onFail per envelope, then onFinish. Transport and parse errors are
 * mapped to BaseServer error codes, so callers handle every failure through onFail.
 */
package hik.business.ga.common.net;

import com.google.gson.JsonParseException;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.exception.GAException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * 平台请求的回调：code "0" 交给onSuccess(data)，其它code和网络错误交给onFail(code, msg)，
 * 最后onFinish.
 */
public abstract class BaseNetCallback<T> implements Observer<BaseResponseBean<T>> {

    public abstract void onStart(Disposable d);

    public abstract void onSuccess(T data);

    public abstract void onFail(String errorCode, String message);

    public abstract void onFinish();

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }

    @Override
    public void onNext(BaseResponseBean<T> response) {
        // Comparing from the constant means a null code goes to onFail instead of throwing.
        if (BaseServer.RESULT_OK_0.equals(response.code)) {
            onSuccess(response.data);
        } else {
            onFail(response.code, response.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        // GAException is tested first, so a platform code survives unchanged. Anything unmatched
        // becomes RESULT_ERROR_UNKNOWN.
        String code;
        if (e instanceof GAException) {
            code = ((GAException) e).getCode();
        } else if (e instanceof SocketTimeoutException) {
            code = BaseServer.RESULT_ERROR_TIME_OUT;
        } else if (e instanceof HttpException) {
            code = BaseServer.RESULT_ERROR_HTTP_EXCEPTION;
        } else if (e instanceof JsonParseException) {
            code = BaseServer.RESULT_ERROR_PARSE_EXCEPTION;
        } else if (e instanceof SSLException) {
            code = BaseServer.RESULT_ERROR_SSL_EXCEPTION;
        } else if (e instanceof ConnectException) {
            code = BaseServer.RESULT_ERROR_CONNECT_EXCEPTION;
        } else {
            code = BaseServer.RESULT_ERROR_UNKNOWN;
        }
        // The message may be null, for example for exceptions created without one.
        onFail(code, e.getMessage());
        // RxJava ends a stream with either onError or onComplete, so onFinish runs once per stream
        // on either path.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
