/*
 * Lets the user change a password. Three fields are checked in turn, then a ChangePswDto with code
 * 100061 is turned into JSON with gson, encrypted with a key stored in shared preferences and sent
 * through httpImpl.user100061. On success with mc DELIVRD, the server message is shown and the
 * screen closes. A failure string of MWC:0005 registers a retry callback and calls getAgainKey,
 * and any other failure string is shown as a toast.
 */
package com.drarano.bb.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarano.bb.ParentFragment;
import com.drarano.bb.ParentFragmentActivity;
import com.drarano.bb.R;
import com.drarano.bb.bean.ChangePswDto;
import com.drarano.bb.http.AdapterCallBack;
import com.drarano.bb.response.ResponseJSON;
import com.drarano.bb.util.SharedPreferencesUtil;
import com.drarano.bb.util.ToastUtil;
import com.drarano.bb.util.Utils;

public class ChangePswActivity extends ParentFragmentActivity {

    private EditText oldPwd;
    private EditText newPwd;
    private EditText dpwd;
    private Button btn_ok;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        dynamicSetHelp("修改密码", this);
        initView();
    }


    private void initView() {
        oldPwd = (EditText) findViewById(R.id.oldPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        dpwd = (EditText) findViewById(R.id.dpwd);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        // The activity is its own listener, so taps land in the onClick override below.
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent's handling runs first; only btn_ok is acted on here, and other ids pass
        // through the switch without effect.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // The checks stop at the first problem, so each tap gives at most one toast. For
                // example, if both the old and new fields are empty, only the old-password prompt
                // appears.
                if (TextUtils.isEmpty(oldPwd.getText())) {
                    showToast("请输入原密码");
                } else if (TextUtils.isEmpty(newPwd.getText())) {
                    showToast("请输入新密码");
                } else if (TextUtils.isEmpty(dpwd.getText())) {
                    showToast("请再次输入新密码");
                } else if (!newPwd.getText().toString().equals(dpwd.getText().toString())) {
                    showToast("两次密码输入不一致，请再次输入新密码");
                } else {
                    user100061();
                }
                break;
        }
    }

    private void user100061() {
        // The key is read again on every call, so a retry run after getAgainKey uses whatever key
        // is stored at that moment.
        String desKye = SharedPreferencesUtil.getInstance(getApplicationContext()).getSharedString("SHAREDPREFERENCES_DES_KEY");
        // Constructor order is code, then new password, then old password.
        ChangePswDto baseDto = new ChangePswDto("100061", newPwd.getText().toString(), oldPwd.getText().toString());
        String param = gson.toJson(baseDto);
        String eparam = Utils.Encrypt(param, desKye);

        httpImpl.user100061(eparam, new AdapterCallBack() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                ResponseJSON responseBase = (ResponseJSON) o;
                String mc = responseBase.getMc();
                String ms = responseBase.getMs();
                // Any other mc value does nothing here: no toast, and the screen stays open.
                if ("DELIVRD".equals(mc)) {
                    ToastUtil.showTextToast(context, ms);
                    finish();
                }
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                String str = (String) o;
                if ("MWC:0005".equals(str)) {
                    // The retry callback is registered before getAgainKey is called, and it reruns
                    // this method, which reads the field values as they are when it runs.
                    setOneAgainLister(new ParentFragment.OneAgain() {
                        @Override
                        public void doOneAgain() {
                        	user100061();
                        }
                    });

                    getAgainKey();
                } else {
                    ToastUtil.showTextToast(context, str);
                }
            }
        });
    }
}
