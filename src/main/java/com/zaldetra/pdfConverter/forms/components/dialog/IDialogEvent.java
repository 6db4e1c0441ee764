/*
 * Single-method callback told which button dismissed the dialog; lambdas can implement it.
 */
package com.zaldetra.pdfConverter.forms.components.dialog;

public interface IDialogEvent {
	public void onEvent(EDialogEvent eventTag);
}
