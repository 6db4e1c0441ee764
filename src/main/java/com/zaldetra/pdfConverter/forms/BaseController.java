/*
 * Controller contract: JavaFX initialization plus reshow, which takes the form's data to display
 * it again.
 */
package com.zaldetra.pdfConverter.forms;

import com.zaldetra.pdfConverter.data.IData;

import javafx.fxml.Initializable;

public interface BaseController<D extends IData> extends Initializable {
	public void reshow(D data);
}
