/*
 * Drives the OCR conversion page. The FXML loader's call to initialize sets up cell rendering for
 * the two type combo boxes and the table context menu. Each reshow then rebuilds the drag-and-drop
 * area, fills the selection boxes once, binds every column to a row property and attaches the
 * shared tableviewData list. Dropped files become rows in that list. Each row's action button
 * starts, cancels or opens the result of an OcrConverMakerTask, whose event handlers write status
 * and output path back into the row.
 */
package com.zaldetra.pdfConverter.forms.mainForm.pages.home.ocrConverMake;

import com.zaldetra.pdfConverter.apiTasks.GetUploadFileKeyTask;
import com.zaldetra.pdfConverter.apiTasks.OcrConverMakerTask;
import com.zaldetra.pdfConverter.commons.OtherUtils;
import com.zaldetra.pdfConverter.commons.StringUtils;
import com.zaldetra.pdfConverter.commons.SystemInfoUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ClearTableviewContextMenu;
import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.commons.fxmlUtils.ToastUtil;
import com.zaldetra.pdfConverter.commons.wlhex.Prompt;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.enums.OcrLanguageEnum;
import com.zaldetra.pdfConverter.enums.PdfTypeEnum;
import com.zaldetra.pdfConverter.forms.BaseController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFileAreaController;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.components.expandControl.NoHorizontalTableview;
import com.zaldetra.pdfConverter.forms.components.publicCells.CellLayoutConsumer;
import com.zaldetra.pdfConverter.forms.components.publicCells.DeleteItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.FileNameCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.IndexCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.ItemStatus;
import com.zaldetra.pdfConverter.forms.components.publicCells.MakerItemCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.PageCountCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.SaveAsCell;
import com.zaldetra.pdfConverter.forms.components.publicCells.StatusCell;
import com.zaldetra.pdfConverter.forms.mainForm.pages.home.ConverMakeControllerData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.apache.commons.io.FilenameUtils;

public class OcrConverMakeController implements BaseController<ConverMakeControllerData> {

	@SuppressWarnings("FieldCanBeLocal")
	private static final Logger logger = Logger.getLogger(String.valueOf(OcrConverMakeController.class));

	public ComboBox<DocFileType> destTypeComboBox;

	public ComboBox<DocFileType> srcTypeComboBox;

	public StackPane dragFileRoot;

	public ComboBox<OcrLanguageEnum> languageComboBox;

	public NoHorizontalTableview<OcrConverMakeCellItem> tableView;

	public TableColumn<OcrConverMakeCellItem, Integer> indexColumn;

	public TableColumn<OcrConverMakeCellItem, String> fileNameColumn;

	public TableColumn<OcrConverMakeCellItem, Integer> pageCountColumn;

	public TableColumn<OcrConverMakeCellItem, ItemStatus> statusColumn;

	public TableColumn<OcrConverMakeCellItem, ItemStatus> makerColumn;

	public TableColumn<OcrConverMakeCellItem, String> saveAsColumn;

	public TableColumn<OcrConverMakeCellItem, Boolean> deleteColumn;

	/**
	 * The meaning of this box depends on the source type: high-accuracy recognition for plain OCR,
	 * multi-column document for formula OCR. Its boolean state is passed to the task.
	 */
	public CheckBox accuracyOrMultiColCheckbox;

	/**
	 * 列表内容展示
	 */
	private final ObservableList<OcrConverMakeCellItem> tableviewData = FXCollections.observableArrayList();

	/**
	 * The same tableviewData list is attached on every call, so rows added before a reshow are
	 * still shown afterwards.
	 */
	@Override
	public void reshow(ConverMakeControllerData data) {
		initUI();
		tableView.setItems(tableviewData);
	}

	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		initEvent();
	}

	/**
	 * Reloads the drag area, then sets selections, cell factories and column widths. Runs on every
	 * reshow, but the combo box items and the source-type listener are added only the first time.
	 */
	private void initUI() {
		//加载拖拽控件
		loadDragFileComponent();
		// Filled once: a later reshow adds no second set of items or listener.
		if (srcTypeComboBox.getItems().isEmpty()) {
			// Item order matters: the listener and makeTask both treat index 0 as plain OCR and
			// any other index as formula OCR.
			srcTypeComboBox.getItems().add(DocFileType.OCR);
			srcTypeComboBox.getItems().add(DocFileType.FORMULA_OCR);
			for (OcrLanguageEnum value : OcrLanguageEnum.values()) {
				languageComboBox.getItems().add(value);
			}
			//文件类型监听
			srcTypeComboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DocFileType>() {
				@Override
				public void changed(ObservableValue<? extends DocFileType> observableValue, DocFileType oldValue, DocFileType newValue) {
					// Selecting FORMULA_OCR gives ix = 1 and the two-entry list DOCX, TEX.
					// Selecting OCR gives 0 and the six plain OCR outputs.
					int ix = srcTypeComboBox.getItems().indexOf(newValue);
					//普通OCR
					List<DocFileType> commonOcrOutputTypes = new ArrayList<>();
					commonOcrOutputTypes.add(DocFileType.DOCX);
					commonOcrOutputTypes.add(DocFileType.TEXT);
					commonOcrOutputTypes.add(DocFileType.XLSX);
					commonOcrOutputTypes.add(DocFileType.XLS);
					commonOcrOutputTypes.add(DocFileType.PDF_A);
					commonOcrOutputTypes.add(DocFileType.EBUP);
					//公式OCR
					List<DocFileType> formulaOcrOutputTypes = new ArrayList<>();
					formulaOcrOutputTypes.add(DocFileType.DOCX);
					formulaOcrOutputTypes.add(DocFileType.TEX);

					// The target list is cleared before it is refilled so entries do not pile up
					// across switches. The checkbox is unticked because its meaning changes with
					// the source type.
					destTypeComboBox.getItems().clear();
					accuracyOrMultiColCheckbox.setSelected(false);
					if (ix == 0) {
						destTypeComboBox.getItems().addAll(commonOcrOutputTypes);
						//普通OCR为高精度，公式OCR为分栏文档
						accuracyOrMultiColCheckbox.setText("高精度识别");
					} else {
						destTypeComboBox.getItems().addAll(formulaOcrOutputTypes);
						accuracyOrMultiColCheckbox.setText("分栏文档");
					}
					// Keeps a target type selected, which makeTask needs because it reads
					// destTypeComboBox.getValue() without a null check.
					destTypeComboBox.getSelectionModel().clearAndSelect(0);
				}
			});
		}
		//OCR语言包转换
		languageComboBox.setCellFactory(new Callback<ListView<OcrLanguageEnum>, ListCell<OcrLanguageEnum>>() {
			@Override
			public ListCell<OcrLanguageEnum> call(ListView<OcrLanguageEnum> ocrLanguageEnumListView) {
				return new ListCell<OcrLanguageEnum>() {
					@Override
					protected void updateItem(OcrLanguageEnum ocrLanguageEnum, boolean empty) {
						super.updateItem(ocrLanguageEnum, empty);
						if (empty) {
							setText(null);
							setGraphic(null);
						} else {
							// The list shows each language's description rather than the enum
							// name.
							setText(ocrLanguageEnum.getDescription());
						}
					}
				};
			}
		});
		//默认选中第一项
		srcTypeComboBox.getSelectionModel().clearAndSelect(0);
		// Selecting the source type just above fires the listener, which fills this list. The
		// first target is then selected explicitly.
		destTypeComboBox.getSelectionModel().clearAndSelect(0);
		//默认语言包
		languageComboBox.getSelectionModel().clearAndSelect(0);

		// 绑定单元数据
		indexColumn.setCellValueFactory(cellData -> cellData.getValue().indexProperty().asObject());
		fileNameColumn.setCellValueFactory(cellData -> cellData.getValue().filePathProperty());
		pageCountColumn.setCellValueFactory(cellData -> cellData.getValue().pageCountProperty().asObject());
		// The status column and the maker column read the same status property, so the action
		// button redraws whenever the status changes.
		statusColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
		makerColumn.setCellValueFactory(cellData -> cellData.getValue().itemStatusObjectPropertyProperty());
		saveAsColumn.setCellValueFactory(cellData -> cellData.getValue().saveAsFilePathProperty());
		deleteColumn.setCellValueFactory(cellData -> cellData.getValue().deleteItemProperty());

		// 绑定单元格
		indexColumn.setCellFactory(column -> new IndexCell<>());

		fileNameColumn.setCellFactory(column -> new FileNameCell<>());

		pageCountColumn.setCellFactory(column -> new PageCountCell<>());

		statusColumn.setCellFactory(column -> new StatusCell<>(false));

		// Only SUCCESS, READY, RUNING and FIELD are acted on; any other status is ignored. SUCCESS
		// opens the folder of the output file. The other three go to makeTask, which cancels a
		// running task and starts a new one otherwise.
		makerColumn.setCellFactory(column -> new MakerItemCell<>(actionEvent -> {
			Node node = (Node) actionEvent.getSource();
			// The handler expects the clicked node's user data to be the row item.
			OcrConverMakeCellItem cellItem = (OcrConverMakeCellItem) node.getUserData();
			if (!(cellItem.getItemStatusObjectProperty() == ItemStatus.SUCCESS || cellItem.getItemStatusObjectProperty() == ItemStatus.READY
					|| cellItem.getItemStatusObjectProperty() == ItemStatus.RUNING || cellItem.getItemStatusObjectProperty() == ItemStatus.FIELD)) {
				return;
			}
			if (cellItem.getItemStatusObjectProperty() == ItemStatus.SUCCESS) {
				SystemInfoUtils.browseFileInDir(StringUtils.fixPath(cellItem.getSaveAsFilePath()));
				return;
			}
			makeTask(cellItem);
		}));

		saveAsColumn.setCellFactory(column -> new SaveAsCell<>());

		deleteColumn.setCellFactory(column -> new DeleteItemCell<>());

		// 绑定列宽度
		indexColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		// The seven fractions add up to 0.1+0.3+0.1+0.2+0.1+0.1+0.1 = 1.0, so the columns together
		// fill the table width.
		fileNameColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.3));
		pageCountColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		statusColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.2));
		makerColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		saveAsColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		deleteColumn.prefWidthProperty().bind(tableView.widthProperty().multiply(0.1));
		// The same CellLayoutConsumer is applied to every column.
		OtherUtils.toList(indexColumn, pageCountColumn,
				statusColumn, makerColumn, fileNameColumn, saveAsColumn, deleteColumn)
				.forEach(new CellLayoutConsumer());

	}

	/**
	 * 开始任务，任务运行中时则取消任务
	 */
	private void makeTask(OcrConverMakeCellItem cellItem) {
		// The running case depends on the task stored with setTask below.
		if (cellItem.itemStatusObjectPropertyProperty().get() == ItemStatus.RUNING) {
			cellItem.getTask().cancel();
			logger.info("结束任务");
		} else {
			// The status is set to RUNING before the task starts, so a second click on the same
			// row cancels it instead of starting another task.
			cellItem.itemStatusObjectPropertyProperty().setValue(ItemStatus.RUNING);
			String token = AppConfig.getConfig().getToken();
			cellItem.setUploadFileName(GetUploadFileKeyTask.getUploadFileName(cellItem.getFilePath()));
			String uploadName = cellItem.getUploadFileName();
			// Used only for the elapsed-time log on success.
			long startTime = System.currentTimeMillis();
			PdfTypeEnum pdfTypeEnum;
			// The PDF type comes from the source box as it stands when the button is clicked, not
			// from the type stored in the row when the file was dropped.
			if (srcTypeComboBox.getSelectionModel().getSelectedIndex() == 0) {
				//普通OCR
				pdfTypeEnum = PdfTypeEnum.COMMON_PDF;
			} else {
				pdfTypeEnum = PdfTypeEnum.FORMULA_PDF;
			}

			// Language, target type and the checkbox value are read once, when the button is
			// clicked, and passed to the task. The output suffix is taken from the same type.
			String suffix = destTypeComboBox.getValue().getSuffix();
			// initUI has already selected the first language and target type, so both getValue
			// calls return an entry.
			OcrConverMakerTask ocrConverMakerTask = new OcrConverMakerTask(token, cellItem.getFilePath(), uploadName, pdfTypeEnum,
					languageComboBox.getValue(), destTypeComboBox.getValue(), accuracyOrMultiColCheckbox.selectedProperty().get());
			// The task's value may still be null when it is scheduled, so the status is only
			// copied when it is set.
			ocrConverMakerTask.setOnScheduled(workerStateEvent -> {
				ItemStatus status = (ItemStatus) workerStateEvent.getSource().getValue();
				if (status != null) {
					cellItem.itemStatusObjectPropertyProperty().setValue(status);
				}
			});
			// The task's final value becomes the row status. Only SUCCESS also sets an output
			// path: the temp directory, "/", the base name of the upload name, then the target
			// suffix. For example, upload name "scan.pdf" gives base name "scan" followed by the
			// suffix.
			ocrConverMakerTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent workerStateEvent) {
					ItemStatus status = (ItemStatus) workerStateEvent.getSource().getValue();
					if (status != null) {
						cellItem.itemStatusObjectPropertyProperty().setValue(status);
						if (status == ItemStatus.SUCCESS) {
							String baseName = FilenameUtils.getBaseName(uploadName);
							cellItem.setSaveAsFilePath(SystemInfoUtils.getTempPath() + "/" + baseName + suffix);
						}
					}
					logger.info("耗时:" + (System.currentTimeMillis() - startTime));
				}
			});
			// A cancelled row returns to READY, so the next click starts a fresh task.
			ocrConverMakerTask.setOnCancelled(new EventHandler<WorkerStateEvent>() {
				@Override
				public void handle(WorkerStateEvent workerStateEvent) {
					cellItem.itemStatusObjectPropertyProperty().setValue(ItemStatus.READY);
				}
			});
			// Stored on the row so a later click can reach it through getTask() and cancel it.
			cellItem.setTask(ocrConverMakerTask);
			ocrConverMakerTask.start();
		}
	}

	/**
	 * Each call loads a new drag-area FXML and puts it in place of the previous one, after handing
	 * it the chooser title, accepted types and drop handler.
	 */
	private void loadDragFileComponent() {
		DragFilesInitData data = new DragFilesInitData();
		data.setFileChooserTitle("选择需要处理的PDF或者图片");
		List<DocFileType> types = new ArrayList<>();
		types.add(DocFileType.PDF);
		data.setDestDocFileTypes(types);
		data.setDragFilesEvent(files -> {
			// Formula OCR needs an account that is both bound and VIP. Otherwise a prompt is shown
			// and the whole dropped batch is discarded.
			boolean isFormula = (srcTypeComboBox.getValue() == DocFileType.FORMULA_OCR);
			if (isFormula && !WlhexUserUtils.isBind()) {
				Prompt.activationVIP();
				return;
			}
			if (isFormula && !WlhexUserUtils.isVip()) {
				Prompt.activationVIP();
				return;
			}
			if (files != null) {
				for (File file : files) {
					// Files that no longer exist are skipped without notice. A file already in the
					// table, matched by absolute path, is skipped with a toast.
					if (file.exists()) {
						//判断是否已在列表中
						boolean exists = false;
						for (OcrConverMakeCellItem tableviewDatum : tableviewData) {
							if (tableviewDatum.getFilePath().equals(file.getAbsolutePath())) {
								exists = true;
								ToastUtil.showToMainApp("文件:" + file.getAbsolutePath() + " 已在队列中");
								break;
							}
						}
						if (!exists) {
							// The row records the source type selected at the moment of the drop.
							OcrConverMakeCellItem ocrConverMakeCellItem = new OcrConverMakeCellItem(file.getAbsolutePath(), srcTypeComboBox.getValue());
							// Indexes start at 1 and follow the current row count. With two rows,
							// the next file gets 3.
							ocrConverMakeCellItem.setIndex(tableView.getItems().size() + 1);
							ocrConverMakeCellItem.setFilePath(file.getAbsolutePath());
							ocrConverMakeCellItem.setBrowseDocument(file.getAbsolutePath());
							ocrConverMakeCellItem.setDeleteItem(false);
							tableviewData.add(ocrConverMakeCellItem);
						}
					}
				}
			}
		});
		LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/dragFileArea.fxml");
		DragFileAreaController dragFileAreaController = loadFxmlResult.getController();
		// Clearing first keeps repeated reshows from stacking several drag areas.
		dragFileRoot.getChildren().clear();
		dragFileRoot.getChildren().add(loadFxmlResult.getFxml());
		//必须初始化
		dragFileAreaController.reshow(data);
	}

	/**
	 * Runs once, from initialize, and makes both type boxes show each type's description in their
	 * drop-down lists.
	 */
	private void initEvent() {
		//destTypeComboBox选择框
		destTypeComboBox.setCellFactory(docFileTypeListView -> {
			ListCell<DocFileType> cell = new ListCell<>();
			cell.itemProperty().addListener((observableValue, oldType, newType) -> {
				// Cells are reused, so the text is only updated when a non-null type arrives.
				if (newType != null) {
					cell.setText(newType.getDescription());
				}
			});
			return cell;
		});
		//srcTypeComboBox选择框
		srcTypeComboBox.setCellFactory(docFileTypeListView -> {
			final ListCell<DocFileType> cell = new ListCell<>();
			cell.itemProperty().addListener((observableValue, oldType, newType) -> {
				if (newType != null) {
					cell.setText(newType.getDescription());
				}
			});
			return cell;
		});

		ClearTableviewContextMenu.createContextMenu(tableView);

	}
}
