/*
 * Controller for the button's FXML layout: its public svg and root fields receive the loaded nodes
 * by name, and SvgButton writes path content and fill through svg.
 */
package com.zaldetra.pdfConverter.forms.components.expandControl.svgButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.SVGPath;

public class SvgButtonController implements Initializable {

    public SVGPath svg;
    public StackPane root;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }
}
