/*
 * Checked exception that carries a PdfLoadResult.STATE along with its message, so a caller that
 * catches a load failure can branch on the state.
 */
package com.zaldetra.pdfConverter.commons.pdf.exceptions;

import com.zaldetra.pdfConverter.commons.pdf.PdfLoadResult;

public class PdfLoadException extends Exception {

    private PdfLoadResult.STATE state;

    public PdfLoadException(PdfLoadResult.STATE state,String msg){
        super(msg);
        this.state = state;
    }

    public PdfLoadResult.STATE getState() {
        return state;
    }

    public void setState(PdfLoadResult.STATE state) {
        this.state = state;
    }
}
