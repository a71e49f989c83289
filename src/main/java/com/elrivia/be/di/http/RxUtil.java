/*
 * Provides RxJava 2 Flowable helpers for PinHuoResponse envelopes. The scheduler transformers run
 * subscription work on the IO pool and deliver results on the Android main thread. handleResult
 * unwraps an envelope: retcode 0 emits the data, or a substitute string when data is null or an
 * empty map, and any other code becomes an ApiException. handle2Result checks the code in the same
 * way but passes the whole envelope on. createData and create2Data wrap one value in a Flowable
 * that emits it once and completes.
 */
package com.elrivia.be.di.http;

import android.text.TextUtils;

import com.elrivia.be.di.http.exception.ApiException;
import com.elrivia.be.di.http.response.PinHuoResponse;
import com.elrivia.be.utils.ListUtils;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * 返回成功存数据
     */
    public static String Result_OK = "Result_OK";

    public static String PASSWORD_ERROR = "password_error";
    public static String USER_NO_EXIST = "user_no_exist";
    public static String NOT_REGISTERED = "not_registered";


    public static final int HttpErrorCode_401 = 401;
    public static final int HttpErrorCode_403 = 403;
    public static final int HttpErrorCode_404 = 404;
    public static final int HttpErrorCode_405 = 405;

    public static final int HttpErrorCode_500 = 500;
    public static final int HttpErrorCode_504 = 504;

    /**
     * 统一线程处理
     */
    public static <T> FlowableTransformer<T, T> rxSchedulerHelper() {
        return new FlowableTransformer<T, T>() {


            @Override
            public Flowable<T> apply(Flowable<T> tFlowable) {
                // subscribeOn moves the upstream work, such as a network call, to the IO pool;
                // observeOn delivers downstream on the main thread so subscribers can touch views.
                return tFlowable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }



        };
    }

    /**
     * 生成Flowable
     */
    public static <T> Flowable<T> createData(final T t) {
        // Emits the captured value once, then completes; BUFFER holds it if the subscriber has not
        // yet requested items.
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) {
                emitter.onNext(t);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 统一返回结果处理
     */
    public static <T> FlowableTransformer<PinHuoResponse<T>, T> handleResult() {
        return new FlowableTransformer<PinHuoResponse<T>, T>() {


            @Override
            public Flowable<T> apply(Flowable<PinHuoResponse<T>> tFlowable) {
                //结果判断
                return tFlowable.flatMap(new Function<PinHuoResponse<T>, Flowable<T>>() {
                    @Override
                    public Flowable<T> apply(PinHuoResponse<T> tResponse) {
                        // Retcode 0 means success; any other code takes the error branch.
                        if (tResponse.getRetcode() == 0) {
                            if (tResponse.getData() == null) {
                                //data为null时，存data
                                if (!TextUtils.isEmpty(tResponse.getRetmsg())) {
                                    // The message string is cast to T unchecked. Generics are
                                    // erased, so a subscriber expecting a non-String type fails
                                    // only where it uses the value.
                                    return createData((T) tResponse.getRetmsg());
                                }
                                return createData(null);
                            } else {
                                //data为空Map时处理
                                if (tResponse.getData() instanceof LinkedTreeMap) {
                                    //返回的是Map
                                    LinkedTreeMap map = (LinkedTreeMap) tResponse.getData();

                                    // For an empty map, the message is emitted if present,
                                    // otherwise Result_OK; for example
                                    // {"retcode":0,"retmsg":"","data":{}} yields "Result_OK".
                                    if (ListUtils.isEmpty(map)) {
                                        //判断 如果是map为 empty 存状态
                                        if (!TextUtils.isEmpty(tResponse.getRetmsg())) {
                                            return createData((T) tResponse.getRetmsg());
                                        }
                                        return createData((T) Result_OK);
                                    }
                                }
                                //正常 存data
                                return createData(tResponse.getData());
                            }
                        } else {
                            // The code is turned into a string for ApiException; retcode 1001
                            // becomes "1001".
                            return Flowable.error(new ApiException(tResponse.getRetmsg(), tResponse.getRetcode() + ""));
                        }
                    }
                });
            }
        };
    }


    ///////////////////////整个数据全存一个方法中////////////////////

    /**
     * 统一线程处理
     */
    public static <T> FlowableTransformer<T, T> rx2SchedulerHelper() {
        // Same threading as rxSchedulerHelper: IO for subscription, main thread for delivery.
        return new FlowableTransformer<T, T>() {

            @Override
            public Flowable<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 生成Flowable
     */
    public static <T> Flowable<PinHuoResponse<T>> create2Data(final PinHuoResponse<T> t) {
        // Wraps the whole envelope, not just its data, in a single-item Flowable.
        return Flowable.create(new FlowableOnSubscribe<PinHuoResponse<T>>() {
            @Override
            public void subscribe(FlowableEmitter<PinHuoResponse<T>> emitter) {
                emitter.onNext(t);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 统一返回结果处理
     */
    public static <T> FlowableTransformer<PinHuoResponse<T>, PinHuoResponse<T>> handle2Result() {
        return new FlowableTransformer<PinHuoResponse<T>, PinHuoResponse<T>>() {


            @Override
            public Flowable<PinHuoResponse<T>> apply(Flowable<PinHuoResponse<T>> upstream) {
                return upstream.flatMap(new Function<PinHuoResponse<T>, Flowable<PinHuoResponse<T>>>() {
                    @Override
                    public Flowable<PinHuoResponse<T>> apply(PinHuoResponse<T> response) {
                        // Only the retcode is checked; on success the data and message pass
                        // through untouched.
                        if (response.getRetcode() == 0) {
                            return create2Data(response);
                        } else {
                            return Flowable.error(new ApiException(response.getRetmsg(), response.getRetcode() + ""));
                        }
                    }
                });

            }
        };
    }


}
