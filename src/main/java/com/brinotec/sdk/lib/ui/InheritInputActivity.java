/*
 * Collects an inheritance code and password. It returns them to the caller with INHERIT_RESULT_OK,
 * or returns INHERIT_RESULT_CANCEL when the user backs out. Both fields are capped by length
 * filters, and each shows a clear button only while it holds text, kept current by text watchers.
 * On start, the last pair saved in UserManager fills the form and ticks the remember box. On
 * submit, the pair is saved again if the box is ticked, or wiped with nulls if it is not.
 */
package com.brinotec.sdk.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brinotec.base.util.ToastUtil;
import com.brinotec.sdk.lib.R;
import com.brinotec.sdk.lib.YYSDKManager;
import com.brinotec.sdk.lib.api.AccountPassword;
import com.brinotec.sdk.lib.api.UserManager;

public class InheritInputActivity extends BaseActivity {

    public static final String INHERIT_CODE = "inherit_code";
    public static final String INHERIT_PWD = "inherit_pwd";
    public static final int INHERIT_RESULT_CANCEL = 0;
    public static final int INHERIT_RESULT_OK = 1;

    /**
     * Static and mutable, and read when the filters are built in onCreate, so a change affects
     * only activities created afterwards.
     */
    public static int maxAccountLen = 32;
    public static int maxPasswordLen = 32;

    private EditText editTextCode;
    private EditText editTextPwd;
    private View viewInheritCodeClear;
    private View viewInheritPwdClear;
    private CheckBox checkBoxRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_activity_inherit_input);

        editTextCode = findViewById(R.id.yy_id_et_inherit_code);
        editTextPwd = findViewById(R.id.yy_id_et_inherit_pwd);

        // LengthFilter cuts input beyond the limit; pasting 40 characters keeps the first 32.
        InputFilter[] filtersCode = new InputFilter[]{
                new InputFilter.LengthFilter(maxAccountLen),
        };
        editTextCode.setFilters(filtersCode);

        InputFilter[] filtersPwd = new InputFilter[]{
                new InputFilter.LengthFilter(maxPasswordLen),
        };
        editTextPwd.setFilters(filtersPwd);

        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including setText from initLastEdit and the clear buttons,
                // so the button's visibility follows each change.
                refreshEditCodeClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshEditPwdClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // initLastEdit must run after these lookups, because its setText calls trigger the
        // watchers, which touch these clear views.
        viewInheritCodeClear = findViewById(R.id.yy_id_et_inherit_code_clear);
        viewInheritPwdClear = findViewById(R.id.yy_id_et_inherit_pwd_clear);
        checkBoxRemember = findViewById(R.id.yy_id_rmb_inherit_pwd);
        initLastEdit();
    }

    @Override
    public void onBackPressed() {
        setResult(INHERIT_RESULT_CANCEL);
        super.onBackPressed();
    }

    void initLastEdit() {
        AccountPassword accountPassword = UserManager.get().getLastInheritAccount();
        // If nothing was saved or isValid fails, the fields stay empty and the box is unticked.
        if (accountPassword != null && accountPassword.isValid()) {
            editTextCode.setText(accountPassword.account);
            editTextPwd.setText(accountPassword.password);
            checkBoxRemember.setChecked(true);
        } else {
            checkBoxRemember.setChecked(false);
        }
        // Refreshed directly so the clear buttons are right even when no setText ran.
        refreshEditCodeClear();
        refreshEditPwdClear();
    }

    void refreshEditCodeClear() {
        CharSequence textCode = editTextCode.getText();
        viewInheritCodeClear.setVisibility(TextUtils.isEmpty(textCode) ? View.GONE : View.VISIBLE);
    }

    void refreshEditPwdClear() {
        CharSequence textPwd = editTextPwd.getText();
        viewInheritPwdClear.setVisibility(TextUtils.isEmpty(textPwd) ? View.GONE : View.VISIBLE);
    }

    public void onClickBack(View v) {
        setResult(INHERIT_RESULT_CANCEL);
        finish();
    }

    public void onClickCodeClear(View v) {
        // Setting empty text fires the watcher, which hides the clear button again.
        editTextCode.setText("");
    }

    public void onClickPwdClear(View v) {
        editTextPwd.setText("");
    }

    public void onClickSubmit(View v) {
        String code = editTextCode.getText().toString();
        String pwd = editTextPwd.getText().toString();
        // The code is checked before the password, so with both empty only the code message shows.
        // Input of only spaces passes, since isEmpty does not trim.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_auth_input_inherit_code_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(YYSDKManager.get().getString(R.string.yy_string_auth_input_inherit_pwd_empty));
            return;
        }
        // Unticking erases any stored pair by saving nulls, so the next launch starts blank.
        if (checkBoxRemember.isChecked()) {
            UserManager.get().saveLastInheritAccount(code, pwd);
        } else {
            UserManager.get().saveLastInheritAccount(null, null);
        }
        final Intent intent = new Intent();
        intent.putExtra(INHERIT_CODE, code);
        intent.putExtra(INHERIT_PWD, pwd);
        // The extras carry the raw strings under INHERIT_CODE and INHERIT_PWD.
        setResult(INHERIT_RESULT_OK, intent);
        finish();
    }

}
