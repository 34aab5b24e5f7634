/*
 * An Android screen that shows the cached user's profile and lets the user edit each field.
 * initView binds the rows and hides three of them for the REVIEW role, initEvent routes row clicks
 * to onClick, and initData fills the rows through bindUserInfo. Dialog and picker edits go to
 * updateUserInfo, which posts a key/value pair to the server and, only on success, hands it to
 * saveUserInfoToLocal. Child screens return through onActivityResult, where some results are
 * stored locally at once and others are posted first. saveUserInfoToLocal changes the shared user
 * object, writes it to UserCache, redraws the rows and posts an UpdateLoginStatus event.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.AddressHelper;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.BankCardBinding;
import com.ralnerex.everyonewitnessed.entity.CityJson;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.UpdateAvatar;
import com.ralnerex.everyonewitnessed.entity.User;
import com.ralnerex.everyonewitnessed.event.UpdateLoginStatus;
import com.ralnerex.everyonewitnessed.widget.OptionsDialog;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.tool.GlideTool;
import com.xingzhi.android.open.tool.TimeTool;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the click listener for every editable row, so one onClick dispatches on the view
 * id.
 */
public class EditPersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to skipActivityForResult and matched in onActivityResult. They must
     * stay distinct from one another and from 188, the code both image-picker paths return with.
     */
    private static final int REQUEST_CODE_BIRTHDAY = 19;
    private static final int REQUEST_CODE_AVATAR = 17;
    private static final int REQUEST_CODE_GENDER = 18;
    private static final int REQUEST_CODE_AUTHENTICATION = 20;
    private static final int REQUEST_CODE_BANK_CARD = 21;
    private static final int REQUEST_CODE_PHONE_NUMBER = 22;
    private static final int REQUEST_CODE_ZIP_CODE = 23;
    private static final int REQUEST_CODE_EMAIL = 24;
    private static final int REQUEST_CODE_WECHAT_ID = 25;
    private static final int REQUEST_CODE_ALI_PAY_ID = 32;
    /**
     * The profile being edited. It is loaded lazily from UserCache in bindUserInfo and then
     * changed in place by saveUserInfoToLocal. onClick dereferences it without a check, so it
     * relies on initData having run first.
     */
    private User user;

    /**
     * Each key does two jobs: it is sent as the "key" form field to the update endpoint, and it is
     * a case label in saveUserInfoToLocal. A string switch needs compile-time constants, which is
     * why these are static final.
     */
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_REGIONS = "regions";
    private static final String KEY_AUTHENTICATION = "authentication";
    private static final String KEY_BANK_CARD = "bankCard";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    /**
     * The value sent to the server is post_code, while the result extra read back from the child
     * screen is named zipCode, so the two names are not interchangeable.
     */
    private static final String KEY_ZIP_CODE = "post_code";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_WECHAT_ID = "weixin";
    private static final String KEY_ALI_PAY_ID = "alipay";

    private ImageView mIvAvatar;
    private TextView mTvGender;
    private TextView mTvBirthday;
    private TextView mTvDistrict;
    private TextView mTvAuthentication;
    private TextView mTvBankCard;
    private TextView mTvPhoneNumber;
    private TextView mTvZipCode;
    private TextView mTvEmail;
    private TextView mTvWechatId;
    private TextView mTvAliPayId;

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        mIvAvatar = v.findViewById(R.id.iv_avatar);
        mTvGender = v.findViewById(R.id.tv_gender);
        mTvBirthday = v.findViewById(R.id.tv_birthday);
        mTvDistrict = v.findViewById(R.id.tv_district);
        mTvAuthentication = v.findViewById(R.id.tv_authentication);
        mTvBankCard = v.findViewById(R.id.tv_bank_card);
        mTvPhoneNumber = v.findViewById(R.id.tv_phone_number);
        mTvZipCode = v.findViewById(R.id.tv_zip_code);
        mTvEmail = v.findViewById(R.id.tv_email);
        mTvWechatId = v.findViewById(R.id.tv_wechat_id);
        mTvAliPayId = v.findViewById(R.id.tv_ali_pay_id);
        // Under the REVIEW role the bank card, WeChat and Alipay rows are removed from the layout.
        // initEvent still sets listeners on them, but a GONE view cannot receive clicks.
        int role = Role.get();
        if (role == Role.REVIEW) {
            findViewById(R.id.ll_bank_card_binding).setVisibility(View.GONE);
            findViewById(R.id.ll_wechat_binding).setVisibility(View.GONE);
            findViewById(R.id.ll_ali_pay_binding).setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        // Every row uses this activity as its listener, and onClick tells them apart by view id.
        findViewById(R.id.ll_select_avatar).setOnClickListener(this);
        findViewById(R.id.ll_select_birthday).setOnClickListener(this);
        findViewById(R.id.ll_district).setOnClickListener(this);
        findViewById(R.id.ll_select_gender).setOnClickListener(this);
        findViewById(R.id.ll_authentication).setOnClickListener(this);
        findViewById(R.id.ll_bank_card_binding).setOnClickListener(this);
        findViewById(R.id.ll_phone_number_binding).setOnClickListener(this);
        findViewById(R.id.ll_email_binding).setOnClickListener(this);
        findViewById(R.id.ll_zip_code_binding).setOnClickListener(this);
        findViewById(R.id.ll_wechat_binding).setOnClickListener(this);
        findViewById(R.id.ll_ali_pay_binding).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Draws the rows from the cached user. The same method runs again after every local save.
        bindUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_avatar:
                showSelectAvatarDialog();
                break;
            case R.id.ll_select_birthday:
                showSelectBirthdayDialog();
                break;
            case R.id.ll_district:
                showSelectDistrictDialog();
                break;
            case R.id.ll_select_gender:
                showSelectGenderDialog();
                break;
            case R.id.ll_authentication:
                // 判断是否有实名认证信息
                if (user.getIdCards() != null && user.getIdCards().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("idCards", (Serializable) user.getIdCards());
                    ActivityTool.skipActivity(mContext, AuthenticationAuditResultActivity.class, bundle);
                } else {
                    ActivityTool.skipActivityForResult(this, AuthenticationActivity.class, REQUEST_CODE_AUTHENTICATION);
                }
                break;
            case R.id.ll_bank_card_binding:
                // 判断是否有银行卡信息
                if (user.getBankCards() != null && user.getBankCards().size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bankCards", (Serializable) user.getBankCards());
                    ActivityTool.skipActivity(mContext, BankCardAuditResultActivity.class, bundle);
                } else {
                    ActivityTool.skipActivityForResult(this, BankCardBindingActivity.class, REQUEST_CODE_BANK_CARD);
                }
                break;
            case R.id.ll_phone_number_binding:
                // A switch body is a single scope, so this declaration is visible to the later
                // cases, which reassign bundle rather than declare it again. Each case passes the
                // current value so the binding screen can prefill it.
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", user.getMobile());
                ActivityTool.skipActivityForResult(this, PhoneNumberBindingActivity.class, bundle, REQUEST_CODE_PHONE_NUMBER);
                break;
            case R.id.ll_zip_code_binding:
                bundle = new Bundle();
                bundle.putString("zipCode", user.getPostCode());
                ActivityTool.skipActivityForResult(this, ZipCodeBindingActivity.class, bundle, REQUEST_CODE_ZIP_CODE);
                break;
            case R.id.ll_email_binding:
                bundle = new Bundle();
                bundle.putString("email", user.getEmail());
                ActivityTool.skipActivityForResult(this, EmailBindingActivity.class, bundle, REQUEST_CODE_EMAIL);
                break;
            case R.id.ll_wechat_binding:
                bundle = new Bundle();
                bundle.putString("wechatId", user.getWeixin());
                ActivityTool.skipActivityForResult(this, WechatBindingActivity.class, bundle, REQUEST_CODE_WECHAT_ID);
                break;
            case R.id.ll_ali_pay_binding:
                bundle = new Bundle();
                bundle.putString("aliPayId", user.getAlipay());
                ActivityTool.skipActivityForResult(this, AliPayBindingActivity.class, bundle, REQUEST_CODE_ALI_PAY_ID);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定用户基本信息
     */
    private void bindUserInfo() {
        // The first call loads from UserCache. Later calls reuse the same object, so edits made by
        // saveUserInfoToLocal show without a reload.
        if (user == null) {
            user = UserCache.user(mContext);
        }
        // The default avatar serves as both the loading placeholder and the error image.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            GlideTool.loadImageViewLoding(mContext, user.getAvatar(), mIvAvatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        } else {
            mIvAvatar.setImageResource(R.drawable.ic_avatar_default);
        }
        // Only M and F map to the two gender labels. A null, empty or any other code shows the
        // not-set label.
        if (!TextUtils.isEmpty(user.getGender())) {
            if (user.getGender().equals("M")) {
                mTvGender.setText("男");
            } else if (user.getGender().equals("F")) {
                mTvGender.setText("女");
            } else {
                mTvGender.setText("未设置");
            }
        } else {
            mTvGender.setText("未设置");
        }
        if (!TextUtils.isEmpty(user.getBirth())) {
            mTvBirthday.setText(user.getBirth());
        } else {
            mTvBirthday.setText("未设置");
        }

        // Regions are expected as four ids: country, province, city, street, in the order
        // showSelectDistrictDialog builds them. Index 0 is not used here. With any other size, or
        // when the address data is empty, the district text is left unchanged.
        if (user.getRegions() != null && user.getRegions().size() == 4) {
            AddressHelper addressHelper = AddressHelper.getInstance();
            ArrayList<CityJson.JsonData.Provinces> options1 = addressHelper.getOptions1Items();
            if (options1 != null && options1.size() > 0) {
                int provinceId = user.getRegions().get(1);
                int cityId = user.getRegions().get(2);
                int streetId = user.getRegions().get(3);
                String provinceName = "";
                String cityName = "";
                String streetName = "";
                // Finds the province by id, then the city inside that province, then the street
                // inside that city. A level with no match adds an empty string, so a known
                // province with an unknown city id shows only the province name.
                for (int i = 0; i < options1.size(); i++) {
                    if (provinceId == options1.get(i).id) {
                        provinceName = options1.get(i).name;
                        for (int j = 0; j < options1.get(i).citys.size(); j++) {
                            if (cityId == options1.get(i).citys.get(j).id) {
                                cityName = options1.get(i).citys.get(j).name;
                                for (int k = 0; k < options1.get(i).citys.get(j).streets.size(); k++) {
                                    if (streetId == options1.get(i).citys.get(j).streets.get(k).id) {
                                        streetName = options1.get(i).citys.get(j).streets.get(k).name;
                                    }
                                }
                            }
                        }
                    }
                }
                // The names are joined with no separator, e.g. a province, city and street name
                // appear as one string.
                mTvDistrict.setText(provinceName + cityName + streetName);
            }
        }

        // status 0审核中 1已实名认证 2审核未通过
        if (user.getIdCards() != null && user.getIdCards().size() > 0) {
            switch (user.getIdCards().get(0).getStatus()) {
                case 0:
                    mTvAuthentication.setText("审核中");
                    break;
                case 1:
                    mTvAuthentication.setText("已实名认证");
                    break;
                case 2:
                    mTvAuthentication.setText("审核未通过");
                    break;
                default:
                    break;
            }
        } else {
            mTvAuthentication.setText("去认证");
        }
        // status 0审核中 1已绑定 2审核未通过
        if (user.getBankCards() != null && user.getBankCards().size() > 0) {
            // Same mapping as the ID card, using the first card only, with 1 meaning bound.
            switch (user.getBankCards().get(0).getStatus()) {
                case 0:
                    mTvBankCard.setText("审核中");
                    break;
                case 1:
                    mTvBankCard.setText("已绑定");
                    break;
                case 2:
                    mTvBankCard.setText("审核未通过");
                    break;
                default:
                    break;
            }
        } else {
            mTvBankCard.setText("去绑定");
        }
        // From here on, an empty or null value shows a bind or add prompt in place of a blank
        // field.
        if (!TextUtils.isEmpty(user.getMobile())) {
            mTvPhoneNumber.setText(user.getMobile());
        } else {
            mTvPhoneNumber.setText("去绑定");
        }
        if (!TextUtils.isEmpty(user.getPostCode())) {
            mTvZipCode.setText(user.getPostCode());
        } else {
            mTvZipCode.setText("去绑定");
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            mTvEmail.setText(user.getEmail());
        } else {
            mTvEmail.setText("去添加");
        }
        if (!TextUtils.isEmpty(user.getWeixin())) {
            mTvWechatId.setText(user.getWeixin());
        } else {
            mTvWechatId.setText("去添加");
        }
        if (!TextUtils.isEmpty(user.getAlipay())) {
            mTvAliPayId.setText(user.getAlipay());
        } else {
            mTvAliPayId.setText("去添加");
        }

    }

    /**
     * 选择头像
     */
    private void showSelectAvatarDialog() {
        // Index 0 opens the camera, and any other index opens the gallery limited to one image.
        // Both compress and crop with a circular overlay and return through request code 188,
        // where onActivityResult reads the cropped path.
        String[] items = new String[]{"拍照", "从手机相册选择"};
        OptionsDialog dialog = new OptionsDialog(mContext);
        dialog.setItems(items, new OptionsDialog.OnClickListener() {
            @Override
            public void onClick(OptionsDialog dialog, int which) {
                if (which == 0) {
                    //单独拍照
                    PictureSelector.create(EditPersonalInformationActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true)
                            .enableCrop(true)// 是否裁剪
                            .circleDimmedLayer(true)// 是否圆形裁剪
                            .forResult(188);
                } else {
                    PictureSelector.create(EditPersonalInformationActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(1)
                            .compress(true)
                            .enableCrop(true)// 是否裁剪
                            .circleDimmedLayer(true)// 是否圆形裁剪
                            .forResult(188);
                }
            }
        });
        dialog.show();
    }

    /**
     * 选择性别
     */
    private void showSelectGenderDialog() {
        String[] items = new String[]{"男", "女"};
        OptionsDialog dialog = new OptionsDialog(mContext);
        dialog.setItems(items, new OptionsDialog.OnClickListener() {
            @Override
            public void onClick(OptionsDialog dialog, int which) {
                if (which == 0) {
                    // The request is skipped when the chosen gender already matches the stored
                    // one, so reselecting the current value sends nothing.
                    if (!"M".equals(user.getGender())) {
                        updateUserInfo(KEY_GENDER, "M");
                    }
                } else {
                    if (!"F".equals(user.getGender())) {
                        updateUserInfo(KEY_GENDER, "F");
                    }
                }
            }
        });
        dialog.show();
    }

    private void showSelectBirthdayDialog() {
        // Only the first three columns are enabled, so the picker shows year, month and day. A
        // chosen date is formatted as yyyy-MM-dd, e.g. 1990-05-07, and always posted, even if it
        // equals the stored birthday.
        TimePickerView timePicker = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String birthday = TimeTool.date2String(date, new SimpleDateFormat("yyyy-MM-dd"));
                updateUserInfo(KEY_BIRTHDAY, birthday);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setLabel("年", "月", "日", "", "", "").setContentTextSize(18).setCancelColor(Color.BLACK).setSubmitColor(this.getResources().getColor(R.color.colorPrimary)).build();
        timePicker.show();
    }

    private void showSelectDistrictDialog() {
        AddressHelper helper = AddressHelper.getInstance();
        // These are three parallel lists: province objects, city names per province, and street
        // names per city. The picker's three indices address all of them. Ids are read from the
        // nested citys and streets of options1Items, so those must be in the same order as the
        // name lists.
        ArrayList<CityJson.JsonData.Provinces> options1Items = helper.getOptions1Items();
        ArrayList<ArrayList<String>> options2Items = helper.getOptions2Items();
        ArrayList<ArrayList<ArrayList<String>>> options3Items = helper.getOptions3Items();
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3);
                // Builds [1, provinceId, cityId, streetId]. For example, indices 0, 2, 1 with
                // province id 11, city id 1103 and street id 110302 give [1,11,1103,110302].
                int personCountryId = 1;
                int provinceId = options1Items.get(options1).id;
                int cityId = options1Items.get(options1).citys.get(options2).id;
                int streetId = options1Items.get(options1).citys.get(options2).streets.get(options3).id;
                List<Integer> regions = new ArrayList<>();
                regions.add(personCountryId);
                regions.add(provinceId);
                regions.add(cityId);
                regions.add(streetId);
                Log.d("test", ConvertTool.toJson(regions));
                // The list is sent as its JSON text because updateUserInfo takes a string.
                // saveUserInfoToLocal parses it back into a list.
                updateUserInfo(KEY_REGIONS, ConvertTool.toJson(regions));
            }
        }).setDividerColor(Color.GRAY).setTextColorCenter(Color.BLACK)
                .setCancelColor(getResources().getColor(R.color.textColor333333))//取消按钮文字颜色
                .setSubmitColor(getResources().getColor(R.color.textColor33929A))//确定按钮文字颜色
                .setContentTextSize(20)
                .build();
        pickerView.setPicker(options1Items, options2Items, options3Items);
        pickerView.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker may return a list, but only the first item's cropped path is uploaded. An
        // empty or null list does nothing.
        if (requestCode == 188 && resultCode == RESULT_OK) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // 这里需裁剪的路径
                String avatarPath = selectList.get(0).getCutPath();
                uploadAvatar(avatarPath);
            }
        } else if (requestCode == REQUEST_CODE_AUTHENTICATION && resultCode == RESULT_OK) {
            // Authentication, bank card and phone results are stored locally at once, with no call
            // to the update endpoint here. These branches read data without a null check, so a
            // RESULT_OK reply must carry an intent.
            saveUserInfoToLocal(KEY_AUTHENTICATION,
                    data.getStringExtra("idCardPositiveUrl"),
                    data.getStringExtra("idCardReverseUrl"));
        } else if (requestCode == REQUEST_CODE_BANK_CARD && resultCode == RESULT_OK) {
            saveUserInfoToLocal(KEY_BANK_CARD, (BankCardBinding) data.getSerializableExtra("bankCard"));
        } else if (requestCode == REQUEST_CODE_PHONE_NUMBER && resultCode == RESULT_OK) {
            // The extra is read by the key constant itself, whose value is phoneNumber.
            saveUserInfoToLocal(KEY_PHONE_NUMBER, data.getStringExtra(KEY_PHONE_NUMBER));
        } else if (requestCode == REQUEST_CODE_ZIP_CODE && resultCode == RESULT_OK) {
            // Zip code, email, WeChat and Alipay go through updateUserInfo, so they change locally
            // only after the server reports success.
            updateUserInfo(KEY_ZIP_CODE, data.getStringExtra("zipCode"));
        } else if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            updateUserInfo(KEY_EMAIL, data.getStringExtra("email"));
        } else if (requestCode == REQUEST_CODE_WECHAT_ID && resultCode == RESULT_OK) {
            updateUserInfo(KEY_WECHAT_ID, data.getStringExtra("wechatId"));
        } else if (requestCode == REQUEST_CODE_ALI_PAY_ID && resultCode == RESULT_OK) {
            updateUserInfo(KEY_ALI_PAY_ID, data.getStringExtra("aliPayId"));
        }
    }

    /**
     * Uploads the single cropped file as the multipart field avatar_file, with key set to avatar,
     * to the same endpoint as the other edits. The request is tagged with the context and sends
     * the cached token in the auth-token header.
     */
    private void uploadAvatar(String avatarPath) {
        List<File> files = new ArrayList<>();
        files.add(new File(avatarPath));
        OkGo.<AMBaseDto<UpdateAvatar>>post(Constants.updateUserInfo)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("key", KEY_AVATAR)
                .addFileParams("avatar_file", files)
                .execute(new NewsCallback<AMBaseDto<UpdateAvatar>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<UpdateAvatar>, ? extends Request> request) {
                        super.onStart(request);
                        // The loading view is shown at start and hidden in onFinish, which runs
                        // after both success and error.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<UpdateAvatar>> response) {
                        // Success needs code 1 and a non-null data. The first returned URL becomes
                        // the local avatar. If code is 1 but the URL list is empty, nothing is
                        // saved and no toast appears.
                        if (response.body().code == 1 && response.body().data != null) {
                            List<String> avatarUrls = response.body().data.getAvatarUrls();
                            if (avatarUrls != null && avatarUrls.size() > 0) {
                                saveUserInfoToLocal(KEY_AVATAR, avatarUrls.get(0));
                            }
                        } else {
                            // Any other code shows the server's msg text and leaves the local user
                            // unchanged.
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<UpdateAvatar>> response) {
                        super.onError(response);
                        // Network or parse failures show the exception message.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    /**
     * Posts one key/value pair as form fields with the auth-token header. The anonymous callback
     * captures key and value, so the same pair is saved locally once the response code is 1.
     */
    private void updateUserInfo(String key, String value) {
        OkGo.<AMBaseDto<Empty>>post(Constants.updateUserInfo)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("key", key)
                .params("value", value)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {

                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // Only code 1 counts as success. Any other code leaves the local copy and
                        // the rows as they were, so the screen never shows a value the server
                        // refused.
                        if (response.body().code == 1) {
                            saveUserInfoToLocal(key, value);
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    /**
     * Applies one change to the shared user and then persists and redraws. Most keys read data[0]
     * through String.valueOf, which turns a null argument into the text null. Authentication needs
     * two items, the front and back URLs. The bank card key expects a BankCardBinding.
     */
    private void saveUserInfoToLocal(String key, Object... data) {
        switch (key) {
            case KEY_AVATAR:
                user.setAvatar(String.valueOf(data[0]));
                break;
            case KEY_GENDER:
                user.setGender(String.valueOf(data[0]));
                break;
            case KEY_BIRTHDAY:
                user.setBirth(String.valueOf(data[0]));
                break;
            case KEY_REGIONS:
                // Parses the JSON string produced in showSelectDistrictDialog back into the
                // four-id list.
                List<Integer> regions = ConvertTool.fromJson(String.valueOf(data[0]), new TypeToken<List<Integer>>() {
                }.getType());
                user.setRegions(regions);
                break;
            case KEY_AUTHENTICATION:
                // Replaces any existing list with one new record whose status is 0. The row then
                // shows the under-review label, and the next click opens the result screen.
                User.IdCards idCards = new User.IdCards();
                idCards.setFrontUrl(String.valueOf(data[0]));
                idCards.setBackUrl(String.valueOf(data[1]));
                idCards.setStatus(0);
                List<User.IdCards> idCardsList = new ArrayList<>(1);
                idCardsList.add(idCards);
                user.setIdCards(idCardsList);
                break;
            case KEY_BANK_CARD:
                // Converts the binding result into a User.BankCard with status 0 and appends it to
                // the existing list. bindUserInfo shows only the first card's status, so the label
                // follows whichever card is at index 0.
                BankCardBinding bankCardBinding = (BankCardBinding) data[0];
                User.BankCard bankCard = new User.BankCard();
                bankCard.setBankName(bankCardBinding.getBank_name());
                bankCard.setBranchName(bankCardBinding.getBranch_name());
                bankCard.setCardNo(bankCardBinding.getCard_no());
                bankCard.setStatus(0);
                user.getBankCards().add(bankCard);
                break;
            case KEY_PHONE_NUMBER:
                user.setMobile(String.valueOf(data[0]));
                break;
            case KEY_ZIP_CODE:
                user.setPostCode(String.valueOf(data[0]));
                break;
            case KEY_EMAIL:
                user.setEmail(String.valueOf(data[0]));
                break;
            case KEY_WECHAT_ID:
                user.setWeixin(String.valueOf(data[0]));
                break;
            case KEY_ALI_PAY_ID:
                user.setAlipay(String.valueOf(data[0]));
                break;
            default:
                break;
        }
        // Runs for every key, including unknown ones. The cache is updated before the event is
        // posted, so a subscriber that reads UserCache while handling the event finds the new
        // values.
        UserCache.update(mContext, user);
        bindUserInfo();
        EventBus.getDefault().post(new UpdateLoginStatus());
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id looked up in initView and initEvent.
        return R.layout.activity_edit_personal_information;
    }

}
