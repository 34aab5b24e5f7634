/*
 * Requests the amount data from Constants.amountUrl, sending the cached auth token. A response
 * code of 1 posts an AmountEvent carrying the data on the default EventBus, so callers receive the
 * result by subscribing rather than through a return value. Any other code shows the response
 * message as a short toast.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Amount;
import com.ralnerex.everyonewitnessed.event.AmountEvent;
import com.xingzhi.android.open.tool.ToastTool;

import org.greenrobot.eventbus.EventBus;

public class UpdateAmount {
    private static UpdateAmount mInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized UpdateAmount getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateAmount();
        }
        return mInstance;
    }

    public void update(Context context) {
        // Tagging with the context groups this request under that context in OkGo, so it can be
        // cancelled by tag.
        OkGo.<AMBaseDto<Amount>>get(Constants.amountUrl)
                .tag(context)
                .headers("auth-token", UserCache.token(context))
                .execute(new NewsCallback<AMBaseDto<Amount>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Amount>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Amount>> response) {
                        // Only code 1 counts as success; every other code is reported to the user
                        // through msg.
                        if (response.body().code == 1) {
                            EventBus.getDefault().post(new AmountEvent(response.body().data));
                        } else {
                            ToastTool.showShort(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Amount>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
