package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/** Public transport information; its text is the transport map's image URL that the gallery shows. */
public class Transport {

    @SerializedName("public_transport_text")
    private String publicTransportText;

    public String getPublicTransportText() {
        return publicTransportText;
    }
}
