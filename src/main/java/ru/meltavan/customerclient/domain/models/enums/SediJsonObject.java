package ru.meltavan.customerclient.domain.models.enums;

/**
 * Keys of the top-level JSON objects the server wraps its lists in.
 */
public final class SediJsonObject {

    public static final String Orders = "Orders";
    public static final String Cards = "Cards";
    public static final String Bills = "Bills";
    public static final String Balance = "Balance";
}
