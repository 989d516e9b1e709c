package ru.meltavan.customerclient.domain.models.sedi.customer

class Customer {
    var Phone: String = ""
    var ID: Int = 0
    var Name: String = ""

    constructor(Phone: String, ID: Int, Name: String) {
        this.Phone = Phone
        this.ID = ID
        this.Name = Name
    }

    /**
     * Copies each field, so later reassignments on either object don't affect the other.
     */
    constructor(customer: Customer) {
        this.Phone = customer.Phone
        this.ID = customer.ID
        this.Name = customer.Name
    }

    constructor()
}
