package com.norritec.myutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.LinkedList;

public class UserEmailFetcher {

	// The first e-mail address among the device's accounts, or "email_not_found".
	public static String getEmail(Context context) {
		LinkedList<String> emails = getEmails(context);
		if (emails.isEmpty()) {
			return "email_not_found";
		}
		return emails.getFirst();
	}

	// The device's account names that are e-mail addresses, each once.
	public static LinkedList<String> getEmails(Context context) {
		LinkedList<String> emails = new LinkedList<String>();
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
				emails.add(account.name);
			}
		}
		return emails;
	}
}
