/*
 * Holds the nodes of the input dialog form; the FXML loader fills the public fields by matching
 * fx:id. InputDialog reads them after loading to size the container, set texts, hide or remove
 * buttons and attach handlers. initialize does nothing.
 */
package com.zaldetra.pdfConverter.forms.components.inputDialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class InputDialogController implements Initializable {

    public AnchorPane container;
    public Text title;
    public TextField content;
    public Button leftBtn;
    public Button rightBtn;
    public Button closeBtn;
    public HBox buttonsContainer;
    public StackPane titleBar;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }
}
