/*
 * Stand-in for the Umeng app update service's UmengUpdateListener (com.umeng.update).
 * Status 0: an update, 1: none, 2: no Wi-Fi, 3: time-out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
