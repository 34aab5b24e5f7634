/**
 * Stand-in for okrx2's ObservableResponse (replacement written for this project): on subscribe the
 * request is sent on the subscribing thread with its converter; the Response is emitted and the
 * stream completes, or the failure is signalled with onError.
 */

package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {

    @Override
    public Observable<Response<T>> adapt(Request<T, ?> request) {
        return Observable.create(emitter -> {
            Response<T> response = request.executeSync(request.getConverter());
            if (response.getException() != null) {
                emitter.tryOnError(response.getException());
            } else {
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }
}
