/*
 * Loads FXML views with the application's resource bundle and returns the loaded root together
 * with its controller. It also walks a scene-graph subtree to list its nodes or find one by id,
 * with getNodeById building on getAllNodes and its recursive helper. The drag-and-drop setup
 * accepts files by suffix and passes the matching ones to the caller's callback.
 */
package com.zaldetra.pdfConverter.commons.fxmlUtils;

import com.zaldetra.pdfConverter.doo.LoadFxmlResult;
import com.zaldetra.pdfConverter.enums.DocFileType;
import com.zaldetra.pdfConverter.forms.components.dragFileArea.DragFilesInitData;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

public class JFXFxmlUtils {

    // fxml辅助类
    public static LoadFxmlResult loadFxml(String fxml){
        FXMLLoader loader = new FXMLLoader();
        // The path is resolved against Main's class, so a leading "/" means it is read from the
        // classpath root.
        InputStream in = Main.class.getResourceAsStream(fxml);
        loader.setBuilderFactory(new JavaFXBuilderFactory());
        // 设置国际化
        loader.setResources(ResourceBundleUtil.getResource());
        // A missing FXML fails here with NullPointerException, and the location lets relative
        // references inside the FXML resolve.
        loader.setLocation(Objects.requireNonNull(Main.class.getResource(fxml)));
        LoadFxmlResult loadFxmlResult = new LoadFxmlResult();
        try (in) {
            // On IOException the trace is printed and the error is thrown on to the caller.
            loadFxmlResult.setFxml(loader.load(in));
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        // The controller only exists once loading has finished, so it must be read after load.
        loadFxmlResult.setController(loader.getController());
        return loadFxmlResult;
    }

    // 获取Layout所有Node的方法
    public static ArrayList<Node> getAllNodes(Parent root){
        // Nodes are collected depth first, each parent before its children, and the root itself is
        // not included.
        ArrayList<Node> nodes = new ArrayList<Node>();
        addAllDescendents(root, nodes);
        return nodes;
    }

    // 通过ID获取Node的方法
    public static Node getNodeById(Parent root, String id){
        ArrayList<Node> nodes = getAllNodes(root);
        Node match = null;
        for (Node node : nodes) {
            // Nodes with a null id are skipped, and the first match in traversal order wins. The
            // method returns null when no node matches.
            if (node.getId() != null){
                if(node.getId().equals(id)){
                    match = node;
                    break;
                }
            }
        }
        return match;
    }

    private static void addAllDescendents(Parent parent, ArrayList<Node> nodes){
        for (Node node : parent.getChildrenUnmodifiable()) {
            nodes.add(node);
            if (node instanceof Parent){
                addAllDescendents((Parent)node, nodes);
            }
        }
    }

    // 初始化拖拽事件
    public static void initDragFileAreaEvent(Node target, DragFilesInitData data, List<DocFileType> destDocFileTypes){
        target.setOnDragEntered(event -> {
            /* the drag-and-drop gesture entered the target */
            if (event.getGestureSource() != target && event.getDragboard().hasFiles()) {

            }
            event.consume();
        });


        target.setOnDragOver(event -> {
            // 通过文件类型来判断
            if (event.getGestureSource() != target && event.getDragboard().hasFiles()) {
                List<File> files = event.getDragboard().getFiles();
                boolean matched = false;
                // 判断类型
                for(File file: files){
                    for(DocFileType destDocFileType : destDocFileTypes){
                        // The path is lowercased first, so a lowercase suffix such as ".pdf" also
                        // matches "Report.PDF".
                        if (file.getAbsolutePath().toLowerCase().endsWith(destDocFileType.getSuffix())){
                            // 类型匹配
                            matched = true;
                            // This break leaves only the inner loop, so one matching file among
                            // several is enough to accept the whole drag.
                            break;
                        }
                    }
                }

                // Without accepting a transfer mode, the drop is refused and the drop handler
                // below does not run.
                if(matched){
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
            }
            event.consume();
        });

        /* Drag dropped */
        target.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            List<File> srcFiles = new ArrayList<>();
            boolean success = false;
            if (db.hasFiles()) {
                // 获取文件 进行筛选
                for(File file:db.getFiles()){

                    for(DocFileType destDocFileType : destDocFileTypes){
                        // A file is added at most once because the loop stops at the first
                        // matching type, and files that match no type are left out.
                        if(file.getAbsolutePath().toLowerCase().endsWith(destDocFileType.getSuffix())){
                            srcFiles.add(file);
                            break;
                        }
                    }

                }
                // The drop counts as completed whenever files were present, even if none of them
                // matched.
                success = true;
            }
            // 通知对象传值。。
            if (data.getDragFilesEvent() != null) {
                // The callback runs even when no files matched, and then it receives an empty
                // list.
                data.getDragFilesEvent().onSelectedFiles(srcFiles);
            }
            /* let the source know whether the files were successfully
             * transferred and used */
            event.setDropCompleted(success);
            event.consume();
        });
    }

}
