/*
 * Answers to a two-button dialog; PubTools.showDialog calls clickOK or clickCancle according to
 * the button pressed.
 */
package com.dorletor.interfaces;

public interface DialogDealInterface {
	public void clickOK();
	public void clickCancle();
}
