/*
 * Singleton that finds a free local TCP port for the HTTP server by probing ports 7000 to 7999 on
 * the loopback address, and remembers the last port found for the URL builders.
 */
package com.lanvezo.aplayer.httpservice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Port管理器
 *
 */
public class PortManager {
    private static final String TAG = "SocketPortManager";

    private static PortManager INSTANCE = new PortManager();

    private int port = 7000; //检测起始值

    private PortManager() {
    }

    public static PortManager getInstance() {
        return INSTANCE;
    }

    /**
     * A port counts as busy when a connection to it succeeds, and also when the loopback name
     * fails to resolve.
     */
    public static boolean isPortBusy(int port) {
        boolean busy = true;
        try {
            busy = isPortOpen("127.0.0.1", port);
        } catch (UnknownHostException e) {
        }
        return busy;
    }

    /**
     * 判断端口是否被占用
     *
     * @throws UnknownHostException 如果找不到主机。
     */
    public static boolean isPortOpen(String host, int port) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(host);
        boolean flag = false;
        try {
            new Socket(inetAddress, port).close();
            flag = true;
        } catch (IOException ignore) {
        }
        return flag;
    }

    /**
     * Returns the first port with no listener, for example 7002 when 7000 and 7001 accept
     * connections. Returns -1 when all 1000 ports are taken, leaving port at 7000.
     */
    public int findFreePort() {
        port = 7000;
        for (int index = 7000; index < 8000; ++index) {
            boolean busy = isPortBusy(index);
            if (!busy) {
                port = index;
                return port;
            }
        }
        return -1;
    }

    public int getPort() {
        return port;
    }

}
