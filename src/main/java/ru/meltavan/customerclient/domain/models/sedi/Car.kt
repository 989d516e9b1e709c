package ru.meltavan.customerclient.domain.models.sedi

public class Car(number: String = "", props: Props? = null, id: Int = -1, name: String = "") {

    var ID: Int
    var Name: String
    var Number: String
    var Props: Props? = null

    init {
        this.ID = id
        this.Name = name
        this.Number = number
        this.Props = props
    }


    /**
     * Joins Name and Number with a space, e.g. "Lada" and "A123" give "Lada A123"; an empty Name
     * leaves a leading space, " A123".
     */
    fun getCarInfo(): String {
        var name = ""
        if (Name.isNotEmpty()) name += "$Name"
        if (Number.isNotEmpty()) name += " $Number"
        return name
    }
}
