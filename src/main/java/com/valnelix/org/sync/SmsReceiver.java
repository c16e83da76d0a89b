package com.valnelix.org.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the OTP (4 to 6 digits) out of an incoming SMS and hands it on as "SMSRECEIVED" with
 * "code" to OtpActivity and MembersAreaFragment.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder text = new StringBuilder();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			text.append(sms.getMessageBody());
		}
		Matcher matcher = Pattern.compile("\\b\\d{4,6}\\b").matcher(text);
		if (matcher.find()) {
			Intent codeIntent = new Intent("SMSRECEIVED");
			codeIntent.putExtra("code", matcher.group());
			context.sendBroadcast(codeIntent);
		}
	}
}
