/*
 * Holds the state of one list row, which both the cell and its controller use. This includes the
 * file's path and name, the source and target type, the page count and the shown conversion
 * status. It also keeps the PDF load task and the conversion task, so the row's controller can
 * rebuild its view from this object. Apart from the status enum and `deleteSelf`, which removes
 * this object from its list view's items, it consists of plain fields with getters and setters.
 */
package com.zaldetra.pdfConverter.forms.components.fileListViewCellItem;

import com.zaldetra.pdfConverter.commons.pdf.PdfFormatConverTaskTemp;
import com.zaldetra.pdfConverter.commons.pdf.PdfLoaderTask;
import com.zaldetra.pdfConverter.enums.DocFileType;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

/**
 * 用于存储列表单元内的数据
 *
 **/
@Deprecated
public class FileListViewCellItemEntity
{
    private static final Logger logger = Logger.getLogger(FileListViewCellItemEntity.class);

    /**
     * Must be set before deleteSelf is called; removal works only if this object is one of the
     * list's items.
     */
    private ListView<?> listView;
    //控制器
    private FileListViewCellItemController controller;

    //基础节点
    private AnchorPane node;

    //列表项在listview的索引
    private int index;

    //文档完整路径
    private String fileFullPath;

    //文档名
    private String fileName;

    //要转换的文件类型
    private DocFileType srcDocFileType;

    /**
     * Supplies both the output suffix and the conversion format when a conversion starts, so it
     * must be set before the make button is used.
     */
    private DocFileType destFileType;

    //页数
    private int pageCount;

    //转换状态 此项与task状态不一定对应 task状态为取消的 可能makeState为失败或者成功状态等
    private MakeState makeState;

    //已经开始pdf加载task
    private PdfLoaderTask loaderTask;

    /**
     * Null until the first conversion; each new start replaces it, and the controller picks start
     * or cancel from its state.
     */
    private PdfFormatConverTaskTemp converTask;

    /**
     * Read when rendering to get the row number shown, so it must be set before render.
     */
    private ListCell<?> cell;

    /**
     * Status shown in the row's status label; each constant carries the text that appears there.
     */
    public enum MakeState
    {
        WAIT("等待开始"), ONGOING("正在进行"), SUCCEED("成功"), FAIL("发生错误");

        private MakeState(String name)
        {
            this.name = name;
        }

        private final String name;

        public String getName()
        {
            return name;
        }
    }

    /**
     * Removes this object, not the cell or the node, from the list view's item list.
     */
    public void deleteSelf()
    {
        listView.getItems().remove(this);
    }

    public ListView<?> getListView()
    {
        return listView;
    }

    public void setListView(ListView<?> listView)
    {
        this.listView = listView;
    }

    public FileListViewCellItemController getController()
    {
        return controller;
    }

    public void setController(FileListViewCellItemController controller)
    {
        this.controller = controller;
    }

    public AnchorPane getNode()
    {
        return node;
    }

    public void setNode(AnchorPane node)
    {
        this.node = node;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public String getFileFullPath()
    {
        return fileFullPath;
    }

    public void setFileFullPath(String fileFullPath)
    {
        this.fileFullPath = fileFullPath;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public DocFileType getSrcDocFileType()
    {
        return srcDocFileType;
    }

    public void setSrcDocFileType(DocFileType srcDocFileType)
    {
        this.srcDocFileType = srcDocFileType;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public MakeState getMakeState()
    {
        return makeState;
    }

    public void setMakeState(MakeState makeState)
    {
        this.makeState = makeState;
    }

    public PdfLoaderTask getLoaderTask()
    {
        return loaderTask;
    }

    public void setLoaderTask(PdfLoaderTask loaderTask)
    {
        this.loaderTask = loaderTask;
    }

    public PdfFormatConverTaskTemp getConverTask()
    {
        return converTask;
    }

    public void setConverTask(PdfFormatConverTaskTemp converTask)
    {
        this.converTask = converTask;
    }

    public ListCell<?> getCell()
    {
        return cell;
    }

    public void setCell(ListCell<?> cell)
    {
        this.cell = cell;
    }

    public DocFileType getDestFileType()
    {
        return destFileType;
    }

    public void setDestFileType(DocFileType destFileType)
    {
        this.destFileType = destFileType;
    }
}
