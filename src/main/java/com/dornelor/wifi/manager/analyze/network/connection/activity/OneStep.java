/*
 * Runs a timed optimisation sequence: a Handler posted in onCreate calls updateStep once a second,
 * and each call advances the shared step counter through five security rows, then four signal
 * rows, then a net stage, ending in a finished screen at step 15. Each row goes from hidden to a
 * spinning icon with bright text, then to a checked icon with dimmed text on the next tick. At
 * step 10 it also calls killBackgroundProcesses for every package path in
 * MyApplication.appEntries. The OK button records the current Wi-Fi SSID as true in the "wifisafe"
 * preferences and, like back, opens MainActivity with secjump set; onDestroy removes the pending
 * ticks.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.MyApplication;
import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppItem;

/**
 * 一键优化
 *
 */
public class OneStep extends BaseActivity {

    /**
     * Page-level containers: step 6 hides the security one and shows the signal one, and step 10
     * makes the signal one invisible.
     */
    RelativeLayout securityLayout;
    RelativeLayout signalLayout;

    /**
     * Back arrow; its click and onBackPressed leave the same way, without saving the SSID.
     */
    ImageView signalBack;
    ImageView signalCheckRoll;
    ImageView signalCheckBack;
    TextView signalResult;
    ImageView signalCheck1, signalCheck2, signalCheck3, signalCheck4;
    TextView signalCheckText1, signalCheckText2, signalCheckText3, signalCheckText4;
    LinearLayout signalDetailLayout;
    Button signalOkButton;

    ImageView securityCheck1, securityCheck2, securityCheck3, securityCheck4, securityCheck5;
    TextView securityCheckText1, securityCheckText2, securityCheckText3, securityCheckText4, securityCheckText5;

    /**
     * Bottom-bar stage labels and icons; the bright colour and light icon move from security to
     * signal at step 6 and to net at step 10.
     */
    TextView bottomSecurityText, bottomSignalText, bottomNetText;

    ImageView bottomSecurityIcon, bottomSignalIcon, bottomNetIcon;

    /**
     * Tick counter that updateStep reads and then increments. The first tick is delayed 1000 ms,
     * so value n is handled about n seconds after onCreate, e.g. step 6 at about 6 s.
     */
    int step = 1;

    /**
     * Created on the UI thread in onCreate, so the ticks run on the main thread where touching
     * views is allowed; onDestroy clears it.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onestep);
        initViews();
        handler = new Handler();
        // The large rolling indicator starts spinning here and keeps running through every row
        // step until step 15 clears it and hides the view; the linear interpolator gives a
        // constant rotation speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        if (animation != null) {
            signalCheckRoll.setAnimation(animation);
        }

        // Self-reposting tick: each run calls updateStep and then schedules itself again 1000 ms
        // later, so the loop never ends on its own. Only removeCallbacksAndMessages in onDestroy
        // stops it, and ticks after step 15 match no branch and only increment step.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStep();
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        signalOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Marks the connected network as checked. getSSID wraps UTF-8 names in double
                // quotes, so they are stripped to form the key, e.g. "Home" with quotes becomes
                // Home, and commit writes the value synchronously before the screen is left.
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifi.getConnectionInfo();
                String ssid = connectionInfo.getSSID().replaceAll("\"", "");
                SharedPreferences pref = getSharedPreferences("wifisafe", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(ssid, true);
                editor.commit();

                // finish only schedules teardown, so the MainActivity launch below still runs
                // after it.
                finish();
                Intent intent = new Intent(OneStep.this, MainActivity.class);
                intent.putExtra("secjump", true);
                startActivity(intent);
            }
        });

        signalBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneStep.this, MainActivity.class);
                intent.putExtra("secjump", true);
                startActivity(intent);
                finish();
            }
        });


    }

    @Override
    public void initViews() {

        signalBack = (ImageView) findViewById(R.id.iv_signal_back);

        signalCheckRoll = (ImageView) findViewById(R.id.iv_signal_checkroll);
        signalCheckBack = (ImageView) findViewById(R.id.iv_signal_checkback);
        signalResult = (TextView) findViewById(R.id.tv_signal_result);
        signalCheck1 = (ImageView) findViewById(R.id.iv_signal_check1);
        signalCheck2 = (ImageView) findViewById(R.id.iv_signal_check2);
        signalCheck3 = (ImageView) findViewById(R.id.iv_signal_check3);
        signalCheck4 = (ImageView) findViewById(R.id.iv_signal_check4);
        signalCheckText1 = (TextView) findViewById(R.id.tv_signal_check1);
        signalCheckText2 = (TextView) findViewById(R.id.tv_signal_check2);
        signalCheckText3 = (TextView) findViewById(R.id.tv_signal_check3);
        signalCheckText4 = (TextView) findViewById(R.id.tv_signal_check4);
        signalDetailLayout = (LinearLayout) findViewById(R.id.ll_signal_detail);
        signalOkButton = (Button) findViewById(R.id.bt_signal_ok);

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

        securityLayout = (RelativeLayout) findViewById(R.id.rl_security);
        signalLayout = (RelativeLayout) findViewById(R.id.rl_signal);

        bottomSecurityIcon = (ImageView) findViewById(R.id.iv_bottom_security);
        bottomSignalIcon = (ImageView) findViewById(R.id.iv_bottom_signal);
        bottomNetIcon = (ImageView) findViewById(R.id.iv_bottom_net);

        bottomSecurityText = (TextView) findViewById(R.id.tv_bottom_security);
        bottomSignalText = (TextView) findViewById(R.id.tv_bottom_signal);
        bottomNetText = (TextView) findViewById(R.id.tv_bottom_net);

    }

    /**
     * Advances the sequence by one stage keyed on step, then increments step. Steps 1-5 walk the
     * security rows, 6 switches to the signal page and starts signal row 1, 7-9 walk the signal
     * rows, 10 finishes signal row 4 and moves to the net stage, 11-14 match nothing, and 15 shows
     * the result.
     */
    public void updateStep() {
        // Step 1 has no previous row to check off, so it only brightens the security label in the
        // bottom bar and starts row 1.
        if (step == 1) {
            bottomSecurityText.setTextColor(getResources().getColor(R.color.white_100));
            securityCheck1.setVisibility(View.VISIBLE);
            securityCheckText1.setTextColor(getResources().getColor(R.color.white_100));

            // Each row loads its own Animation with a linear interpolator before attaching it; the
            // next tick clears it again.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            securityCheck1.setAnimation(animation);
        } else if (step == 2) {
            // Every later row step first stops the previous row's spinner, swaps in the checked
            // icon and dims its text, then lights the next row.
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
            // Step 6 closes the security phase in one tick: row 5 is checked, the security layout
            // is swapped for the signal layout, the bottom-bar highlight moves to signal and
            // signal row 1 starts spinning.
            securityCheck5.clearAnimation();
            securityCheck5.setImageResource(R.mipmap.checked);
            securityCheckText5.setTextColor(getResources().getColor(R.color.white_20));

            securityLayout.setVisibility(View.GONE);
            signalLayout.setVisibility(View.VISIBLE);

            bottomSecurityIcon.setImageResource(R.mipmap.onestep_security_dark);
            bottomSignalIcon.setImageResource(R.mipmap.onestep_signal_light);
            bottomSecurityText.setTextColor(getResources().getColor(R.color.white_20));
            bottomSignalText.setTextColor(getResources().getColor(R.color.white_100));

            signalCheckBack.setImageResource(R.mipmap.signal1);

            signalCheck1.setVisibility(View.VISIBLE);
            signalCheckText1.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            signalCheck1.setAnimation(animation);

        } else if (step == 7) {
            signalCheck1.clearAnimation();
            signalCheck1.setImageResource(R.mipmap.checked);
            signalCheckText1.setTextColor(getResources().getColor(R.color.white_20));

            signalCheck2.setVisibility(View.VISIBLE);
            signalCheckText2.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            signalCheck2.setAnimation(animation);
        } else if (step == 8) {
            signalCheck2.clearAnimation();
            signalCheck2.setImageResource(R.mipmap.checked);
            signalCheckText2.setTextColor(getResources().getColor(R.color.white_20));

            signalCheck3.setVisibility(View.VISIBLE);
            signalCheckText3.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            signalCheck3.setAnimation(animation);
        } else if (step == 9) {
            signalCheck3.clearAnimation();
            signalCheck3.setImageResource(R.mipmap.checked);
            signalCheckText3.setTextColor(getResources().getColor(R.color.white_20));

            signalCheck4.setVisibility(View.VISIBLE);
            signalCheckText4.setTextColor(getResources().getColor(R.color.white_100));

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            signalCheck4.setAnimation(animation);
        } else if (step == 10) {
            // Step 10 checks the last signal row, hides the signal layout with INVISIBLE, which
            // keeps its space in the parent, and moves the bottom-bar highlight to net.
            signalCheck4.clearAnimation();
            signalCheck4.setImageResource(R.mipmap.checked);
            signalCheckText4.setTextColor(getResources().getColor(R.color.white_20));

            signalCheckBack.setImageResource(R.mipmap.net1);
            signalLayout.setVisibility(View.INVISIBLE);

            bottomSignalIcon.setImageResource(R.mipmap.onestep_signal_dark);
            bottomNetIcon.setImageResource(R.mipmap.onestep_net_light);
            bottomSignalText.setTextColor(getResources().getColor(R.color.white_20));
            bottomNetText.setTextColor(getResources().getColor(R.color.white_100));
            // Each AppItem path is passed to killBackgroundProcesses as a package name; with an
            // empty appEntries the loop is skipped and nothing is killed.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (MyApplication.appEntries.size() > 0) {
                for (AppItem appEntry : MyApplication.appEntries) {
                    am.killBackgroundProcesses(appEntry.getPath());
                }
            }


        } else if (step == 15) {
            // Step 15 arrives about five seconds after step 10 because steps 11-14 fall through
            // every branch. It stops the rolling indicator, shows the finished image and
            // all-optimised text, swaps the detail rows for the OK button and calls
            // AndroidSdk.showFullAd.
            signalCheckRoll.clearAnimation();
            signalCheckRoll.setVisibility(View.GONE);
            signalCheckBack.setImageResource(R.mipmap.signalfinish);
            signalResult.setVisibility(View.VISIBLE);
            signalResult.setText(R.string.alloptimise);
            signalDetailLayout.setVisibility(View.GONE);
            signalOkButton.setVisibility(View.VISIBLE);
            AndroidSdk.showFullAd("full");
        }
        // Incremented after the branch runs, so each tick handles the value left by the previous
        // tick; it keeps growing past 15 while the handler runs.
        step++;
    }

    @Override
    public void onBackPressed() {
        // Overrides default back handling: instead of only popping this screen it opens
        // MainActivity with secjump true, then finishes.
        Intent intent = new Intent(OneStep.this, MainActivity.class);
        intent.putExtra("secjump", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the runnable would keep reposting itself and updating views of the
        // destroyed activity every second.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
