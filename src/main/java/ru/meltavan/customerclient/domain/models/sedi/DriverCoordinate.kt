/*
 * Holds one driver's position, status and id; the Geo type is spelled out because this package
 * declares its own Geo.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ru.meltavan.customerclient.newdatasharing.Status

class  DriverCoordinate (
    @Expose
    @SerializedName("Geo")
    var geo: ru.meltavan.customerclient.newdatasharing.Geo,
    @Expose
    @SerializedName("Status")
    var status: Status,
    @Expose
    @SerializedName("ID")
    var id: Int
)
