/** Stand-in for OkGo 3's CallAdapter: turns a request into another form, e.g. an Observable (replacement written for this project). */

package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

public interface CallAdapter<T, E> {
    E adapt(Request<T, ?> request);
}
