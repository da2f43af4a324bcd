/*
 * Contract for a byte connection: connect and disconnect, send raw bytes, receive a requested
 * number of bytes, discard pending input, and report status.
 */
package com.drarilor.mobile.firefly.a12.connect.lib.util;

public interface CommWife {

    void connect() throws Exception;

    void disconnect() throws Exception;

    ConnectStatus getConnectStatus();

    void send(byte[] data) throws Exception;

    byte[] recv(int recvLength) throws Exception;

    void reset();

    enum ConnectStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

}
