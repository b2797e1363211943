/*
 * Gson model that wraps the object under the JSON key "transport"; the getter returns null when
 * that key is absent.
 */
package com.torvatec.museum.datalayer.model;

import com.google.gson.annotations.SerializedName;

/** Museum information from the content. */
public class MuseumInfo {

    @SerializedName("transport")
    private Transport transport;

    public Transport getTransport() {
        return transport;
    }
}
