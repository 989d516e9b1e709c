/*
 * Holds a SignalR connection reply: connection id and token, timeouts, protocol version, transport
 * hints and url. Every field is nullable and starts null, so keys missing from the JSON stay null.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignalRResponse {


        @SerializedName("ConnectionId")
        @Expose
        var connectionId: String? = null

        @SerializedName("ConnectionTimeout")
        @Expose
        var connectionTimeout: Double? = null

        /**
         * The property name is capitalised, unlike its neighbours; Kotlin callers must use
         * ConnectionToken.
         */
        @SerializedName("ConnectionToken")
        @Expose
        var ConnectionToken: String? = null

        @SerializedName("DisconnectTimeout")
        @Expose
        var disconnectTimeout: Double? = null

        @SerializedName("KeepAliveTimeout")
        @Expose
        var keepAliveTimeout: Double? = null

        @SerializedName("LongPollDelay")
        @Expose
        var longPollDelay: Double? = null

        @SerializedName("ProtocolVersion")
        @Expose
        var protocolVersion: String? = null

        @SerializedName("TransportConnectTimeout")
        @Expose
        var transportConnectTimeout: Double? = null

        /**
         * Null when the reply omits the key, which is distinct from an explicit false.
         */
        @SerializedName("TryWebSockets")
        @Expose
        var tryWebSockets: Boolean? = null

        @SerializedName("Url")
        @Expose
        var url: String? = null


}
