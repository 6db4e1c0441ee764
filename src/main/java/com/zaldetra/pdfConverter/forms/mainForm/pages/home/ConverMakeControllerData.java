/*
 * Carries a source document type and its allowed destination types to a conversion page
 * controller.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home;

import com.zaldetra.pdfConverter.data.IData;
import com.zaldetra.pdfConverter.enums.DocFileType;

import java.util.List;

public class ConverMakeControllerData implements IData {
    public DocFileType srcDocFileType;
    public List<DocFileType> destDocFileTypes;

}
