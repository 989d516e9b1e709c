/*
 * Callback that receives an event name together with its data string.
 */
package ru.meltavan.customerclient.presentation.utils;

public interface JivoDelegate {
    void onEvent(String event, String data);
}
