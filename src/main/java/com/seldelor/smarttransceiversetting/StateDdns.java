/*
 * Mutable record of an item string, an integer status and an enabled flag; the item is fixed once
 * constructed, while status and enabled can change. The no-argument constructor leaves item null,
 * status 0 and enabled false.
 */
package com.seldelor.smarttransceiversetting;

public class StateDdns {
    private String item;
    private int status;
    private boolean enabled;
    StateDdns(){

    }
    StateDdns(String item,int status, boolean enabled){
        this.item = item;
        this.status = status;
        this.enabled = enabled;
    }



    public String getItem() {
        return item;
    }

    public int getStatus() {
        return status;
    }

    public boolean getEnabled() {
        return  enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
