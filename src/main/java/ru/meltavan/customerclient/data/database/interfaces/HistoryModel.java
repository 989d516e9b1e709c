/*
 * Base type for records that give an integer ID and a DateTime.
 */
package ru.meltavan.customerclient.data.database.interfaces;

import ru.meltavan.customerclient.systemextensions.DateTime;

public abstract class HistoryModel {
    public abstract int getID();

    public abstract DateTime getDateTime();

}
