package ru.meltavan.customerclient.newdatasharing;

/**
 * A payment type as the server sends it, {"ID","Name"}.
 */
public class Type extends NameId
{
}
