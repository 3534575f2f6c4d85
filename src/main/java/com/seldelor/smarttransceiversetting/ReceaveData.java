/*
 * Holds one received message: the sender's address, who it came from, the channel and user names,
 * and its data text, all set once in the constructor.
 */
package com.seldelor.smarttransceiversetting;

import java.net.InetAddress;

public class ReceaveData {
    private InetAddress address;
    private String zlUsr, msgFrom, data, zlCh;

    ReceaveData(InetAddress address, String msgFrom, String zlCh, String zlUser, String data){
        this.address = address;
        this.msgFrom = msgFrom;
        this.zlCh = zlCh;
        this.zlUsr = zlUser;
        this.data = data;
    }

    public InetAddress getAddress(){
        return address;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getZlCh() {
        return zlCh;
    }

    public String getZlUsr() {
        return zlUsr;
    }

    public String getData(){
        return data;
    }
}
