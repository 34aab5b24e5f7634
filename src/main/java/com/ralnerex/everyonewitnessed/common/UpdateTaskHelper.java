/*
 * Sends a task state change to the server as a PUT and reports the outcome on screen or to the
 * caller's callback. update reads location data from Location only when a task is being accepted,
 * and it attaches the cached auth token. The calling activity's loading view shows while the
 * request runs. Afterwards the returned UpdateTask goes to CallBack, or a short toast shows the
 * server message or the exception message. The int constants are the values sent as the state
 * parameter.
 */
package com.ralnerex.everyonewitnessed.common;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.UpdateTask;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ToastTool;

public class UpdateTaskHelper {

  /**
   * These are the values update accepts as state; of them, only ACCEPT_TASK changes what else goes
   * into the request.
   */
  public static final int ACCEPT_TASK = 1;
  public static final int FALLBACK_TASK = 2;
  public static final int UPLOADED = 3;
  public static final int APPROVED = 4;
  public static final int AUDIT_NOT_THROUGH = 5;
  public static final int UPLOAD_LATER = 6;

  private static UpdateTaskHelper mInstance;

  public static UpdateTaskHelper getInstance() {
    if (mInstance == null) {
      mInstance = new UpdateTaskHelper();
    }
    return mInstance;
  }

  public void update(Context context, int id, int state, String rejectReason, CallBack callBack) {
    // These stay null for every state except ACCEPT_TASK, so other updates send no coordinates or
    // address.
    String longitude = null;
    String latitude = null;
    String address = null;
    if (state == ACCEPT_TASK) {
      // Coordinates come from the static Location fields as they were last stored, turned into
      // text with String.valueOf, so 116.4 is sent as "116.4".
      longitude = String.valueOf(Location.longitude);
      latitude = String.valueOf(Location.latitude);
      address = Location.address;
    }

    OkGo.<AMBaseDto<UpdateTask>>put(Constants.taskStateUrl)// 请求方式和请求url
        .tag(context)// 请求的 tag, 主要用于取消对应的请求
        .headers("auth-token", UserCache.token(context))
        .params("id", id)
        .params("state", state)
        .params("longitude", longitude)
        .params("latitude", latitude)
        .params("address", address)
        .params("reject_reason", rejectReason)
        .execute(new NewsCallback<AMBaseDto<UpdateTask>>() {
          // The context is cast to BaseActivity here and in the other callbacks, so update must be
          // called with a BaseActivity.
          @Override
          public void onStart(Request<AMBaseDto<UpdateTask>, ? extends Request> request) {
            super.onStart(request);
            ((BaseActivity)context).showLoading();
          }

          @Override
          public void onSuccess(Response<AMBaseDto<UpdateTask>> response) {
            ((BaseActivity)context).dismissLoading();
            // A response with a code other than 1 dismisses loading and shows the server's
            // message; it does not call back.
            if (response.body().code == 1 && callBack != null) {
              // With a null callBack, a code 1 response only dismisses the loading view.
              callBack.success(response.body().data);
            } else if (response.body().code != 1) {
              ToastTool.showShort(response.body().msg);
            }
          }

          @Override
          public void onError(Response<AMBaseDto<UpdateTask>> response) {
            super.onError(response);
            ((BaseActivity)context).dismissLoading();
            ToastTool.showShort(response.getException().getMessage());
          }

          @Override
          public void onFinish() {
            super.onFinish();

          }
        });
  }

  public interface CallBack {
    void success(UpdateTask data);
  }
}
