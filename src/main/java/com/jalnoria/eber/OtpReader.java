/*
 * Receives incoming SMS broadcasts and decodes each PDU into a message. When a message's sender
 * contains the configured filter, the last regex match in its body goes to a listener. smsPduKey,
 * otpPattern and setOtpListener must all be set before a broadcast arrives. With an empty filter,
 * nothing is forwarded.
 */
package com.jalnoria.eber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.jalnoria.eber.interfaces.OtpListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpReader extends BroadcastReceiver {

    /**
     * Extras key under which the broadcast holds the array of raw PDUs.
     */
    public String smsPduKey;
    public String otpPattern;
    private OtpListener otpListener;
    private String senderFilter;

    /**
     * Sets who hears the codes and the sender a message must come from to be read.
     */
    public void setOtpListener(OtpListener otpListener, String senderFilter) {
        this.otpListener = otpListener;
        this.senderFilter = senderFilter;
    }

    /**
     * Returns the last match, not the first. For example, the pattern \d{4} on "code 1234, ref
     * 5678" gives "5678". No match gives "". The pattern is compiled again on every call.
     */
    public String extractOtp(String message) {
        Pattern pattern = Pattern.compile(otpPattern);
        Matcher matcher = pattern.matcher(message);
        String otp = "";
        while (matcher.find()) {
            otp = matcher.group();
        }
        return otp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String senderNum;
            String message;
            Object[] pdusObj = (Object[]) bundle.get(smsPduKey);
            SmsMessage smsMessage;
            for (int i = 0; i < pdusObj.length; i++) {
                // From API 23 on, the PDU is decoded with the "format" extra from the intent;
                // older versions use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i],
                            intent.getStringExtra("format"));
                } else {
                    smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                }

                senderNum = smsMessage.getDisplayOriginatingAddress();
                message = smsMessage.getDisplayMessageBody();
                Log.i("OtpReader", "senderNum: " + senderNum);
                // The filter is a substring test, not equality. Each PDU is checked on its own, so
                // a split message is searched part by part.
                if (!TextUtils.isEmpty(senderFilter)
                        && senderNum.contains(senderFilter)) {
                    if (otpListener != null) {
                        otpListener.onOtpReceived(extractOtp(message));
                    }
                }
            }
        }
    }
}
