/*
 * Lists the OCR recognition languages, each pairing a code string with a display label; toString
 * returns the label, so the constant shows as that label wherever it is rendered as text.
 */
package com.zaldetra.pdfConverter.enums;

public enum OcrLanguageEnum {
	CHINESE_PRC("ChinesePRC","简中+英文"),
	CHINESE_TAIWAN("ChineseTaiwan","繁中+英文"),
	ENGLISH("English","英语"),
	PORTUGUESE_STANDARD("PortugueseStandard","葡萄牙语"),
	FRENCH("French","法语"),
	GERMAN("German","德语"),
	ITALIAN("Italian","意大利语"),
	SPANISH("Spanish","西班牙语"),
	RUSSIAN("Russian","俄语"),
	JAPANESE("Japanese","日语"),
	KOREAN("Korean","韩语"),
	CHEMISTRY("Chemistry","文字公式")
	;
	private final String code;
	private final String description;

	OcrLanguageEnum(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String toString(){
		return description;
	}
}
