package ru.meltavan.customerclient.domain.models.sedi.customer

class Balance(var Currency: String = "\u20b1", var Credit: Double, var Value: Double, var Locked: Double) {
    /**
     * Value 100, Credit 50 and Locked 30 give 120.
     */
    val balance: Double
        get() = this.Value + this.Credit - this.Locked

}
