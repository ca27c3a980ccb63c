/*
 * Contract for screens that show and hide a loading indicator with a message.
 */
package com.jh.dialog;

public interface IDialog {
	void showLoading(String message);

	void hideLoading();
}
