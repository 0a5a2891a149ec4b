/*
 * Shows a five-row animated security check and then a safe or unsafe verdict chosen by the
 * net_status intent extra, which defaults to true. A Handler tick calls updateStep once a second;
 * steps 1-5 light each row in turn and step 6, about six seconds in, shows the verdict. The OK
 * button's text doubles as state: in the unsafe case it reads the optimize string, a click replays
 * the spinner for two seconds and then switches to the safe result, and a later click saves the
 * current SSID as true in the "wifisafe" preferences before returning to MainActivity. Back and
 * the back arrow add security_safe false while the button still reads optimize.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.R;

/**
 * 安全检测
 *
 */
public class SecurityCheck extends BaseActivity {

    /**
     * Title and main containers recoloured blue for a safe result or red for an unsafe one.
     */
    LinearLayout securityTitleLayout;
    LinearLayout securityMainLayout;

    ImageView securityBack;
    /**
     * Rolling indicator: spins from onCreate until step 6 hides it, and is shown and spun again
     * for two seconds when optimize is clicked.
     */
    ImageView securityCheckRoll;
    ImageView securityCheckBack;
    TextView securityResult;
    ImageView securityCheck1, securityCheck2, securityCheck3, securityCheck4, securityCheck5;
    TextView securityCheckText1, securityCheckText2, securityCheckText3, securityCheckText4, securityCheckText5;
    LinearLayout securityDetailLayout;
    /**
     * Its label is the screen's state: the optimize string means an unresolved unsafe result,
     * netboost_complete means safe.
     */
    Button securityOkButton;

    private Handler handler;
    /**
     * Verdict used at step 6; it stays true unless the launching intent carries net_status false.
     */
    Boolean netSafe = true;

    /**
     * Tick counter; value n is handled about n seconds after onCreate, and values above 6 match no
     * branch.
     */
    int step = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.securitycheck);
        initViews();
        // The field's initial true is passed as the default, so an intent without net_status is
        // treated as safe.
        netSafe = getIntent().getBooleanExtra("net_status", netSafe);
        boolean isNotify = getIntent().getBooleanExtra("notify", false);
        // Only sends a tracking event; the check and verdict run the same whatever launched the
        // screen.
        if (isNotify == true) {//这个页面是由通知栏打开的，点击通知栏的网络安全项
            AndroidSdk.track("通知栏点击安全检测", "SecurityCheck", "", 1);
        }
        handler = new Handler();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        if (animation != null) {
            securityCheckRoll.setAnimation(animation);
        }

        // Same self-reposting one-second tick as the one-step screen; after step 6 it keeps firing
        // and only increments step until onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStep();
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        securityOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button text equals the optimize string only after step 6 took the unsafe
                // branch and before the replay finishes. Both sides come from resources, so the
                // comparison holds in any locale.
                if ((securityOkButton.getText().toString()).equals(getResources().getString(R.string.optimize))) {
                    securityCheckBack.setImageResource(R.mipmap.security1);
                    securityCheckRoll.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(SecurityCheck.this, R.anim.securitycheck);
                    LinearInterpolator lin = new LinearInterpolator();
                    animation.setInterpolator(lin);

                    if (animation != null) {
                        securityCheckRoll.setAnimation(animation);
                    }
                    // After 2000 ms the safe-result styling from step 6 is applied; setting the
                    // text to netboost_complete makes the next click take the save-and-leave
                    // branch.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            securityCheckRoll.clearAnimation();
                            securityCheckRoll.setVisibility(View.INVISIBLE);

                            securityTitleLayout.setBackgroundColor(getResources().getColor(R.color.blue_100));
                            securityMainLayout.setBackgroundColor(getResources().getColor(R.color.blue_100));
                            securityCheckBack.setImageResource(R.mipmap.securitysafe);
                            securityResult.setText(R.string.net_safe);
                            securityOkButton.setVisibility(View.VISIBLE);
                            securityOkButton.setTextColor(getResources().getColor(R.color.blue_100));
                            securityOkButton.setText(R.string.netboost_complete);
                        }
                    }, 2000);
                } else {
                    // Same key as the one-step screen: quotes around the SSID are stripped and
                    // true is committed under "wifisafe", so both screens write the same
                    // preference for a network.
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifi.getConnectionInfo();
                    String ssid = connectionInfo.getSSID().replaceAll("\"", "");
                    SharedPreferences pref = getSharedPreferences("wifisafe", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(ssid, true);
                    editor.commit();

                    Intent intent = new Intent(SecurityCheck.this, MainActivity.class);
                    intent.putExtra("secjump", true);
                    startActivity(intent);
                    finish();
                }
            }
        });

        securityBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SecurityCheck.this, MainActivity.class);
                Log.e("bttext", securityOkButton.getText().toString());
                // security_safe false is sent only while the unsafe result is unresolved; in every
                // other case the extra is absent.
                if ((securityOkButton.getText().toString()).equals(getResources().getString(R.string.optimize))) {
                    intent.putExtra("security_safe", false);
                }
                intent.putExtra("secjump", true);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void initViews() {

        securityTitleLayout = (LinearLayout) findViewById(R.id.ll_security_title);
        securityMainLayout = (LinearLayout) findViewById(R.id.ll_security_main);
        securityBack = (ImageView) findViewById(R.id.iv_scurity_back);

        securityCheckRoll = (ImageView) findViewById(R.id.iv_security_checkroll);
        securityCheckBack = (ImageView) findViewById(R.id.iv_security_checkback);
        securityResult = (TextView) findViewById(R.id.tv_security_result);
        securityCheck1 = (ImageView) findViewById(R.id.iv_security_check1);
        securityCheck2 = (ImageView) findViewById(R.id.iv_security_check2);
        securityCheck3 = (ImageView) findViewById(R.id.iv_security_check3);
        securityCheck4 = (ImageView) findViewById(R.id.iv_security_check4);
        securityCheck5 = (ImageView) findViewById(R.id.iv_security_check5);
        securityCheckText1 = (TextView) findViewById(R.id.tv_security_check1);
        securityCheckText2 = (TextView) findViewById(R.id.tv_security_check2);
        securityCheckText3 = (TextView) findViewById(R.id.tv_security_check3);
        securityCheckText4 = (TextView) findViewById(R.id.tv_security_check4);
        securityCheckText5 = (TextView) findViewById(R.id.tv_security_check5);
        securityDetailLayout = (LinearLayout) findViewById(R.id.ll_security_detail);
        securityOkButton = (Button) findViewById(R.id.bt_security_ok);
    }

    /**
     * Single-phase version of the row pattern: steps 1-5 light rows 1-5, each later step first
     * clearing, checking and dimming the previous row, and step 6 checks row 5 and shows the
     * verdict. Step is incremented after the branch, so each tick handles the value left by the
     * previous one.
     */
    public void updateStep() {
        if (step == 1) {
            securityCheck1.setVisibility(View.VISIBLE);
            securityCheckText1.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            securityCheck1.setAnimation(animation);
        } else if (step == 2) {
            securityCheck1.clearAnimation();
            securityCheck1.setImageResource(R.mipmap.checked);
            securityCheckText1.setTextColor(getResources().getColor(R.color.white_20));

            securityCheck2.setVisibility(View.VISIBLE);
            securityCheckText2.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            securityCheck2.setAnimation(animation);

        } else if (step == 3) {
            securityCheck2.clearAnimation();
            securityCheck2.setImageResource(R.mipmap.checked);
            securityCheckText2.setTextColor(getResources().getColor(R.color.white_20));

            securityCheck3.setVisibility(View.VISIBLE);
            securityCheckText3.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            securityCheck3.setAnimation(animation);
        } else if (step == 4) {
            securityCheck3.clearAnimation();
            securityCheck3.setImageResource(R.mipmap.checked);
            securityCheckText3.setTextColor(getResources().getColor(R.color.white_20));

            securityCheck4.setVisibility(View.VISIBLE);
            securityCheckText4.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();

            animation.setInterpolator(lin);
            securityCheck4.setAnimation(animation);

        } else if (step == 5) {
            securityCheck4.clearAnimation();
            securityCheck4.setImageResource(R.mipmap.checked);
            securityCheckText4.setTextColor(getResources().getColor(R.color.white_20));

            securityCheck5.setVisibility(View.VISIBLE);
            securityCheckText5.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            securityCheck5.setAnimation(animation);

        } else if (step == 6) {
            // Step 6 calls AndroidSdk.showFullAd first, finishes row 5, hides the rolling
            // indicator and the row list, then uses netSafe to pick blue safe styling with the
            // netboost_complete label or red danger styling with the optimize label.
            AndroidSdk.showFullAd("full");
            securityCheck5.clearAnimation();
            securityCheck5.setImageResource(R.mipmap.checked);
            securityCheckText5.setTextColor(getResources().getColor(R.color.white_20));

            securityCheckRoll.clearAnimation();
            securityCheckRoll.setVisibility(View.GONE);
            securityDetailLayout.setVisibility(View.GONE);
            securityResult.setVisibility(View.VISIBLE);
            if (netSafe) {
                securityTitleLayout.setBackgroundColor(getResources().getColor(R.color.blue_100));
                securityMainLayout.setBackgroundColor(getResources().getColor(R.color.blue_100));
                securityCheckBack.setImageResource(R.mipmap.securitysafe);
                securityResult.setText(R.string.net_safe);
                securityOkButton.setVisibility(View.VISIBLE);
                securityOkButton.setTextColor(getResources().getColor(R.color.blue_100));
                securityOkButton.setText(R.string.netboost_complete);
            } else {
                securityTitleLayout.setBackgroundColor(getResources().getColor(R.color.red_100));
                securityMainLayout.setBackgroundColor(getResources().getColor(R.color.red_100));
                securityCheckBack.setImageResource(R.mipmap.securitydan);
                securityResult.setText(R.string.net_danger);
                securityOkButton.setVisibility(View.VISIBLE);
                securityOkButton.setTextColor(getResources().getColor(R.color.red_100));
                securityOkButton.setText(R.string.optimize);
            }
        }
        step++;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SecurityCheck.this, MainActivity.class);
        // Same exit as the back arrow: security_safe false only while the button still reads
        // optimize, then MainActivity with secjump true and finish.
        if ((securityOkButton.getText().toString()).equals(getResources().getString(R.string.optimize))) {
            intent.putExtra("security_safe", false);
        }
        intent.putExtra("secjump", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the repeating tick and any pending two-second replay, so neither touches views
        // after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
