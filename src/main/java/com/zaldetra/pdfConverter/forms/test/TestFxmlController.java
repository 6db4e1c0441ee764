/*
 * Controller with an empty initialize, so a view bound to it gets no behaviour from code.
 */
package com.zaldetra.pdfConverter.forms.test;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class TestFxmlController implements Initializable {
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }
}
