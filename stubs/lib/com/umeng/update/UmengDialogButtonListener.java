/*
 * Stand-in for the Umeng app update service's UmengDialogButtonListener (com.umeng.update):
 * told which button of the update dialog was pressed.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
