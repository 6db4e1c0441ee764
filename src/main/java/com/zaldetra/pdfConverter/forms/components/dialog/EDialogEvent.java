/*
 * Names the dialog's three buttons with distinct single-bit codes (1, 2, 4), so codes combine with
 * | into Dialog's listen mask and are tested with &.
 */
package com.zaldetra.pdfConverter.forms.components.dialog;

public enum EDialogEvent {
	RIGHT("右边按钮", 1<<0),
	LEFT("左边按钮", 1<<1),
	CLOSE("关闭按钮", 1<<2);

	private final String name;
	private final int code;

	EDialogEvent(String name, int code) {
		this.name = name;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String toString(){
		return "EDialogEvent{" +
				"code=" + code +
				", name='" + name + '\'' +
				"} ";
	}
}
