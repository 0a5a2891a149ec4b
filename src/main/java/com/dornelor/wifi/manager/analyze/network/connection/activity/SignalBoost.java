/*
 * Runs a timed four-row check animation and then shows a success screen. A Handler tick fires once
 * a second and calls updateCheckStep, which reads checkStep to pick what changes. Each tick marks
 * the previous row as checked, then lights and animates the next row. The fifth tick replaces the
 * spinner with the result text and the OK button, and requests a full-screen ad. The OK button,
 * the back icon and the back key share one exit rule: if the activity was started with the
 * "notify" extra, it first opens MainActivity with "secjump" set, then finishes. onDestroy clears
 * the handler so the ticking stops along with the activity.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.R;

public class SignalBoost extends BaseActivity {
    /**
     * Spinning indicator that runs for the whole check; step 5 stops it and removes it from the
     * layout.
     */
    ImageView rollIcon;
    ImageView checkBackground;
    TextView resultText;
    ImageView backIcon;
    /**
     * Row icons: each becomes visible and starts animating on its own step, then switches to the
     * checked image on the next step.
     */
    ImageView check1Icon;
    ImageView check2Icon;
    ImageView check3Icon;
    ImageView check4Icon;

    /**
     * Row labels: white_100 while their row is active, white_20 once it is done.
     */
    TextView check1Text;
    TextView check2Text;
    TextView check3Text;
    TextView check4Text;

    LinearLayout detailLayout;
    Button okButton;
    /**
     * Created on the main thread in onCreate, so its posted runnables run on the UI thread and may
     * touch views.
     */
    private Handler uiHandler;
    /**
     * One-based tick counter that updateCheckStep reads and then advances. Values 1 to 5 each
     * select a stage; any higher value matches no branch, so later ticks only raise the counter.
     */
    int checkStep = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signalboost);
        // Must run after setContentView and before the first tick, because updateCheckStep
        // dereferences these view fields.
        initViews();
        uiHandler = new Handler();
        // With WiFi disabled, the user is sent to WifiOpen to turn WiFi on first.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            startActivity(new Intent(this, WifiOpen.class));
            finish();
        }
        // True only when the caller put "notify" = true; without the extra it defaults to false.
        boolean fromNotify = getIntent().getBooleanExtra("notify", false);
        if (fromNotify) {
            // Records an analytics event only for launches that came from the notification.
            AndroidSdk.track("通知栏点击信号加强","SecurityCheck","",1);
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
        // A linear interpolator keeps the animation at a constant rate, with no easing at its
        // start and end.
        anim.setInterpolator(new LinearInterpolator());
        if (anim != null) {
            rollIcon.setAnimation(anim);
        }
        // The first tick runs after 1000 ms and each run posts itself again, so step 1 shows at
        // about 1 s and the result at about 5 s.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCheckStep();
                uiHandler.postDelayed(this, 1000);
            }
        }, 1000);
        // Re-reads the launch intent when clicked, so the exit rule follows whatever intent the
        // activity currently holds.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fromNotify = getIntent().getBooleanExtra("notify", false);
                if (fromNotify) {
                    Intent intent = new Intent(SignalBoost.this,MainActivity.class);
                    intent.putExtra("secjump",true);
                    startActivity(intent);
                }
                finish();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fromNotify = getIntent().getBooleanExtra("notify", false);
                if (fromNotify) {
                    Intent intent = new Intent(SignalBoost.this,MainActivity.class);
                    intent.putExtra("secjump",true);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_signal_back);
        rollIcon = (ImageView) findViewById(R.id.iv_signal_checkroll);
        checkBackground = (ImageView) findViewById(R.id.iv_signal_checkback);
        resultText = (TextView) findViewById(R.id.tv_signal_result);
        check1Icon = (ImageView) findViewById(R.id.iv_signal_check1);
        check2Icon = (ImageView) findViewById(R.id.iv_signal_check2);
        check3Icon = (ImageView) findViewById(R.id.iv_signal_check3);
        check4Icon = (ImageView) findViewById(R.id.iv_signal_check4);
        check1Text = (TextView) findViewById(R.id.tv_signal_check1);
        check2Text = (TextView) findViewById(R.id.tv_signal_check2);
        check3Text = (TextView) findViewById(R.id.tv_signal_check3);
        check4Text = (TextView) findViewById(R.id.tv_signal_check4);
        detailLayout = (LinearLayout) findViewById(R.id.ll_signal_detail);
        okButton = (Button) findViewById(R.id.bt_signal_ok);
    }

    /**
     * Advances the display by one stage per call. Example: on the third tick checkStep is 3, so
     * row 2 stops animating, gets the checked image and dims to white_20. Row 3 then appears in
     * white_100 with a fresh animation, and checkStep becomes 4.
     */
    public void updateCheckStep() {
        if (checkStep == 1) {
            check1Icon.setVisibility(View.VISIBLE);
            check1Text.setTextColor(getResources().getColor(R.color.white_100));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            anim.setInterpolator(new LinearInterpolator());
            check1Icon.setAnimation(anim);
        } else if (checkStep == 2) {
            check1Icon.clearAnimation();
            check1Icon.setImageResource(R.mipmap.checked);
            check1Text.setTextColor(getResources().getColor(R.color.white_20));
            check2Icon.setVisibility(View.VISIBLE);
            check2Text.setTextColor(getResources().getColor(R.color.white_100));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            anim.setInterpolator(new LinearInterpolator());
            check2Icon.setAnimation(anim);
        } else if (checkStep == 3) {
            check2Icon.clearAnimation();
            check2Icon.setImageResource(R.mipmap.checked);
            check2Text.setTextColor(getResources().getColor(R.color.white_20));
            check3Icon.setVisibility(View.VISIBLE);
            check3Text.setTextColor(getResources().getColor(R.color.white_100));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            anim.setInterpolator(new LinearInterpolator());
            check3Icon.setAnimation(anim);
        } else if (checkStep == 4) {
            check3Icon.clearAnimation();
            check3Icon.setImageResource(R.mipmap.checked);
            check3Text.setTextColor(getResources().getColor(R.color.white_20));
            check4Icon.setVisibility(View.VISIBLE);
            check4Text.setTextColor(getResources().getColor(R.color.white_100));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.securitycheck);
            anim.setInterpolator(new LinearInterpolator());
            check4Icon.setAnimation(anim);
        } else if (checkStep == 5) {
            check4Icon.clearAnimation();
            check4Icon.setImageResource(R.mipmap.checked);
            check4Text.setTextColor(getResources().getColor(R.color.white_20));
            rollIcon.clearAnimation();
            rollIcon.setVisibility(View.GONE);
            checkBackground.setImageResource(R.mipmap.securitysafe);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(R.string.signal_success);
            detailLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            AndroidSdk.showFullAd("full");
        }
        // Increments after whichever branch ran, so each call moves exactly one stage forward.
        checkStep++;
    }

    @Override
    public void onBackPressed() {
        boolean fromNotify = getIntent().getBooleanExtra("notify", false);
        if (fromNotify) {
            Intent intent = new Intent(SignalBoost.this,MainActivity.class);
            intent.putExtra("secjump",true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
