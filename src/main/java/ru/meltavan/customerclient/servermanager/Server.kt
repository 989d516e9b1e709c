package ru.meltavan.customerclient.servermanager

/**
 * The outcome of a ServerManager call: whether the server reported success.
 */
class Server(val isSuccess: Boolean)
