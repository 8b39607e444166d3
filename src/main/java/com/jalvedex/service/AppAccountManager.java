/*
 * Singleton that copies the system AccountManager's accounts into AppAccount values, one per
 * account and in the order the system returns them.
 */
package com.jalvedex.service;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.jalvedex.Papaya;

/**
 * Lists the device's accounts.
 */
public final class AppAccountManager {
	private static final AppAccountManager wrapper = new AppAccountManager();

	public static AppAccountManager getWrapper() {
		return wrapper;
	}

	public final AppAccount[] listAccounts() {
		// Uses the application context from Papaya, so no activity is needed to list accounts.
		Account[] accounts = AccountManager.get(Papaya.getApplicationContext()).getAccounts();
		AppAccount[] result = new AppAccount[accounts.length];
		for (int i = 0; i < accounts.length; i++)
			result[i] = new AppAccount(accounts[i].name, accounts[i].type);
		return result;
	}
}
