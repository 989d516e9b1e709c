package ru.meltavan.customerclient.newdatasharing;

/**
 * A status as the server sends it, {"ID","Name"}.
 */
public class Status extends NameId
{
}
