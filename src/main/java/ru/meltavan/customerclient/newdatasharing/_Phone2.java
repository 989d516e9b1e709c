package ru.meltavan.customerclient.newdatasharing;

/**
 * Phone number whose type is a NameId; nothing in the class assigns either field.
 */
public class _Phone2 {

    private NameId Type;
    private String Number;

    public NameId getType() {
        return Type;
    }

    public String getNumber() {
        return Number;
    }
}
