/*
 * Pairs a channel's name with its logo URL, both set once in the constructor. It is Serializable,
 * so a list of them can sit inside a DTHChannel passed as an extra.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;

/**
 * One channel of a DTH package: its name and logo URL, as the channel list endpoint returns them.
 * Serializable because the channel groups travel to AdisDTHChannelsActivity as an intent extra.
 */
public class DTHChannelDetails implements Serializable {

    public String channelname;
    public String logo;

    public DTHChannelDetails(String channelname, String logo) {
        this.channelname = channelname;
        this.logo = logo;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getLogo() {
        return logo;
    }
}
