package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Public transport information; the gallery shows it as the transport map image, so its value is
 * an image URL.
 */
public class Transport {

    @SerializedName("public_transport_text")
    private String publicTransportText;

    public String getPublicTransportText() {
        return publicTransportText;
    }
}
