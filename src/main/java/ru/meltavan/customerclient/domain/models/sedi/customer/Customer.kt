/*
 * Holds a customer's phone, ID and name, with Gson reading the name from the "Name" key.
 */
package ru.meltavan.customerclient.domain.models.sedi.customer

import com.google.gson.annotations.SerializedName

class Customer {
    var Phone: String = ""
    var ID: Int = 0
    @SerializedName("Name")
    var name: String = ""

    constructor(Phone: String, ID: Int, Name: String) {
        this.Phone = Phone
        this.ID = ID
        this.name = Name
    }

    /**
     * Copies each field from another Customer into a new instance.
     */
    constructor(customer: Customer) {
        this.Phone = customer.Phone
        this.ID = customer.ID
        this.name = customer.name
    }

    constructor()
}
