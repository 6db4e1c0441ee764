/*
 * Catalogues the document and image kinds the converter handles, pairing each with a file suffix,
 * a display label and the Spire.PDF FileFormat used for it. Callers pick constants directly or
 * from the two preset lists, and toString returns the label so the constant can be shown as text.
 */
package com.zaldetra.pdfConverter.enums;

import com.spire.pdf.FileFormat;

import java.util.ArrayList;
import java.util.List;

public enum DocFileType {
	/**
	 * Constants whose third argument is null have no Spire FileFormat, so getSpireFileFormat
	 * returns null for them and callers must check for it.
	 */
	PDF(".pdf", "PDF", FileFormat.PDF),
	PDF_A(".pdf", "PDF/A", FileFormat.PDF),
	OFD(".ofd", "OFD文档", FileFormat.OFD),
	DOC(".doc", "WORD 2007", FileFormat.DOC),
	DOCX(".docx", "WORD 2007+", FileFormat.DOCX),
	PPT(".ppt", "PPT", null),
	PPTX(".pptx", "PPT 2007+", null),
	XLSX(".xlsx", "EXCEL 2007+", FileFormat.XLSX),
	XLS(".xls", "EXCEL 2007", FileFormat.XLSX),
	XPS(".xps", "XPS文档", FileFormat.XPS),
	HTML(".html", "HTML", FileFormat.HTML),
	TEX(".tex", "LaTeX文档", null),
	TEXT(".txt", "TXT(纯文本)", null),
	EBUP(".epub", "EPUB(电子书)", null),
	PNG(".png", "PNG图片", FileFormat.IMAGEFROMPS),
	JPG(".jpg", "Jpg图片", FileFormat.IMAGEFROMPS),
	JPEG(".jpg", "Jpg图片", FileFormat.IMAGEFROMPS),
	SVG(".svg", "SVG", FileFormat.SVG),
	/**
	 * The OCR entries carry the word OCR rather than a dotted extension as their suffix.
	 */
	OCR("OCR", "普通OCR", null),
	FORMULA_OCR("OCR", "公式OCR", null),
	;

	private final String suffix;
	private final String description;
	private final FileFormat spireFileFormat;

	DocFileType(String suffix, String description, FileFormat spireFileFormat) {
		this.suffix = suffix;
		this.description = description;
		this.spireFileFormat = spireFileFormat;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getDescription() {
		return description;
	}

	public FileFormat getSpireFileFormat() {
		return spireFileFormat;
	}

	/**
	 * Builds a new list on each call, so a caller may change it without affecting later calls.
	 */
	public static List<DocFileType> getImageTypes() {
		List<DocFileType> docFileTypeList = new ArrayList<>();
		docFileTypeList.add(JPEG);
		docFileTypeList.add(JPG);
		docFileTypeList.add(PNG);
		return docFileTypeList;
	}
	public static List<DocFileType> getDocTypes() {
		List<DocFileType> docFileTypeList = new ArrayList<>();
		docFileTypeList.add(PDF);
		docFileTypeList.add(PDF_A);
		docFileTypeList.add(DOCX);
		docFileTypeList.add(DOC);
		docFileTypeList.add(XLSX);
		docFileTypeList.add(XPS);
		docFileTypeList.add(HTML);
		docFileTypeList.add(TEX);
		return docFileTypeList;
	}

	public String toString(){
		return description;
	}
}
