/*
 * Switches a shared AnchorPane between three sub-pages: PDF format conversion, OCR conversion and
 * PDF operations. Each action handler returns early if its page is already shown. Otherwise it
 * loads that page's FXML on first use, caches the root, puts it in place of the container's
 * children and highlights the clicked button. The two conversion pages receive a
 * ConverMakeControllerData, holding their source type and allowed targets, through their
 * controllers' reshow. initialize needs the button fields injected first, because it builds the
 * button list and triggers the starting page.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home;

import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.data.VoidIData;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.formatConverMake.FormatConverMakeController;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.ocrConverMake.OcrConverMakeController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

public class HomeController implements BaseController<VoidIData> {
	public AnchorPane container;
	public Button pdfOperateBtn;
	public Button ocrConverBtn;
	public Button pdfConverBtn;

	private final static Logger logger = Logger.getLogger(HomeController.class);
	/**
	 * Identifiers stored in currentPanel to record which page is in the container.
	 */
	private static final int PDF_CONVER = 0,OCR_CONVER=1,PDF_OPERATE=2;

	private Parent pdfConverFxml,ocrConverFxml,pdfOperateFxml;


	/**
	 * -1 matches none of the page identifiers, so the first handler call always goes on to load
	 * and show its page.
	 */
	private int currentPanel = -1;
	private static final String ACTIONSTYLE= "icon-btn-bg-activation";

	private List<Button> btns = new ArrayList<>();

	/**
	 * The home page takes no input, so there is nothing to apply here.
	 */
	@Override
	public void reshow(VoidIData data) {
		
	}
	
	/**
	 * 页面初始化完成
	 */
	public void initialize(URL url, ResourceBundle resourceBundle) {
		// The list feeds switchPanel. Firing an ActionEvent on the OCR button runs whatever action
		// handler is attached to it, so a starting page appears without a click.
		btns = OtherUtils.toList(pdfOperateBtn,pdfConverBtn,ocrConverBtn);
		ocrConverBtn.fireEvent(new ActionEvent());
	}

	/**
	 * Adds the highlight style class to the given button and removes it from every other listed
	 * button, so only the clicked one stays highlighted.
	 */
	private void switchPanel(Button cbtn) {
		for (Button btn:btns){
			if(btn.equals(cbtn)){
				btn.getStyleClass().add(ACTIONSTYLE);
			}else {
				btn.getStyleClass().remove(ACTIONSTYLE);
			}
		}
	}

	private Parent loadFormatConverFxml(ConverMakeControllerData data){
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/formatConverMake.fxml");
		Parent p = loadFxmlResult.getFxml();
		FormatConverMakeController converMakeController = loadFxmlResult.getController();
		converMakeController.reshow(data);


		// Zero anchors on all four sides stretch the loaded page to fill the container.
		AnchorPane.setTopAnchor(p,0.0);
		AnchorPane.setBottomAnchor(p,0.0);
		AnchorPane.setLeftAnchor(p,0.0);
		AnchorPane.setRightAnchor(p,0.0);
		return p;
	}
	private Parent loadOcrConverFxml(ConverMakeControllerData data){
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/ocrConverMake.fxml");
		Parent p = loadFxmlResult.getFxml();
		OcrConverMakeController converMakeController = loadFxmlResult.getController();
		converMakeController.reshow(data);
		AnchorPane.setTopAnchor(p,0.0);
		AnchorPane.setBottomAnchor(p,0.0);
		AnchorPane.setLeftAnchor(p,0.0);
		AnchorPane.setRightAnchor(p,0.0);
		return p;
	}


	public void formatConver(ActionEvent actionEvent) {
		if(currentPanel == PDF_CONVER){
			return;
		}
		// The page is built only on first use; later switches reuse the cached node, so its
		// controls keep their state between visits.
		if(pdfConverFxml == null){
			ConverMakeControllerData data = new ConverMakeControllerData();
			data.srcDocFileType = DocFileType.PDF;
			data.destDocFileTypes = new ArrayList<>();
			data.destDocFileTypes.add(DocFileType.DOCX);
			data.destDocFileTypes.add(DocFileType.DOC);
			data.destDocFileTypes.add(DocFileType.OFD);
			data.destDocFileTypes.add(DocFileType.XLSX);
			data.destDocFileTypes.add(DocFileType.HTML);
			data.destDocFileTypes.add(DocFileType.XPS);
			data.destDocFileTypes.add(DocFileType.PNG);
			data.destDocFileTypes.add(DocFileType.SVG);
			pdfConverFxml = loadFormatConverFxml(data);
		}
		currentPanel = PDF_CONVER;
		container.getChildren().clear();
		container.getChildren().add(pdfConverFxml);
		// The event source must be a Button, or the cast throws.
		switchPanel((Button) actionEvent.getSource());
	}

	public void ocrConver(ActionEvent actionEvent){
		if(currentPanel == OCR_CONVER){
			return;
		}
		if(ocrConverFxml == null){
			ConverMakeControllerData data = new ConverMakeControllerData();
			data.srcDocFileType = DocFileType.OCR;
			data.destDocFileTypes = new ArrayList<>();
			data.destDocFileTypes.add(DocFileType.DOCX);
			data.destDocFileTypes.add(DocFileType.XLSX);
			data.destDocFileTypes.add(DocFileType.XLS);
			data.destDocFileTypes.add(DocFileType.PDF);
			ocrConverFxml = loadOcrConverFxml(data);
		}
		currentPanel = OCR_CONVER;
		container.getChildren().clear();
		container.getChildren().add(ocrConverFxml);
		switchPanel((Button) actionEvent.getSource());
	}

	public void pdfOperate(ActionEvent actionEvent){
		if(currentPanel == PDF_OPERATE){
			return;
		}
		// Uses the same lazy, cached loading as the conversion pages, but fetches no controller
		// and passes no data.
		if(pdfOperateFxml == null){
			LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/page/home/operatePdf/operatePdf.fxml");
			Parent p = loadFxmlResult.getFxml();
			AnchorPane.setTopAnchor(p,0.0);
			AnchorPane.setBottomAnchor(p,0.0);
			AnchorPane.setLeftAnchor(p,0.0);
			AnchorPane.setRightAnchor(p,0.0);
			pdfOperateFxml = p;
		}
		currentPanel = PDF_OPERATE;
		container.getChildren().clear();
		container.getChildren().add(pdfOperateFxml);
		switchPanel((Button) actionEvent.getSource());
	}
}
