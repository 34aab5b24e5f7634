/*
 * Binds a bank card from a form with name, card number, reserved phone, a bank chosen from a
 * picker, and branch. initData loads the bank list, and the picker can open only after that list
 * is filled. The commit button checks the fields in order and stops at the first failure. It then
 * posts the card as JSON under the key "bank" to the user-info update endpoint. On success the
 * screen finishes with RESULT_OK. When started from withdrawal, it first adds a pending card to
 * the cached user; otherwise it hands the binding back in a bundle.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Bank;
import com.ralnerex.everyonewitnessed.entity.BankCardBinding;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.tool.DataTool;
import com.xingzhi.android.open.tool.KeyboardTool;

import java.util.List;

public class BankCardBindingActivity extends BaseActivity {

    private EditText mEtUsername;
    private EditText mEtBankCardNumber;
    private EditText mEtPhoneNumber;
    private TextView mTvBankName;
    private EditText mEtBranchBankName;

    private List<Bank> bankList;
    private Bank selectedBank;
    /**
     * The intent extra overwrites the initial "" in initView and may be null. TextUtils.equals
     * treats null as unequal to "withdrawalAddBankCard", so a null value takes the bundle-return
     * branch.
     */
    private String from = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_card_binding;
    }

    @Override
    public void initView(Bundle savedInstanceState, View root) {

        from = getIntent().getStringExtra("from");

        mEtUsername = root.findViewById(R.id.et_username);
        mEtBankCardNumber = root.findViewById(R.id.et_bank_card_number);
        mEtPhoneNumber = root.findViewById(R.id.et_phone_number);
        mTvBankName = root.findViewById(R.id.tv_bank_name);
        mEtBranchBankName = root.findViewById(R.id.et_branch_bank_name);

    }

    @Override
    public void initEvent() {
        mTvBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is checked and hidden through the phone field before the
                // picker opens.
                if (KeyboardTool.isShowKeyboard(mContext, mEtPhoneNumber)) {
                    KeyboardTool.hideSoftInput(mContext, mEtPhoneNumber);
                }
                selectBank();
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();

            }
        });
    }

    @Override
    public void initData() {
        getBankData();
    }

    /**
     * Fills bankList, which selectBank depends on. A response code other than 1, or a network
     * error, only shows a toast and leaves the list null. Later taps on the bank name then reach
     * the empty-data toast.
     */
    private void getBankData() {
        OkGo.<AMBaseDto<List<Bank>>>get(Constants.banksUrl)//
                .tag(mContext)//
                .headers("auth-token", UserCache.token(mContext))
                .execute(new NewsCallback<AMBaseDto<List<Bank>>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<List<Bank>>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<List<Bank>>> response) {
                        if (response.body().code == 1) {
                            bankList = response.body().data;

                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<List<Bank>>> response) {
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

    private void selectBank() {

        // Guards against tapping before the bank request has returned, or after it failed. In both
        // cases the list is null or empty.
        if (bankList != null && bankList.size() > 0) {
            //条件选择器
            OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    selectedBank = bankList.get(options1);
                    mTvBankName.setText(selectedBank.getName());


                }
            }).setDividerColor(Color.GRAY)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setCancelColor(getResources().getColor(R.color.textColor333333))
                    .setSubmitColor(getResources().getColor(R.color.textColor33929A))
                    .setContentTextSize(20)
                    .build();

            pvOptions.setPicker(bankList);
            pvOptions.show();


        } else {
            showToast("数据为空");
        }

    }


    /**
     * Each field is trimmed before the checks, so input made only of spaces counts as empty. The
     * checks run in order: name, card number, phone presence, phone format, bank choice, then
     * branch. The first one that fails shows its toast and returns without submitting.
     */
    private void checkInfo() {
        String username = mEtUsername.getText().toString().trim();
        String bankCardNumber = mEtBankCardNumber.getText().toString().trim();
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        String branchBankName = mEtBranchBankName.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(bankCardNumber)) {
            showToast("请输入您的银行卡号");
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入银行预留手机号");
            return;
        }
        if (!DataTool.isMobileNO(phoneNumber)) {
            showToast("请输入正确的手机号");
            return;
        }
        // The bank can only be set through the picker callback, because the bank name view is a
        // TextView and not an input field.
        if (selectedBank == null) {
            showToast("请选择开户银行");
            return;
        }
        if (TextUtils.isEmpty(branchBankName)) {
            showToast("请输入开户支行");
            return;
        }

        commit(username, bankCardNumber, phoneNumber, selectedBank, branchBankName);


    }

    private void commit(String username, String bankCardNumber, String phoneNumber, Bank selectedBank, String branchBankName) {

        // The bank id is turned into a string by appending "", so an id of 3 is sent as "3". The
        // bank name comes from the picked Bank object, not from the on-screen text.
        final BankCardBinding bankCard = new BankCardBinding(username,bankCardNumber,phoneNumber,selectedBank.getName(),branchBankName,selectedBank.getId()+"");

        String value = ConvertTool.toJson(bankCard);

        // The whole binding goes as one form pair, key "bank" and value set to the JSON text, both
        // sent with the cached auth token.
        OkGo.<AMBaseDto<Empty>>post(Constants.updateUserInfo)//
                .tag(mContext)//
                .headers("auth-token", UserCache.token(mContext))
                .params("key", "bank")
                .params("value", value)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        if (response.body().code == 1) {
                            // After a success, the result handling runs 200 ms later on a new
                            // Handler, not right away inside the callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(TextUtils.equals(from,"withdrawalAddBankCard")){
                                        User user = UserCache.user(mContext);
                                        User.BankCard newCard = new User.BankCard();
                                        newCard.setBankName(bankCard.getBank_name());
                                        newCard.setBranchName(bankCard.getBranch_name());
                                        newCard.setCardNo(bankCard.getCard_no());
                                        // Status 0 is the value the audit result screen shows as
                                        // its in-review panel.
                                        newCard.setStatus(0);
                                        // This changes the cached user's card list and writes it
                                        // back through UserCache.update, so later reads of the
                                        // cached user include the pending card.
                                        user.getBankCards().add(newCard);
                                        UserCache.update(mContext,user);

                                        ActivityTool.finish(mContext, Activity.RESULT_OK);


                                    }else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("bankCard", bankCard);
                                        // The caller receives the submitted BankCardBinding under
                                        // the key "bankCard" together with RESULT_OK.
                                        ActivityTool.finish(mContext, bundle, Activity.RESULT_OK);
                                    }


                                }
                            },200);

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
                        // Pairs with showLoading in onStart, so the loading indicator closes after
                        // either success or error.
                        dismissLoading();
                    }
                });
    }


}
