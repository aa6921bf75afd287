/*
 * Work shown under a progress dialog; startDisplay calls start, then showMsg once the dialog is
 * dismissed.
 */
package com.dorletor.interfaces;

public interface ProgressDialogInterface {
	public void start();
	public void showMsg();
}
