/*
 * Recharge screen that swaps fragments in rechargeContainer. A radio group picks the Alipay or
 * WeChat amount page, and each page is given its payment type. goToRechargeSuccess hides the
 * selector and shows the result page, and back returns to the bookshelf in MainActivity.
 */
package com.bridania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.entities.constant.ReadConstant;
import com.bridania.fragment.RechargeDenominationFragment;
import com.bridania.fragment.RechargeDenominationFragmentWeiXin;
import com.bridania.fragment.RechargeSuccessFragment;

/**
 * 充值：支付宝（type 1）和微信（type 2）两页面额；付款成功后显示充值结果
 */
public class RechargeActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initActivityViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.acc_recharge);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ((RadioGroup) findViewById(R.id.rgRechargeWay)).setOnCheckedChangeListener((group, id) -> showWay(id == R.id.rbWeixin));
        // 阅读页付款成功后（fromchannel 1）直接显示充值结果
        if (getIntent().getIntExtra("fromchannel", 0) == 1) {
            goToRechargeSuccess();
        } else {
            // Alipay is shown by default, whatever the radio group's initial check is.
            showWay(false);
        }
    }

    private void showWay(boolean weixin) {
        // A new fragment is built on every switch, so amounts shown before the switch are not
        // kept.
        Fragment fragment = weixin ? new RechargeDenominationFragmentWeiXin() : new RechargeDenominationFragment();
        Bundle args = new Bundle();
        args.putInt("type", weixin ? ReadConstant.TYPE_WEIXIN : ReadConstant.TYPE_ZHIFUBAO);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.rechargeContainer, fragment).commit();
    }

    public void goToRechargeSuccess() {
        findViewById(R.id.rgRechargeWay).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.rechargeContainer, new RechargeSuccessFragment()).commit();
    }

    /** 充值结果页“返回书架”：回到主界面的书架 */
    public void back() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("toBookshelf", true);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing MainActivity and closes the
        // activities above it, rather than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
