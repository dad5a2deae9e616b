/*
 * First step of password recovery: checks that the entered phone number has 11 characters, stores
 * it under key_user_phone and asks the server through STaskNetUser to send a verification code. On
 * success it saves the send time under key_timer_start and opens AtPswTwo. That saved time drives
 * a 60 second resend countdown: onResume works out the seconds left, disables the button and posts
 * timeRunnable, which updates the label once a second until the time runs out.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUser;
import com.albetix.fmsz.utils.AgSP;

public class AtPswOne extends Activity {
    private Context context;
    private Activity activity;
    private EditText etPhoneNo;
    private Button btnSendPinNumber;
    /**
     * Localized text appended after the remaining seconds on the button; loaded in onCreate.
     */
    String resentSuffix = "";

    /**
     * elapsedRealtime at which the current countdown segment began; onResume resets it to now, so
     * it is not the original send time.
     */
    long startTime = 0;
    /**
     * Length of the current countdown in seconds; onResume lowers it to whatever remains of the
     * full 60.
     */
    long totalSeconds = 60;

    Handler timeHandler = new Handler();
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            // Example: onResume finds 20 s passed since sending, so totalSeconds is 40 and
            // startTime is now; the first run shows 40 plus the suffix, and 40 seconds later the
            // else branch fires.
            long millis = SystemClock.elapsedRealtime() - startTime;
            int seconds = (int) (millis / 1000);
            if (seconds < totalSeconds) {
                btnSendPinNumber.setText((totalSeconds - seconds) + resentSuffix);
                timeHandler.postDelayed(this, 1000);
            } else {
                // Clearing the stored start time to 0 keeps onResume from restarting the
                // countdown.
                timeHandler.removeCallbacks(this);
                btnSendPinNumber.setEnabled(true);
                btnSendPinNumber.setText(R.string.register_send_pin);
                AgSP.putLongToSP(activity, "key_timer_start", 0);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_at_psw_one);
        context = this;
        activity = this;
        etPhoneNo = (EditText) findViewById(R.id.et_input_phone_number);
        btnSendPinNumber = (Button) findViewById(R.id.next_step);
        initActionbar(getString(R.string.account_resetpsw_find));
        resentSuffix = getString(R.string.retry_after_n_seconds);
    }

    private void initActionbar(String leftTitle) {
        TextView tvLeft = (TextView) findViewById(R.id.tv_actionbar_left);
        ImageButton imageButton = (ImageButton) findViewById(R.id.ib_back);
        tvLeft.setText(leftTitle);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.next_step:
                if (etPhoneNo != null) {
                    String phoneStr = etPhoneNo.getText().toString();

                    // Only the length is checked, so any 11 characters are sent.
                    if (phoneStr.length() != 11) {
                        Toast.makeText(context,
                                R.string.register_pls_enter_right_phone_num,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Saved before the request so later recovery steps can read the number
                        // from preferences.
                        AgSP.putStringToSP(activity, "key_user_phone", phoneStr);
                        new STaskNetUser(activity,
                                new STaskNetListener() {

                                    @Override
                                    public void onTaskCompleted(String res) {
                                        // Stored as elapsedRealtime, the same clock onResume
                                        // compares against.
                                        AgSP.putLongToSP(activity,
                                                "key_timer_start",
                                                SystemClock.elapsedRealtime());
                                        activity.startActivity(new Intent(activity,
                                                AtPswTwo.class));
                                        activity.overridePendingTransition(
                                                R.anim.in_from_right,
                                                R.anim.out_from_left);
                                    }

                                    @Override
                                    public void onTaskFailed(String res) {

                                        // The failure toast shows the text passed back by the
                                        // task.
                                        Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
                                    }
                                }).execute(new String[] {
                                "tag_psw_one",
                                AppConfig.URL_VCODE,
                                "mobile",
                                phoneStr,
                                "",
                                "need_exist"
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops pending ticks so the runnable no longer updates the button after the screen
        // closes.
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }
        // 当按下了back按钮销毁该Activity
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored time under 60 s old resumes the countdown; 0 or an older value clears the key
        // and leaves the button as it is.
        startTime = AgSP.getLongFromSP(this, "key_timer_start", 0);
        if (startTime != 0
                && SystemClock.elapsedRealtime() - startTime < 60 * 1000) {
            totalSeconds = 60
                    - (SystemClock.elapsedRealtime() - startTime) / 1000;
            startTime = SystemClock.elapsedRealtime();
            btnSendPinNumber.setEnabled(false);
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.postDelayed(timeRunnable, 0);
        } else {
            AgSP.putLongToSP(activity, "key_timer_start", 0);
        }
    }

    @Override
    protected void onDestroy() {
        timeHandler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }
}
