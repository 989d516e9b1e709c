/*
 * Gson serializes this body, and the constructor is the only place the client fields are set.
 */
package ru.meltavan.customerclient.domain.models.emailnotificationservice;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the SendPulse token request, sent with the client_credentials grant.
 */
public class AccessTokenRequest {

    /**
     * Set by its initializer, so no constructor argument changes it.
     */
    @SerializedName("grant_type")
    private String grantType = "client_credentials";

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("client_secret")
    private String clientSecret;

    public AccessTokenRequest(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
