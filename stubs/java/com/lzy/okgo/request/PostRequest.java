/** Stand-in for OkGo 3's PostRequest: a POST with a form (or multipart) body (replacement written for this project). */

package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
