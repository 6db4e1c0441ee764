/*
 * Holds the nodes of the message FXML, which FXMLLoader injects into the public fields by fx:id.
 * Message sets titleText and contentText, and initialize does nothing.
 */
package com.zaldetra.pdfConverter.forms.components.message;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.SVGPath;

public class MessageController implements Initializable {
    public Label contentText;
    public Label titleText;
    public AnchorPane container;
    public Pane leftBar;
    public SVGPath svgContent;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }
}
