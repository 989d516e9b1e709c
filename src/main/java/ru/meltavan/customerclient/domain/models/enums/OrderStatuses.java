package ru.meltavan.customerclient.domain.models.enums;

/**
 * Order statuses. Each name is also the status id the server uses.
 */
public enum OrderStatuses {
    neworder,
    search,
    auction,
    searchinothergroups,
    searchonexchange,
    searchonrbtaxiexchange,
    waitconfirminwayfromdriver,
    waittaxi,
    inway,
    driverwaitcustomer,
    customernotifiedaboutdriverwait,
    execute,
    doneOk,
    donenoclient,
    donenodriver,
    cancelled,
    trycancel;

    /**
     * The status whose name matches the server's status id, ignoring case; neworder for an id
     * that matches none.
     */
    public static OrderStatuses GetShortStatus(String statusId) {
        for (OrderStatuses status : values()) {
            if (status.name().equalsIgnoreCase(statusId))
                return status;
        }
        return neworder;
    }
}
