/*
 * Static KryoNet listeners filter incoming messages and queue them on the shared
 * TcpUdpClientServer held in DeviceSearchActivity. Static helpers create, wire, stop and tear down
 * that shared instance. The server listener handles DataRequest and the client listener handles
 * DataResponse. Both drop messages whose msgFrom equals masterId, rewrite "@M" to "%M", and queue
 * to list 2 while the search activity is visible, otherwise to list 1. The register helpers
 * dereference the shared instance, so initTcpUdp must create it first.
 */
package com.seldelor.smarttransceiversetting;

import android.util.Log;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

public class TcpUdpRegListener {

    /**
     * Besides queueing, this listener updates the cloud connection flags in
     * SmartTransceiverSetActivity based on who sent the request.
     */
    static Listener serverListener = new Listener() {
        @Override
        public void received(Connection connection, Object object) {
            // The host name is used only in the log below.
            String address = connection.getRemoteAddressTCP().getHostName();
            if (object instanceof DataRequest) {
                DataRequest request = (DataRequest) object;
                // Our own messages are dropped before any flag change or queueing.
                if (request.msgFrom.equals(DeviceData.masterId)) {
                    return;
                } else if (request.msgFrom.equals(DeviceData.deviceId)) {
                    SmartTransceiverSetActivity.isCloudConnectionActive = true;
                    SmartTransceiverSetActivity.cloudConnectionStatus = true;
                } else if (request.msg.contains("%M" + DeviceData.masterId)) {
                    SmartTransceiverSetActivity.isCloudConnectionActive = false;
                }

                // Normalizes the marker so that downstream handlers see only the "%M" form.
                request.msg = request.msg.replace("@M", "%M");
                if (DeviceSearchActivity.isDeviceSearchActVisible) {
                    DeviceSearchActivity.tcpUdpClientServer.addListReceaveData2(new ReceaveData(connection.getRemoteAddressTCP().getAddress(), request.msgFrom, request.zlCh, request.zlUsr, request.msg));
                } else {
                    DeviceSearchActivity.tcpUdpClientServer.addListReceaveData1(new ReceaveData(connection.getRemoteAddressTCP().getAddress(), request.msgFrom, request.zlCh, request.zlUsr, request.msg));
                }

                Log.d("TEST", "[Server]Connection from <-- " + address);
                Log.d("TEST", "[Server]Response <-- " + request.msg);
            }
        }
    };

    /**
     * Unlike the server listener, this one leaves the cloud flags alone and queues only when the
     * connection reports a TCP remote address.
     */
    static Listener clientListener = new Listener() {
        @Override
        public void received(Connection connection, Object object) {
            if (connection == null) {
                return;
            }
            String address = connection.getRemoteAddressTCP() != null ? connection.getRemoteAddressTCP().getHostName() : "";
            if (object instanceof DataResponse) {
                DataResponse response = (DataResponse) object;
                if ((connection != null) && (connection.getRemoteAddressTCP() != null)) {
                    if (response.msgFrom.equals(DeviceData.masterId)) {
                        return;
                    }

                    response.msg = response.msg.replace("@M", "%M");

                    if (DeviceSearchActivity.isDeviceSearchActVisible) {
                        DeviceSearchActivity.tcpUdpClientServer.addListReceaveData2(new ReceaveData(connection.getRemoteAddressTCP().getAddress(), response.msgFrom, response.zlCh, response.zlUsr, response.msg));
                    } else {
                        DeviceSearchActivity.tcpUdpClientServer.addListReceaveData1(new ReceaveData(connection.getRemoteAddressTCP().getAddress(), response.msgFrom, response.zlCh, response.zlUsr, response.msg));
                    }

                    Log.d("TEST", "[Client]Connection from <-- " + address);
                    Log.d("TEST", "[Client]Response <-- " + response.msg);
                }
            }
        }
    };

    static void regServerListener() {
        DeviceSearchActivity.tcpUdpClientServer.getServer().addListener(serverListener);
    }

    static void regClientListener() {
        DeviceSearchActivity.tcpUdpClientServer.getClient().addListener(clientListener);
    }

    /**
     * Null-guarded, so it can run before any instance exists, as initTcpUdp does on first use.
     */
    static void removeTcpUdpListener() {
        if (DeviceSearchActivity.tcpUdpClientServer != null) {
            if (serverListener != null) {
                DeviceSearchActivity.tcpUdpClientServer.getServer().removeListener(serverListener);
            }
            if (clientListener != null) {
                DeviceSearchActivity.tcpUdpClientServer.getClient().removeListener(clientListener);
            }
        }
    }

    static void stopTcpUdpClientServer() {
        if (DeviceSearchActivity.tcpUdpClientServer != null) {
            DeviceSearchActivity.tcpUdpClientServer.stopServer();
            DeviceSearchActivity.tcpUdpClientServer.stopClient();
        }
    }

    /**
     * Requires a non-null instance: unlike the helpers it calls first, the close calls here do not
     * check it. It leaves the shared field null afterwards.
     */
    static void destroyTcpUdp() {
        removeTcpUdpListener();
        stopTcpUdpClientServer();
        DeviceSearchActivity.tcpUdpClientServer.closeServer();
        DeviceSearchActivity.tcpUdpClientServer.closeClient();
        DeviceSearchActivity.tcpUdpClientServer = null;
    }

    /**
     * The previous instance is unhooked and stopped, but not closed, before a new one replaces it.
     * The callback then runs synchronously on the caller's thread after both listeners are
     * registered.
     */
    static void initTcpUdp(TcpUdpClientServer.Interface.TcpUdpInitCallback cback) {
        removeTcpUdpListener();
        stopTcpUdpClientServer();
        DeviceSearchActivity.tcpUdpClientServer = new TcpUdpClientServer(SmartTransceiverSetActivity.TcpPort, SmartTransceiverSetActivity.UdpPort);
        regServerListener();
        regClientListener();
        if (cback != null) {
            cback.TcpUdpInitCall();
        }
    }
}
