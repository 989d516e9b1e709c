/*
 * Holds a car's id, name, number and properties; init copies the constructor arguments into the
 * mutable properties.
 */
package ru.meltavan.customerclient.domain.models.sedi

import com.google.gson.annotations.SerializedName

public class Car(number: String = "", props: Props? = null, id: Int = -1, name: String = "") {

    var ID: Int
    @SerializedName("Name")
    var name: String
    @SerializedName("Number")
    var number: String
    @SerializedName("Props")
    var props: Props? = null

    init {
        this.ID = id
        this.name = name
        this.number = number
        this.props = props
    }


    /**
     * Joins name and number with a space; e.g. an empty name and number "A1" give " A1" with a
     * leading space.
     */
    val carInfo: String
        get() {
            var name = ""
            if (this.name.isNotEmpty()) name += "${this.name}"
            if (number.isNotEmpty()) name += " $number"
            return name
        }
}
