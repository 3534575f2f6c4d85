/*
 * Pairs a data string to send with the id of the connection it is meant for.
 */
package com.seldelor.smarttransceiversetting;

public class SendData {
    private String data;
    private int conId;

    SendData(int conId, String data){
        this.conId = conId;
        this.data = data;
    }

    public int getConId(){
        return conId;
    }

    public String getData(){
        return data;
    }
}
