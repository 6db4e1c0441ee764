/*
 * An error carrying a color code and message. setErrorMsg returns a CommonError, which allows
 * chaining.
 */
package com.zaldetra.pdfConverter.forms.components.publicCells;

import javafx.scene.paint.Color;

public interface CommonError {
    Color getErrorCode();
    String getErrorMsg();
    CommonError setErrorMsg(String msg);
}
