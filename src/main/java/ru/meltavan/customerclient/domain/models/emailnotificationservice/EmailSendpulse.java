package ru.meltavan.customerclient.domain.models.emailnotificationservice;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the SendPulse send request. email holds the already serialized EmailSendpulseContents.
 */
public class EmailSendpulse {

    @SerializedName("email")
    private String email;

    public EmailSendpulse(String email) {
        this.email = email;
    }
}
