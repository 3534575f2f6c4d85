/*
 * A stand-in for the smart transceiver device. The device itself is not rebuilt: this is a plain
 * KryoNet server that lets the app's code run. It keeps a device's state and answers the app's
 * commands from it (what the app sets, it reports back), answers discovery, and announces itself
 * to the app's server as a device does. It prints each command it receives, and pushes each line
 * of its input to the apps connected to it, as a device pushes messages at any time.
 */
package stubs.device;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.esotericsoftware.kryonet.ServerDiscoveryHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldelor.smarttransceiversetting.DataRequest;
import com.seldelor.smarttransceiversetting.DataResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn {

    // The delay before a second answer ("processing" first, the result after) and before an
    // announcement.
    private static final int ANSWER_DELAY = 300;

    // The app resends a command every 2 s, three times at most, until an answer holds the
    // command's name. The answers to these do not, so "~<name>" (which the app takes for nothing
    // else) acknowledges them first.
    private static final List<String> ACKNOWLEDGED = Arrays.asList("!songpos", "!mpPlay", "!mpRev", "!mpFwd",
            "!updZwMode", "!zwRecon", "!clrDdnsLog", "?scanWifi", "!connectWifi");

    private final String id;
    private final int port;
    private final int udpPort;
    private final int appTcpPort;
    private final int appUdpPort;

    private final JsonObject setting = new JsonObject();
    private final List<String> songs = new CopyOnWriteArrayList<>();
    private int songPos = 0;
    private final List<String> ddnsLog = new CopyOnWriteArrayList<>();
    private final JsonArray wifiList = new JsonArray();
    private final Map<String, String> wifiPasswords = new HashMap<>();
    private final JsonArray clientIds = new JsonArray();

    private Server server;

    public DeviceStandIn(String id, String name, String model, int port, int udpPort,
                         int appTcpPort, int appUdpPort, String devUsrName, String devPsw, String devSetPsw) {
        this.id = id;
        this.port = port;
        this.udpPort = udpPort;
        this.appTcpPort = appTcpPort;
        this.appUdpPort = appUdpPort;

        setting.addProperty("devMode", 0);
        setting.addProperty("devId", id);
        setting.addProperty("devName", name);
        setting.addProperty("devModel", model);
        setting.addProperty("devUsrName", devUsrName);
        setting.addProperty("devPsw", devPsw);
        setting.addProperty("devSetPsw", devSetPsw);
        setting.addProperty("devPort", String.valueOf(port));
        setting.addProperty("svrPort", "");
        setting.addProperty("svrAddr", "");
        setting.addProperty("svrEnbl", false);
        setting.addProperty("altSvrPort", "");
        setting.addProperty("altSvrAddr", "");
        setting.addProperty("altSvrEnbl", false);
        setting.addProperty("devIp", ownAddress());
        setting.addProperty("ssid", "HomeWifi");
        setting.addProperty("ssidPsw", "home1234");
        setting.addProperty("zwMode", true);
        setting.add("zwContact", JsonParser.parseString("[\"Team A\",\"Team B\"]"));
        setting.add("zlContact", JsonParser.parseString("[{\"title\":\"Gate\",\"name\":\"gate\",\"chUserId\":\"STC002\","
                + "\"actived\":true,\"channel\":false,\"onbackground\":false},{\"title\":\"Channel 1\",\"name\":\"ch1\","
                + "\"chUserId\":\"\",\"actived\":true,\"channel\":true,\"onbackground\":false}]"));
        setting.addProperty("zwContactSel", 0);
        setting.addProperty("zlContactSel", 0);
        setting.addProperty("crnsong", "");
        setting.addProperty("mpPlay", false);
        setting.addProperty("mpPause", false);
        for (String vol : new String[]{"rxVol", "mpVol", "exMstVol", "ex1Vol", "ex2Vol", "exMp1Vol", "exMp2Vol", "exMicVol", "vcVol"}) {
            setting.addProperty(vol, 5);
        }
        setting.addProperty("routerAddr", "127.0.0.1");
        setting.addProperty("mCh", "");
        setting.addProperty("mTmOut", 30);
        setting.addProperty("rxMaxVol", 11);
        setting.addProperty("rxMinVol", 3);
        setting.addProperty("mpMaxVol", 11);
        setting.addProperty("mpMinVol", 0);
        setting.addProperty("chLock", false);
        setting.addProperty("mMode", false);
        setting.addProperty("mCall", true);
        setting.addProperty("mMDlver", true);
        setting.addProperty("voice", true);
        setting.addProperty("usbAuto", true);
        setting.addProperty("usbAutoUpd", false);
        for (String account : new String[]{"zlNet", "zlUser", "zlPsw", "zwNet", "zwUser", "zwPsw"}) {
            setting.addProperty(account, "");
        }
        setting.addProperty("zlSwState", 0);
        setting.addProperty("zwState", 0);
        setting.addProperty("ddnsPrv", 0);
        setting.addProperty("ddnsHost", "");
        setting.addProperty("ddnsUsr", "");
        setting.addProperty("ddnsPsw", "");
        setting.addProperty("ddnsSts", 0);
        setting.addProperty("mtTime", "03:00");
        setting.addProperty("mtSts", false);
        setting.addProperty("devTemp", "45.0");
        setting.addProperty("devTime", "12:00:00");
        setting.addProperty("devUpTime", "0d 01:00");
        setting.addProperty("devPblIp", "");
        setting.addProperty("devLclIp", "");
        setting.addProperty("devMac", "02:00:00:00:00:01");
        setting.addProperty("svrSts", 0);
        setting.addProperty("altSvrUsed", false);
        setting.addProperty("clientCon", "");
        setting.addProperty("extSp", 0);
        setting.addProperty("usrSp", 0);
        setting.addProperty("mSts", false);
        setting.addProperty("dtsts", "OK");

        songs.add("Song One.mp3");
        songs.add("Song Two.mp3");
        songs.add("Song Three.mp3");
        ddnsLog.add("2018-03-05 10:00:00 DDNS update OK");
        ddnsLog.add("2018-03-05 11:00:00 DDNS no change");
        wifiList.add(JsonParser.parseString("{\"SSID\":\"HomeWifi\",\"BSSID\":\"02:00:00:00:01:01\","
                + "\"capabilities\":\"[WPA2-PSK-CCMP][ESS]\",\"level\":-45,\"frequency\":2437}"));
        wifiList.add(JsonParser.parseString("{\"SSID\":\"Office\",\"BSSID\":\"02:00:00:00:01:02\","
                + "\"capabilities\":\"[WPA2-PSK-CCMP][ESS]\",\"level\":-70,\"frequency\":5180}"));
        wifiPasswords.put("HomeWifi", "home1234");
        clientIds.add(JsonParser.parseString("{\"deviceId\":\"STC002\",\"deviceName\":\"Gate\",\"deviceModel\":\"STC-12\","
                + "\"extSpkSts\":0,\"zelloUser\":\"gate\"}"));
    }

    public void start() throws IOException {
        server = new Server();
        register(server.getKryo());
        server.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                if (object instanceof DataRequest) {
                    try {
                        handle(connection, ((DataRequest) object).msg);
                    } catch (RuntimeException e) {
                        System.out.println(id + " error: " + e);
                    }
                }
            }
        });
        // Answers like ServerDiscoveryHandler.DEFAULT, then announces itself to the app. A proxy,
        // because the handler's parameter type UdpConnection is not public.
        server.setDiscoveryHandler((ServerDiscoveryHandler) Proxy.newProxyInstance(
                ServerDiscoveryHandler.class.getClassLoader(), new Class<?>[]{ServerDiscoveryHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onDiscoverHost")) announceLater(((InetSocketAddress) args[1]).getAddress());
                    try {
                        return method.invoke(ServerDiscoveryHandler.DEFAULT, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        server.bind(port, udpPort);
        server.start();
    }

    private static void register(Kryo kryo) {
        kryo.register(DataRequest.class);
        kryo.register(DataResponse.class);
    }

    private synchronized void handle(Connection c, String msg) {
        // The app may put "%D<deviceId>" before the command.
        int q = msg.indexOf('?');
        int e = msg.indexOf('!');
        int s = (q < 0) ? e : ((e < 0) ? q : Math.min(q, e));
        if (s < 0) return;
        String cmd = msg.substring(s);
        System.out.println(id + " <- " + cmd);

        int eq = cmd.indexOf('=');
        String name = (eq < 0) ? cmd : cmd.substring(0, eq);
        String value = (eq < 0) ? "" : cmd.substring(eq + 1);
        if (ACKNOWLEDGED.contains(name)) send(c, "~" + name.substring(1));
        switch (name) {
            case "?reqdcrcfg":
                send(c, "%Mall%D" + id + "!cfg=" + setting);
                break;
            case "?reqcfg":
                send(c, "!cfg=" + setting);
                break;
            case "!cfg":
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(value).getAsJsonObject().entrySet()) {
                    setting.add(entry.getKey(), entry.getValue());
                }
                // The app sends its Zello contacts as a string holding their JSON array.
                JsonElement zlContact = setting.get("zlContact");
                if (zlContact.isJsonPrimitive()) setting.add("zlContact", JsonParser.parseString(zlContact.getAsString()));
                send(c, "!cfg=" + setting);
                break;
            case "?requdpconfig":
                announceLater(c.getRemoteAddressTCP().getAddress());
                break;
            case "?reqClientIdData":
                send(c, "!clientIdData=" + clientIds);
                break;
            case "?reqsonglist":
                JsonObject list = new JsonObject();
                list.add("list", new Gson().toJsonTree(songs));
                list.addProperty("pos", songPos);
                send(c, "!songlist=" + list);
                break;
            case "!songpos":
                songPos = Integer.parseInt(value);
                play(c);
                break;
            case "!mpPlay":
                if (setting.get("mpPlay").getAsBoolean()) {
                    setting.addProperty("mpPlay", false);
                    setting.addProperty("mpPause", true);
                    send(c, "!mpPause");
                } else play(c);
                break;
            case "!mpStop":
                setting.addProperty("mpPlay", false);
                setting.addProperty("mpPause", false);
                send(c, "!mpStop");
                break;
            case "!mpRev":
            case "!mpFwd":
                if (!songs.isEmpty()) songPos = (songPos + (name.equals("!mpFwd") ? 1 : songs.size() - 1)) % songs.size();
                play(c);
                break;
            case "!setRxVol":
            case "!setMpVol":
            case "!setVcVol":
            case "!setExMstVol":
            case "!setEx1Vol":
            case "!setEx2Vol":
            case "!setExMp1Vol":
            case "!setExMp2Vol":
            case "!setExMicVol":
                // "!setRxVol" keeps "rxVol", "!setExMp1Vol" keeps "exMp1Vol".
                setting.addProperty(name.substring(4, 5).toLowerCase() + name.substring(5), Integer.parseInt(value));
                send(c, cmd);
                break;
            case "!chLock":
            case "!mMode":
            case "!mCall":
            case "!mMDlver":
            case "!voice":
            case "!usbAuto":
            case "!usbAutoUpd":
            case "!mSts":
                setting.addProperty(name.substring(1), value.equals("1"));
                send(c, cmd);
                break;
            case "!extSp":
                send(c, "^extSp=2");
                setting.addProperty("extSp", Integer.parseInt(value));
                sendLater(c, "^extSp=" + value);
                break;
            case "?reqSpSts":
                send(c, "^extSp=" + setting.get("extSp").getAsInt());
                break;
            case "!usrSp":
                // Waiting for the remote user's device, then processing, then the result.
                send(c, "^usrSpPrc=1");
                setUsrSp(Integer.parseInt(value));
                sendLater(c, "^usrSpPrc=2", "^usrSp=" + value);
                break;
            case "?reqUsrSpSts":
                send(c, "^usrSp=" + setting.get("usrSp").getAsInt());
                break;
            case "!updZwMode":
                boolean zwMode = !setting.get("zwMode").getAsBoolean();
                setting.addProperty("zwMode", zwMode);
                setting.addProperty("zlSwState", zwMode ? 0 : 1);
                send(c, "!zlSwState=" + (zwMode ? 0 : 1));
                // The app reads the mode itself (which enables the channels' switches) from it.
                send(c, "!cfg=" + setting);
                break;
            case "!zwsel":
                setting.addProperty("zwContactSel", Integer.parseInt(value));
                send(c, cmd);
                break;
            case "!zlsel":
                setting.addProperty("zlContactSel", Integer.parseInt(value));
                send(c, cmd);
                break;
            case "!setChSw":
            case "!setBgSw":
                String[] pars = value.split(":");
                setting.getAsJsonArray("zlContact").get(Integer.parseInt(pars[0])).getAsJsonObject()
                        .addProperty(name.equals("!setChSw") ? "actived" : "onbackground", Boolean.parseBoolean(pars[1]));
                send(c, cmd);
                break;
            case "!zwRecon":
                setting.addProperty("zwState", 1);
                send(c, "!zwState=1");
                setting.addProperty("zwState", 0);
                sendLater(c, "!zwState=0");
                break;
            case "!clrDdnsLog":
                ddnsLog.clear();
                // Then answers the emptied log.
            case "?reqddnsLog":
                // The encoded text holds '%', and the app drops a message holding '%' unless it
                // is addressed "%M...".
                send(c, "%Mall!ddnsLog=" + URLEncoder.encode(new Gson().toJson(ddnsLog), StandardCharsets.UTF_8));
                break;
            case "?scanWifi":
                send(c, "!wifiList=" + wifiList);
                break;
            case "?ssidPsw":
                send(c, "!ssidPsw=" + wifiPasswords.getOrDefault(value, ""));
                break;
            case "!connectWifi":
                int colon = value.indexOf(':');
                String ssid = (colon < 0) ? value : value.substring(0, colon);
                String psw = (colon < 0) ? "" : value.substring(colon + 1);
                wifiPasswords.put(ssid, psw);
                setting.addProperty("ssid", ssid);
                setting.addProperty("ssidPsw", psw);
                send(c, "!wifi=" + ssid + ":" + psw);
                break;
            case "?reqAbout":
                send(c, "!about={\"name\":\"stubs.device\",\"label\":\"SMART TRANSCEIVER STAND-IN\",\"ver\":\"1.0\","
                        + "\"buildOn\":1520208000000,\"lastUpd\":1520208000000,\"installerVer\":\"1.0\"}");
                break;
            case "!vcTest":
            case "!regDev":
            case "!unregDev":
            case "!installUpd":
            case "!chkUpd":
            case "!inetInstall":
            case "!installZw":
            case "!restart":
            case "!shutdown":
            case "!exit":
            case "!cancelAback":
                // The text names the command, so the app takes it as the command's answer.
                send(c, "!showMsg=" + cmd.substring(1) + " done");
                break;
        }
    }

    private void play(Connection c) {
        if (songs.isEmpty()) {
            send(c, "!mpStop");
            return;
        }
        setting.addProperty("crnsong", songs.get(songPos));
        setting.addProperty("mpPlay", true);
        setting.addProperty("mpPause", false);
        send(c, "!songplayed=" + songs.get(songPos));
        send(c, "!mpPlay");
    }

    // The remote user's speaker: the client of the selected Zello contact.
    private void setUsrSp(int sts) {
        setting.addProperty("usrSp", sts);
        JsonArray zlContact = setting.getAsJsonArray("zlContact");
        int sel = setting.get("zlContactSel").getAsInt();
        if (sel < 0 || sel >= zlContact.size()) return;
        String userId = zlContact.get(sel).getAsJsonObject().get("chUserId").getAsString();
        for (int i = 0; i < clientIds.size(); i++) {
            JsonObject client = clientIds.get(i).getAsJsonObject();
            if (client.get("deviceId").getAsString().equals(userId)) client.addProperty("extSpkSts", sts);
        }
    }

    private void send(Connection c, String msg) {
        DataResponse response = new DataResponse();
        response.msg = msg;
        response.msgFrom = id;
        response.zlCh = "";
        response.zlUsr = "";
        c.sendTCP(response);
    }

    // Sends each message ANSWER_DELAY ms after the one before.
    private void sendLater(final Connection c, final String... msgs) {
        new Thread(() -> {
            for (String msg : msgs) {
                sleep(ANSWER_DELAY);
                send(c, msg);
            }
        }).start();
    }

    /**
     * Connects to the app's server at address and sends "%Mall%D<id>!cfg=<json>", as a device
     * does after discovery or "?requdpconfig".
     */
    private void announceLater(final InetAddress address) {
        new Thread(() -> {
            sleep(ANSWER_DELAY);
            Client client = new Client();
            register(client.getKryo());
            client.start();
            try {
                client.connect(5000, address, appTcpPort, appUdpPort);
                DataRequest request = new DataRequest();
                synchronized (this) {
                    request.msg = "%Mall%D" + id + "!cfg=" + setting;
                }
                request.msgFrom = id;
                request.zlCh = "";
                request.zlUsr = "";
                client.sendTCP(request);
            } catch (IOException e) {
                System.out.println(id + " announcement to " + address.getHostAddress() + " failed: " + e);
            } finally {
                client.stop();
            }
        }).start();
    }

    // The device reports its own address in "devIp": its first IPv4 address other than loopback.
    private static String ownAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
                }
            }
        } catch (SocketException e) {
            System.out.println("no address: " + e);
        }
        return "";
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Flags: --id --name --model --port --udp-port --app-tcp-port --app-udp-port --user
     * --password --setting-password. Runs until killed; each line of its input is pushed to the
     * apps connected to it.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> flags = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            flags.put(args[i], args[i + 1]);
        }
        DeviceStandIn device = new DeviceStandIn(
                flags.getOrDefault("--id", "STC001"),
                flags.getOrDefault("--name", "Stand-in"),
                flags.getOrDefault("--model", "STC-12"),
                Integer.parseInt(flags.getOrDefault("--port", "54555")),
                Integer.parseInt(flags.getOrDefault("--udp-port", "54777")),
                Integer.parseInt(flags.getOrDefault("--app-tcp-port", "54555")),
                Integer.parseInt(flags.getOrDefault("--app-udp-port", "54777")),
                flags.getOrDefault("--user", ""),
                flags.getOrDefault("--password", ""),
                flags.getOrDefault("--setting-password", ""));
        device.start();
        System.out.println(device.id + " listening on TCP " + device.port + ", UDP " + device.udpPort);
        // Each line read is a message the device pushes to every app connected to it.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            for (Connection c : device.server.getConnections()) device.send(c, line);
        }
        Thread.sleep(Long.MAX_VALUE);
    }
}
