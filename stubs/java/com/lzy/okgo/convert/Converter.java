/** Stand-in for OkGo 3's Converter: turns the HTTP response into the model (replacement written for this project). */

package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
