/*
 * Bundles one KryoNet server and one client that share the same TCP and UDP ports, and registers
 * DataRequest and DataResponse on both. A Handler loop runs every 100 ms and drains queues.
 * Listeners in TcpUdpRegListener fill two receive lists. On each tick the loop hands at most one
 * received entry to CommandProccess and sends at most one queued outgoing message, each send on a
 * fresh thread. Discovery, connect, reconnect, update, one-shot sends and name lookup also run on
 * new threads and report through the callback interfaces nested in Interface, on those worker
 * threads.
 */
package com.seldelor.smarttransceiversetting;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class TcpUdpClientServer {

    /**
     * Delay in milliseconds, as taken by Handler.postDelayed, between the end of one loop tick and
     * the next.
     */
    private final int RUN_COMMAND_DELAY = 100;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so the
     * constructor must run on a thread with a Looper, and every tick of the loop runs on that
     * thread.
     */
    private Handler TcpUdpHandler = new Handler();
    private Runnable TcpUdpRunnable;

    /**
     * Read at the end of each tick; the loop re-posts itself only while this is true.
     */
    private boolean startProccess = false;

    /**
     * Receive queues filled by the listeners. List 1 always takes priority, and each list goes to
     * a different CommandProccess handler.
     */
    private List<ReceaveData> listReceaveData1 = new ArrayList<>();
    private List<ReceaveData> listReceaveData2 = new ArrayList<>();

    /**
     * Outgoing queues of SendData. Broadcast and client entries carry -1 as the connection id,
     * which is never read for them.
     */
    private List<SendData> listSendServerToAllTCP = new ArrayList<>();
    private List<SendData> listSendServerToTCP = new ArrayList<>();

    private List<SendData> listSendClientToTCP = new ArrayList<>();

    /**
     * UDP;
     */
    private Interface.UdpDiscoveryCallback discoveryCallBack = null;
    /**
     * True only while discoverHosts is blocking on the discovery thread. The countdown below is
     * only stored and changed through its accessors.
     */
    private boolean isDiscoveryStart = false;
    private int discoveryCountDown = 0;

    private int TcpPort;
    private int UdpPort;

    /**
     * The server is assigned before bind, so it is non-null even when bind fails; later calls then
     * act on an unbound server.
     */
    private Server server;
    private Client client;

    /**
     * Binds the server to both ports, registers the two message classes on each endpoint, starts
     * both KryoNet update threads, and then starts the Handler loop. An IOException from bind or
     * start is printed and swallowed, so construction never fails, even when a port is taken.
     */
    TcpUdpClientServer(int tcpPort, int udpPort) {
        TcpPort = tcpPort;
        UdpPort = udpPort;

        this.listReceaveData1.clear();
        this.listReceaveData2.clear();
        listSendServerToAllTCP.clear();
        listSendServerToTCP.clear();
        listSendClientToTCP.clear();

        //Server Init
        try {
            this.server = new Server();
            server.bind(tcpPort, udpPort);

            // Kryo assigns class ids in registration order, so every peer must register
            // DataRequest and then DataResponse in this same order or messages will not
            // deserialize.
            Kryo kryo = server.getKryo();
            kryo.register(DataRequest.class);
            kryo.register(DataResponse.class);

            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Client Init
        this.client = new Client();
        Kryo kryo = client.getKryo();
        kryo.register(DataRequest.class);
        kryo.register(DataResponse.class);
        client.start();

        // Starts the loop last, because its ticks send through the server and client created
        // above.
        start();
    }

    /**
     * SERVER;
     */
    public Server getServer() {
        return server;
    }

    /**
     * Number of connections the server currently holds.
     */
    public int getConnectionCount() {
        return server.getConnections().length;
    }

    public void startServer() {
        server.start();
    }

    public void stopServer() {
        server.stop();
    }

    public void closeServer() {
        server.close();
    }

    /**
     * Only queues the message; it goes out on a later tick, once it reaches the head of the
     * broadcast queue.
     */
    public void sendServerToAllTcp(String data) {
        listSendServerToAllTCP.add(new SendData(-1, data));
    }

    /**
     * The id is a KryoNet connection id. The message is sent only after the broadcast queue is
     * empty.
     */
    public void sendServerToTcp(int id, String data) {
        listSendServerToTCP.add(new SendData(id, data));
    }

    /**
     * Sends immediately, bypassing the queue. The server always sends DataResponse, tagged with
     * masterId and empty zlCh/zlUsr. Client listeners accept only that type, and they drop it if
     * its msgFrom is their own masterId.
     */
    public void sendServerToAllTcpPrc(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataResponse dataResponse = new DataResponse();
                dataResponse.msg = data;
                dataResponse.msgFrom = DeviceData.masterId;
                dataResponse.zlCh = "";
                dataResponse.zlUsr = "";
                server.sendToAllTCP(dataResponse);
                Log.d("TEST", "[TcpUdpClientServer]Server Send to all Tcp ---> " + data);
            }
        }).start();
    }

    /**
     * Same as the broadcast variant, but sent to one connection id, also on its own thread.
     */
    public void sendServerToTcpPrc(final int id, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataResponse dataResponse = new DataResponse();
                dataResponse.msg = data;
                dataResponse.msgFrom = DeviceData.masterId;
                dataResponse.zlCh = "";
                dataResponse.zlUsr = "";
                server.sendToTCP(id, dataResponse);
                Log.d("TEST", "[TcpUdpClientServer]Server Send Tcp to Id:" + id + " ---> " + data);
            }
        }).start();
    }

    /**
     * CLIENT;
     */
    public Client getClient() {
        return client;
    }

    public int getClientId() {
        return client.getID();
    }

    public String getClientRemoteAddrTCP() {
        InetSocketAddress socketAddressTCP = client.getRemoteAddressTCP();
        if (socketAddressTCP != null) {
            return socketAddressTCP.getHostName();
        } else {
            return "0.0.0.0";
        }
    }

    public String getClientRemoteAddrUDP() {
        InetSocketAddress socketAddressUDP = client.getRemoteAddressUDP();
        if (socketAddressUDP != null) {
            return socketAddressUDP.getHostName();
        } else {
            return "0.0.0.0";
        }
    }

    public void startClient() {
        client.start();
    }

    public void stopClient() {
        client.stop();
    }

    public void closeClient() {
        client.close();
    }

    /**
     * Behaves exactly like closeClient.
     */
    public void clientDisconnect() {
        client.close();
    }

    public void setClientKeepAliveTCP(int timeout) {
        client.setKeepAliveTCP(timeout);
    }

    public void setClientKeepAliveUDP(int timeout) {
        client.setKeepAliveUDP(timeout);
    }

    public boolean isClientConnected() {
        return client.isConnected();
    }

    public boolean isClientIdle() {
        return client.isIdle();
    }

    public boolean isDiscoveryStart() {
        return isDiscoveryStart;
    }

    /**
     * No bounds are kept, so repeated decrements can take the value below zero.
     */
    public void setDiscoveryCountDown(int value) {
        this.discoveryCountDown = value;
    }

    public int getDiscoveryCountDown() {
        return this.discoveryCountDown;
    }

    public void decDiscoveryCountDown() {
        this.discoveryCountDown--;
    }

    public void clearDiscoveryCountDown() {
        this.discoveryCountDown = 0;
    }

    public void addServerListener(Listener listener) {
        server.addListener(listener);
    }

    public void addClientListener(Listener listener) {
        client.addListener(listener);
    }

    /**
     * The callback is stored in a field read by the worker thread, so a second call before the
     * first finishes replaces the callback both threads will use. The client is closed after
     * discovery, which drops any connection it held.
     */
    public void dicovery(final int timeOut, Interface.UdpDiscoveryCallback cback) {
        this.discoveryCallBack = cback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("TEST", "[TcpUdpClientServer]Start discovery...");

                isDiscoveryStart = true;
                // Broadcasts on UdpPort and blocks for up to timeOut milliseconds while collecting
                // the hosts that answer.
                List<InetAddress> hostList = client.discoverHosts(UdpPort, timeOut);
                client.close();
                isDiscoveryStart = false;

                if (discoveryCallBack != null) {
                    discoveryCallBack.UdpDiscoveryCall(hostList);
                }
            }
        }).start();
    }

    /**
     * A null address reports false at once on the caller's thread. Every other outcome reports
     * client.isConnected() on the worker thread, including after an exception.
     */
    public void connect(final int timeOut, final InetAddress inetAddress, final int port, Interface.TcpUdpConnectCallback cback) {
        if (inetAddress == null) {
            if (cback != null) {
                cback.TcpUdpConnectCall(false);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until connected or until timeOut milliseconds pass. The caller's port
                    // is used for TCP, and this object's UdpPort is used for UDP.
                    client.connect(timeOut, inetAddress, port, UdpPort);
                    Log.d("TEST", "[TcpUdpClientServer]Connection Status <--- " + client.isConnected());
                    if (cback != null) {
                        cback.TcpUdpConnectCall(client.isConnected());
                    }
                } catch (UnknownHostException e) {
                    Log.d("TEST", "[TcpUdpClientServer]connection failed!");
                    if (cback != null) {
                        cback.TcpUdpConnectCall(client.isConnected());
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("TEST", "[TcpUdpClientServer]connection failed!");
                    if (cback != null) {
                        cback.TcpUdpConnectCall(client.isConnected());
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reconnects to the address and ports used by the last connect. Like connect, it reports
     * isConnected() on the worker thread whether or not an exception occurred.
     */
    public void reconnect(final int timeOut, Interface.TcpUdpReconnectCallback cback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.reconnect(timeOut);
                    Log.d("TEST", "[TcpUdpClientServer]Reconnect Status <--- " + client.isConnected());
                    if (cback != null) {
                        cback.TcpUdpReconnectCall(client.isConnected());
                    }
                } catch (UnknownHostException e) {
                    Log.d("TEST", "[TcpUdpClientServer]Reconnection failed!");
                    if (cback != null) {
                        cback.TcpUdpReconnectCall(client.isConnected());
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("TEST", "[TcpUdpClientServer]Reconnection failed!");
                    if (cback != null) {
                        cback.TcpUdpReconnectCall(client.isConnected());
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs a single client update pass with the given timeout. Failures are only logged.
     */
    public void update(final int timeOut) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.update(timeOut);
                } catch (UnknownHostException e) {
                    Log.d("TEST", "[TcpUdpClientServer]Update failed!");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("TEST", "[TcpUdpClientServer]Update failed!");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Queued behind both server send queues; the loop reaches it only when both are empty.
     */
    public void sendClientToTcp(String data) {
        listSendClientToTCP.add(new SendData(-1, data));
    }

    public void sendClientToTcpPrc(final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataRequest dataRequest = new DataRequest();
                dataRequest.msg = data;
                dataRequest.msgFrom = DeviceData.masterId;
                dataRequest.zlCh = "";
                dataRequest.zlUsr = "";
                client.sendTCP(dataRequest);
                Log.d("TEST", "[TcpUdpClientServer]Send Tcp to " + getClientRemoteAddrTCP() + " ---> " + data);
            }
        }).start();
    }

    /**
     * Unlike the TCP path, this is not queued; it sends right away on a new thread to the
     * connected client's UDP peer.
     */
    public void sendClientToUdp(String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataRequest dataRequest = new DataRequest();
                dataRequest.msg = data;
                dataRequest.msgFrom = DeviceData.masterId;
                dataRequest.zlCh = "";
                dataRequest.zlUsr = "";
                client.sendUDP(dataRequest);
                Log.d("TEST", "[TcpUdpClientServer]Send Udp to " + getClientRemoteAddrUDP() + " ---> " + data);
            }
        }).start();
    }

    /**
     * One-shot send: connects the shared client to the address on TcpPort/UdpPort, sends one
     * DataRequest over UDP or TCP, then closes the client on every path. Any connection the client
     * held before is replaced and ended.
     */
    public void sendClient(final int timeOut, final InetAddress inetAddress, final String data, final boolean isUdp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "[TcpUdpClientServer]Start sending data...");

                    DataRequest dataRequest = new DataRequest();
                    dataRequest.msg = data;
                    dataRequest.msgFrom = DeviceData.masterId;
                    dataRequest.zlCh = "";
                    dataRequest.zlUsr = "";
                    client.connect(timeOut, inetAddress, TcpPort, UdpPort);
                    if (isUdp) {
                        client.sendUDP(dataRequest);
                        // InetAddress.toString() has the form "host/address"; removing the slash
                        // only tidies the log.
                        Log.d("TEST", "[TcpUdpClientServer]UDP Send Data to " + inetAddress.toString().replace("/", "") + " with port " + UdpPort + " --> " + data);
                    } else {
                        client.sendTCP(dataRequest);
                        Log.d("TEST", "[TcpUdpClientServer]TCP Send Data to " + inetAddress.toString().replace("/", "") + " with port " + TcpPort + " --> " + data);
                    }
                    client.close();
                } catch (UnknownHostException e) {
                    client.close();
                    Log.d("TEST", "[TcpUdpClientServer]connection failed!");
                    e.printStackTrace();
                } catch (IOException e) {
                    client.close();
                    Log.d("TEST", "[TcpUdpClientServer]connection failed!");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves the name off the caller's thread, because the lookup may block. The first resolved
     * address is passed on, or null on UnknownHostException.
     */
    public void getIpByName(final String name, Interface.TcpUdpGetIpCallback cback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cback != null) {
                        cback.TcpUdpGetIpCall(InetAddress.getAllByName(name)[0]);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    if (cback != null) {
                        cback.TcpUdpGetIpCall(null);
                    }
                }
            }
        }).start();
    }

    public void clearListReceaveData1() {
        listReceaveData1.clear();
    }

    public void addListReceaveData1(ReceaveData dt) {
        this.listReceaveData1.add(dt);
    }

    /**
     * The parameter is typed as Object so that List.remove(Object) is chosen, removing by equals
     * rather than by index.
     */
    public void removeListReceaveData1(Object dt) {
        this.listReceaveData1.remove(dt);
    }

    public void clearListReceaveData2() {
        listReceaveData2.clear();
    }

    public void addListReceaveData2(ReceaveData dt) {
        this.listReceaveData2.add(dt);
    }

    public void removeListReceaveData2(Object dt) {
        this.listReceaveData2.remove(dt);
    }


    /**
     * Each tick handles at most one received entry and at most one outgoing send. With a 100 ms
     * delay, 5 queued broadcasts take at least 5 ticks, about 500 ms, and the per-connection and
     * client queues wait until all of them are gone.
     */
    public void start() {
        startProccess = true;
        TcpUdpRunnable = new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // Each queue is read at index 0 and then removed, so entries are handled in the
                // order they were added. List 2 is read only on ticks when list 1 is empty.
                if (!listReceaveData1.isEmpty()) {
                    CommandProccess.prcReceavedData(
                            listReceaveData1.get(0).getAddress(),
                            listReceaveData1.get(0).getMsgFrom(),
                            listReceaveData1.get(0).getZlCh(),
                            listReceaveData1.get(0).getZlUsr(),
                            listReceaveData1.get(0).getData());
                    listReceaveData1.remove(0);
                } else if (!listReceaveData2.isEmpty()) {
                    CommandProccess.prcReceavedData2(
                            listReceaveData2.get(0).getAddress(),
                            listReceaveData2.get(0).getMsgFrom(),
                            listReceaveData2.get(0).getZlCh(),
                            listReceaveData2.get(0).getZlUsr(),
                            listReceaveData2.get(0).getData());
                    listReceaveData2.remove(0);
                }

                // Priority: broadcast first, then per-connection, then client TCP. A lower queue
                // waits while any higher one has entries.
                if (!listSendServerToAllTCP.isEmpty()) {
                    sendServerToAllTcpPrc(listSendServerToAllTCP.get(0).getData());
                    listSendServerToAllTCP.remove(0);
                } else if (!listSendServerToTCP.isEmpty()) {
                    sendServerToTcpPrc(listSendServerToTCP.get(0).getConId(), listSendServerToTCP.get(0).getData());
                    listSendServerToTCP.remove(0);
                } else if (!listSendClientToTCP.isEmpty()) {
                    sendClientToTcpPrc(listSendClientToTCP.get(0).getData());
                    listSendClientToTCP.remove(0);
                }

                // Re-posting from inside the tick keeps the loop running on the Handler's thread
                // with no thread of its own.
                if (startProccess) {
                    TcpUdpHandler.postDelayed(TcpUdpRunnable, RUN_COMMAND_DELAY);
                }
            }
        };
        TcpUdpHandler.postDelayed(TcpUdpRunnable, RUN_COMMAND_DELAY);
    }

    /**
     * The callbacks that take a result are invoked on worker threads, so receivers must switch
     * threads themselves before touching UI state.
     */
    public static class Interface {
        public interface UdpDiscoveryCallback {
            void UdpDiscoveryCall(List<InetAddress> inetAddressList);
        }

        public interface TcpUdpServerTestCallback {
            void TcpUdpServerTestCall(boolean isTestServerOk);
        }

        public interface TcpUdpInitCallback {
            void TcpUdpInitCall();
        }

        public interface TcpUdpReconnectCallback {
            void TcpUdpReconnectCall(boolean status);
        }

        public interface TcpUdpConnectCallback {
            void TcpUdpConnectCall(boolean status);
        }

        public interface SendTcpCallback {
            void SendTcpCall(String data);
        }

        public interface SendUdpCallback {
            void SendUdpCall(String data);
        }

        public interface TcpUdpGetIpCallback {
            void TcpUdpGetIpCall(InetAddress inetAddress);
        }
    }
}
