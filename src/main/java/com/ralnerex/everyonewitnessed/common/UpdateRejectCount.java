/*
 * Fetches the number of rejected tasks from the server and broadcasts it on the default EventBus.
 * A caller gets the shared instance and calls update with a context. The request carries the
 * cached user's auth token from UserCache. Subscribers to RejectCountEvent receive the
 * RejectCount.Count object only when the server answers with code 1.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.RejectCount;
import com.ralnerex.everyonewitnessed.event.RejectCountEvent;

import org.greenrobot.eventbus.EventBus;

public class UpdateRejectCount {

    /**
     * Created lazily on the first getInstance call and then reused; the class holds no other
     * state.
     */
    private static UpdateRejectCount mInstance;

    public static UpdateRejectCount getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateRejectCount();
        }
        return mInstance;
    }

    public void update(Context context) {
        // The context is also the request tag, so all requests started with it can be cancelled as
        // a group.
        OkGo.<AMBaseDto<RejectCount>>get(Constants.rejectCountUrl)// 请求方式和请求url
                .tag(context)// 请求的 tag, 主要用于取消对应的请求
                .headers("auth-token", UserCache.token(context))
                .execute(new NewsCallback<AMBaseDto<RejectCount>>() {

                    @Override
                    public void onStart(Request<AMBaseDto<RejectCount>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<RejectCount>> response) {
                        // Any code other than 1, or a network error, posts nothing, so subscribers
                        // keep whatever count they last received.
                        if (response.body().code == 1) {
                            EventBus.getDefault().post(new RejectCountEvent(response.body().data.getCount()));
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<RejectCount>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

}
