/*
 * Wraps an OkHttp web socket and forwards its events to one listener. connect opens a socket that
 * sends the user key as an auth cookie, with this object receiving the events. subscribe sets the
 * single listener and replaces any earlier one. Messages are posted to the Android main thread
 * first, while open, close and failure reach the listener on the thread OkHttp reports them on.
 */
package ru.meltavan.customerclient.data.network

import android.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class WebSocketConnectionManager(private val mOkHttpClient: OkHttpClient) : WebSocketListener() {
    interface WebSocketConnectionListener {
        fun onOpen()
        fun onMessage(message: String)
        fun onError(t: Throwable)
        fun onClosed()
    }


    private var webSocket: WebSocket? = null
    private var mListener: WebSocketConnectionListener? = null

    fun getWebSocket(): WebSocket? {
        return webSocket
    }

    fun subscribe(listener: WebSocketConnectionListener) {
        mListener = listener
    }

    fun connect(url: String, userkey: String): WebSocket? {
        val request = Request.Builder()
                .url(url)
                .header("Cookie", "auth=$userkey")
                .build()

        // Overwrites the stored socket, so close and getWebSocket act on the latest one only.
        webSocket = mOkHttpClient.newWebSocket(request, this)
        return webSocket
    }

    fun close() {
        // 1000 is the normal closure code; without a prior connect this does nothing.
        webSocket?.close(1000, null)
    }

    override  fun onMessage(webSocket: WebSocket?, text: String?) {
        if (webSocket != null && text != null) {
            super.onMessage(webSocket, text)
        }
        Observable.just(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Checked on the main thread, so a message that arrives while no listener is
                    // set is dropped.
                    if (mListener != null) {
                        mListener?.onMessage(it!!)
                    }
                }, {

                    Log.d("websocketerror", it.message ?: it.toString())
                })
    }

    override  fun onOpen(webSocket: WebSocket?, response: Response?) {
        mListener?.onOpen()
        if (webSocket != null && response != null) {
            super.onOpen(webSocket, response)
        }
    }

    override  fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
        mListener?.onClosed()
        // The listener is told even when reason is null; only the base call needs it.
        if (webSocket != null && reason != null) {
            super.onClosed(webSocket, code, reason)
        }
    }

    override  fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
        if (t != null) {
            mListener?.onError(t)
        }
        if (webSocket != null && t != null) {
            super.onFailure(webSocket, t, response)
        }
    }
}
