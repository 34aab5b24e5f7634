/*
 * Identity verification screen where the user supplies photos of the front and back of an ID card.
 * Tapping either image opens a dialog to take a photo or pick one from the gallery. chooseType
 * remembers which side was tapped, so onActivityResult can put the compressed file in the right
 * slot and preview it. Once both paths are set, the commit button uploads both files in one
 * multipart POST with the user's auth token. On success the returned image URLs go back to the
 * caller with RESULT_OK.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.AuthenticationUpload;
import com.ralnerex.everyonewitnessed.widget.OptionsDialog;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 身份认证页面
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvIdCardPositive, mIvIdCardReverse;
    /**
     * These two constants only tag which side is being chosen; the picker itself always uses
     * request code 188.
     */
    private static final int ID_CARD_POSITIVE = 0x12; // 身份证正面
    private static final int ID_CARD_REVERSE = 0x11; // 身份证反面
    private String idCardPositivePath, idCardReversePath;
    /**
     * Holds ID_CARD_POSITIVE or ID_CARD_REVERSE. It is set before the dialog opens and read when
     * the picked image comes back.
     */
    private int chooseType;

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mIvIdCardPositive = rootView.findViewById(R.id.iv_id_card_positive);
        mIvIdCardReverse = rootView.findViewById(R.id.iv_id_card_reverse);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_commit).setOnClickListener(this);
        mIvIdCardPositive.setOnClickListener(this);
        mIvIdCardReverse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                checkInfo();
                break;
            case R.id.iv_id_card_positive:
                showSelectPictureDialog(ID_CARD_POSITIVE);
                break;
            case R.id.iv_id_card_reverse:
                showSelectPictureDialog(ID_CARD_REVERSE);
                break;
            default:
        }
    }

    private void showSelectPictureDialog(int chooseType) {
        // Recorded now because the result arrives later in onActivityResult, with request code 188
        // for both sides.
        this.chooseType = chooseType;
        String[] items = new String[]{"拍照", "从手机相册选择"};
        OptionsDialog optionsDialog = new OptionsDialog(mContext);
        optionsDialog.setItems(items, new OptionsDialog.OnClickListener() {
            @Override
            public void onClick(OptionsDialog dialog, int which) {
                // Index 0 is the camera entry and index 1 the gallery. Both compress without
                // cropping and return through request code 188, and the gallery is limited to one
                // image.
                if (which == 0) {
                    PictureSelector.create(AuthenticationActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true)
                            .enableCrop(false).circleDimmedLayer(false).forResult(188);
                } else {
                    PictureSelector.create(AuthenticationActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(1)
                            .compress(true)
                            .enableCrop(false).circleDimmedLayer(false).forResult(188);
                }
            }
        });
        optionsDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                // 图片选择
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                if (localMediaList != null && localMediaList.size() > 0) {
                    // Both picker calls enable compression, so the compressed path is the one
                    // used. Only the first item is read.
                    String path = localMediaList.get(0).getCompressPath();
                    Log.d("test", path);
                    // Any value other than ID_CARD_POSITIVE fills the reverse side. A later pick
                    // for the same side replaces the earlier path.
                    if (chooseType == ID_CARD_POSITIVE) {
                        idCardPositivePath = path;
                        // The whole file is decoded for the preview each time an image is picked.
                        mIvIdCardPositive.setImageBitmap(BitmapFactory.decodeFile(idCardPositivePath));
                    } else {
                        idCardReversePath = path;
                        mIvIdCardReverse.setImageBitmap(BitmapFactory.decodeFile(idCardReversePath));
                    }
                }
            }
        }
    }

    private void checkInfo() {
        // Submits only when both sides have a path. If either is missing, the button does nothing
        // and no message is shown.
        if (!TextUtils.isEmpty(idCardPositivePath) && !TextUtils.isEmpty(idCardReversePath)) {
            List<File> idCardPositiveImg = new ArrayList<>();
            // Each side goes in its own one-item list because addFileParams takes a list per form
            // field.
            idCardPositiveImg.add(new File(idCardPositivePath));
            List<File> idCardReverseImg = new ArrayList<>();
            idCardReverseImg.add(new File(idCardReversePath));
            commit(idCardPositiveImg, idCardReverseImg);
        }

    }

    private void commit(List<File> front_files, List<File> back_files) {
        // The form carries key=identity plus front_file and back_file, each with one file, and the
        // UserCache token in the auth-token header. The request is tagged with the activity
        // context.
        OkGo.<AMBaseDto<AuthenticationUpload>>post(Constants.updateUserInfo)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("key", "identity")
                .addFileParams("front_file", front_files)
                .addFileParams("back_file", back_files)
                .execute(new NewsCallback<AMBaseDto<AuthenticationUpload>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<AuthenticationUpload>, ? extends Request> request) {
                        super.onStart(request);
                        // The loading dialog shown here is dismissed in onFinish, which follows
                        // either onSuccess or onError.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<AuthenticationUpload>> response) {
                        // The server message is shown for any response body, success or not. Only
                        // code 1 goes on to return the URLs.
                        showToast(response.body().msg);
                        if (response.body().code == 1) {
                            Handler handler = new Handler();
                            // Result delivery runs 200 ms after the toast is shown, then finishes
                            // the activity.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AuthenticationUpload authenticationUpload = response.body().data;
                                    if (authenticationUpload != null) {
                                        // Only the first URL of each list is used, matching the
                                        // single file sent per side. If data is null, the activity
                                        // stays open.
                                        String idCardPositiveUrl = authenticationUpload.getFrontUrls().get(0);
                                        String idCardReverseUrl = authenticationUpload.getBackUrls().get(0);
                                        // 传递身份证正反面图片地址
                                        Bundle bundle = new Bundle();
                                        bundle.putString("idCardPositiveUrl", idCardPositiveUrl);
                                        bundle.putString("idCardReverseUrl", idCardReverseUrl);
                                        ActivityTool.finish(mContext, bundle, RESULT_OK);
                                    }
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<AuthenticationUpload>> response) {
                        super.onError(response);
                        // Network or parse failures show the exception's message as a toast.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    public void initData() {

    }

}
