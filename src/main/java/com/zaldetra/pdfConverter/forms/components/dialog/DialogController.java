/*
 * Holds the dialog's nodes as public fields for the FXML loader to fill; Dialog reads them after
 * loading to size, style, label and wire the panel. initialize does nothing, so all setup happens
 * in Dialog.
 */
package com.zaldetra.pdfConverter.forms.components.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class DialogController implements Initializable {


	public AnchorPane container;

	public Text title;

	public Label content;

	public Button leftBtn;

	public Button rightBtn;

	public Button closeBtn;

	public HBox buttonsContainer;

	public StackPane titleBar;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

}
