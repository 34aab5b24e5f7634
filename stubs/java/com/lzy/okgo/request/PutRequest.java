/** Stand-in for OkGo 3's PutRequest: a PUT with a form (or multipart) body (replacement written for this project). */

package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
