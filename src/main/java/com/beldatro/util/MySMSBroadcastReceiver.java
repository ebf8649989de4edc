/*
 * Turns SMS Retriever broadcasts into listener callbacks. A listener must be set with
 * initOTPListener first, or onReceive ignores the broadcast. On success, the first run of 4 to 6
 * digits in the message goes to onOTPReceived. A timeout calls onOTPTimeOut, and any other status,
 * or a message with no such run, calls nothing.
 */
package com.beldatro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever delivers and hands the code in it (its first run of 4
 * to 6 digits) to the listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * This stays null until initOTPListener is called.
     */
    private OTPReceiveListener otpReceiver;

    public void initOTPListener(OTPReceiveListener receiver) {
        this.otpReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || otpReceiver == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Missing extras give a null status, which returns below.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The "" default means a missing message finds no digits and calls no listener.
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
            // The pattern is greedy and find stops at the first match. So "code 48213" gives
            // "48213", "1234567" gives "123456", and a run of three digits is skipped.
            Matcher matcher = Pattern.compile("\\d{4,6}").matcher(message);
            if (matcher.find()) {
                otpReceiver.onOTPReceived(matcher.group());
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpReceiver.onOTPTimeOut();
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
