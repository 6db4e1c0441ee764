/*
 * Builds a message from its own copy of the message FXML and places it in an AnchorPane.
 * makeMessage with an AnchorPane loads the form, keeps its controller in messageController, and
 * stores the title, content and target pane. show then adds the node to that pane and anchors it
 * as a box centered horizontally near the top. Finally, show fills in the title and content
 * labels.
 */
package com.zaldetra.pdfConverter.forms.components.message;

import com.zaldetra.pdfConverter.commons.fxmlUtils.JFXFxmlUtils;
import com.zaldetra.pdfConverter.doo.LoadFxmlResult;

import java.io.IOException;
import java.util.PriorityQueue;
import java.util.Queue;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class Message {
    private final static Logger logger = Logger.getLogger(Message.class);
    private final static String FAIL_SVG = "M512 85.333333c235.637333 0 426.666667 191.029333 426.666667 426.666667S747.637333 938.666667 512 938.666667 85.333333 747.637333 85.333333 512 276.362667 85.333333 512 85.333333z m-86.474667 296.96a30.570667 30.570667 0 1 0-43.232 43.232L468.768 512l-86.474667 86.474667a30.570667 30.570667 0 1 0 43.232 43.232L512 555.232l86.474667 86.474667a30.570667 30.570667 0 1 0 43.232-43.232L555.232 512l86.474667-86.474667a30.570667 30.570667 0 1 0-43.232-43.232L512 468.768z";
    private final static String SUCCESS_SVG = "M512 85.333333c235.637333 0 426.666667 191.029333 426.666667 426.666667S747.637333 938.666667 512 938.666667 85.333333 747.637333 85.333333 512 276.362667 85.333333 512 85.333333z m182.613333 297.354667a32 32 0 0 0-45.258666 0.032L458.922667 573.44l-84.341334-83.989333a32 32 0 0 0-45.162666 45.344l106.986666 106.549333a32 32 0 0 0 45.226667-0.064l213.013333-213.333333a32 32 0 0 0-0.032-45.258667z";
    private final static String HINT_SVG = "M527.521137 48.558949c-246.731527 0-446.746141 200.00622-446.746141 446.727391s200.014615 446.727391 446.746141 446.727391 446.746141-200.00622 446.746141-446.727391S774.252663 48.558949 527.521137 48.558949zM527.521137 790.815123c-31.452636 0-56.950404-25.496697-56.950404-56.948013s25.497767-56.948013 56.950404-56.948013 56.950404 25.496697 56.950404 56.948013S558.973773 790.815123 527.521137 790.815123zM584.47154 549.187971c0 31.451316-25.497767 56.948013-56.950404 56.948013s-56.950404-25.496697-56.950404-56.948013L470.570733 306.138422c0-31.450293 25.497767-56.94699 56.950404-56.94699s56.950404 25.496697 56.950404 56.948013L584.47154 549.187971z";
    private final static String WARNING_SVG = "M1004.657 801.716 602.263 91.599c-49.213-86.817-129.646-86.817-178.866 0L21.004 801.716c-49.207 86.906-8.949 157.798 89.388 157.798l804.877 0C1013.606 959.514 1053.825 888.622 1004.657 801.716zM544.635 832.216l-63.649 0 0-63.649 63.649 0L544.635 832.216zM544.635 641.27l-63.649 0L480.986 259.377l63.649 0L544.635 641.27z";
    private static final Duration DEFAULT_DURATION = Duration.seconds(2);
    private static final Pos DEFAULT_POS = Pos.TOP_CENTER;
    private final static Queue<Message> messageQueue = new PriorityQueue<>();
    private String content;
    private String title;
    private Duration duration;
    private MessageController messageController;
    private AnchorPane anchorPane;
    private Node parent;

    public enum MessageType {
        SUCCESS,
        FAIL,
        HINT,
        WARING
    }

    Message() {
    }

    /**
     * Returns null in two cases: a null pane, or an IOException while loading the form. Callers
     * must check the result.
     */
    public static Message makeMessage(AnchorPane anchorPane, String title, String content) {
        if (anchorPane == null) {
            return null;
        }
        Message message = new Message();
        try {
            // loadDialogForm also sets messageController as a side effect, so it must run before
            // show writes the labels.
            message.parent = message.loadDialogForm();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        message.title = title;
        message.content = content;
        message.anchorPane = anchorPane;
        return message;
    }

    /**
     * Sets only title and content. No form is loaded and no pane is stored, so parent, anchorPane
     * and messageController remain null.
     */
    public static Message makeMessage(StackPane stackPane, String title, String content) {
        Message message = new Message();
        message.title = title;
        message.content = content;
        return message;
    }

    public void show(MessageType messageType) {
        layoutAnchor(anchorPane, parent);
        messageController.titleText.setText(title);
        messageController.contentText.setText(content);
    }

    private Parent loadDialogForm() throws IOException {
        LoadFxmlResult loadFxmlResult = JFXFxmlUtils.loadFxml("/fxmls/components/message.fxml");
        messageController = loadFxmlResult.getController();
        return loadFxmlResult.getFxml();
    }

    private void layoutAnchor(AnchorPane anchorPane, Node node) {
        // The size is read at call time, so the pane must already be laid out. A pane narrower
        // than 380 gives negative side anchors.
        double sw = anchorPane.getWidth();
        double sh = anchorPane.getHeight();
        System.out.println(anchorPane.getScene().getWindow().getHeight());
        //距离右边和左边的距离
        double H = (sw - 380) / 2;
        // The top gap is 10, and the bottom anchor leaves a box 80 high. With sh = 600, V2 = 600 -
        // 90 = 510, so the node spans 10 to 90. With sw = 1000, H = 310 on each side, which leaves
        // the node 380 wide.
        double V1 = 10;
        double V2 = sh - (V1 + 80);
        anchorPane.getChildren().add(node);
        AnchorPane.setRightAnchor(node, H);
        AnchorPane.setLeftAnchor(node, H);
        AnchorPane.setTopAnchor(node, V1);
        AnchorPane.setBottomAnchor(node, V2);
    }

    private void layoutStack(StackPane stackPane, Node node) {

    }

}
