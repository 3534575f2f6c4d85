/*
 * Mutable holder for a title, a name and a user id plus three flags (actived, channel,
 * onbackground), starting as empty strings and false.
 */
package com.seldelor.smarttransceiversetting;

public class StateVO {

    private String title = "";
    private String name = "";
    private String chUserId = "";
    private boolean actived = false;
    private boolean channel = false;
    private boolean onbackground = false;


    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
    public String getUserId() {
        return chUserId;
    }

    /**
     * Returns the same field as isChannel.
     */
    public boolean getChannel() {
        return channel;
    }

    /**
     * Returns the same field as isOnBackground.
     */
    public boolean getOnBGround() {
        return onbackground;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Writes chUserId, which getUserId returns.
     */
    public void setUserId(String userid) {
        this.chUserId = userid;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }
    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public boolean isOnBackground() {
        return onbackground;
    }

    public void setOnBackground(boolean onbackground){
        this.onbackground = onbackground;
    }
}
