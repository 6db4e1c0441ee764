/*
 * Holds a fixed local TCP port on a background thread and reports through ICheckCallback when the
 * port cannot be bound.
 */
package com.zaldetra.pdfConverter.commons.systemUtil;

import java.io.IOException;
import java.net.ServerSocket;

public class SocketTcpServer {
    public static final Integer port = 7845;

    /**
     * 占用本地端口,端口无法绑定时回调 true
     */
    public static void Run(ICheckCallback checkCallback){
        new Thread(()->{
            // Any IOException, from the bind or from a later accept, ends the loop and calls back
            // with true; success never calls back.
            try {
                ServerSocket serverSocket =new ServerSocket(port);
                // The server socket stays open while the program runs; each connection is closed.
                while (true) {
                    serverSocket.accept().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                checkCallback.handle(true);
            }
        }).start();
    }
}
