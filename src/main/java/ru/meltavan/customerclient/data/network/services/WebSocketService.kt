/*
 * Runs as an Android service that keeps a SignalR WebSocket open for order updates. It turns
 * status and driver-position messages into notifications and ActiveOrdersManager updates, and
 * emails a receipt when an order finishes. onCreate builds the socket manager, registers this
 * service as its listener, then startServiceJob gets a connection token over REST, opens the
 * socket with it and calls the start endpoint 2 seconds later. Each frame passes through
 * getRawSocketData into onMessage, which routes payloads to onStatus or the driver-position
 * branch. A watchdog started by startCheck reconnects when messages stop, and stopWebsocketService
 * ends the service only once no active orders remain.
 */
package ru.meltavan.customerclient.data.network.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.crashlytics.android.Crashlytics

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.activities.splashscreen.SplashScreen
import ru.meltavan.customerclient.data.network.WebSocketConnectionManager
import ru.meltavan.customerclient.data.network.apiproviders.SeDiWebSocketApiProvider
import ru.meltavan.customerclient.domain.managers.ActiveOrdersManager
import ru.meltavan.customerclient.domain.models.emailnotificationservice.AccessTokenRequest
import ru.meltavan.customerclient.domain.models.emailnotificationservice.EmailBuilder
import ru.meltavan.customerclient.domain.models.emailnotificationservice.EmailNotificationClient
import ru.meltavan.customerclient.domain.models.emailnotificationservice.EmailSendpulse
import ru.meltavan.customerclient.domain.models.emailnotificationservice.EmailSendpulseContents
import ru.meltavan.customerclient.domain.models.enums.OrderStatuses
import ru.meltavan.customerclient.domain.models.sedi.GeoPoint
import ru.meltavan.customerclient.domain.models.sedi.SignalRResponse
import ru.meltavan.customerclient.domain.models.sedi.order.Order
import ru.meltavan.customerclient.newdatasharing.NameId
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.utils.OrderDescriptionsUtils
import ru.meltavan.customerclient.servermanager.ServerManager
import ru.meltavan.customerclient.systemextensions.systemmanager.Device
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs
import ru.meltavan.customerclient.data.network.apiproviders.local

/**
 * Implements the connection listener so the manager delivers onOpen, onMessage, onError and
 * onClosed to this service.
 */
class WebSocketService : Service(), WebSocketConnectionManager.WebSocketConnectionListener {
    private lateinit var sediWebsocketApi: SeDiWebSocketApiProvider.SeDiWebsocketApi
    private var mWebSocketConnectionCheckSubcribtion: Disposable? = null
    /**
     * Set on every incoming frame and compared with the clock by the watchdog; starting at 0 means
     * the first watchdog tick, 2 seconds in, reconnects unless a frame has already arrived.
     */
    private var latestMessageTime: Long = 0
    private var mWebSocketListenSubcribtion: Disposable? = null
    lateinit var webSocketConnectionManager: WebSocketConnectionManager
    private val mGson = Gson()
    /**
     * Keys of the map built by mapData and read back when filling and addressing the receipt
     * email.
     */
    private val ORDER_ID = "orderId"
    private val CUSTOMER_NAME = "customeName"
    private val ORDER_PRICE = "orderPrice"
    private val ORDER_DISTANCE = "orderDistance"
    private val ORDER_DATE = "orderDate"
    private val DRIVER_ID = "driverId"
    private val DRIVER_CAR = "driverCar"
    private val DRIVER_NAME = "driverName"
    private val ROUTE = "route"
    /**
     * Connection token from the authorize response; assigned inside the first flatMap and read by
     * the later start call, so that step must run first.
     */
    var authToken = ""
    private val TOKEN = "token"
    private lateinit var mOrderDescriptions: OrderDescriptionsUtils

    companion object {
        /**
         * Used both as the foreground channel id and as the intent extra key carrying the random
         * id of a finished-order notification.
         */
        val NOTIFICATION_ID = "notificationId"
        /**
         * Intent extra key under which SplashScreen receives the finished order's id.
         */
        val SUCCESSFULLY_FININISHED_ORDER = "finishedOrder"
    }

    /**
     * Bound clients get a LocalBinder whose serviceInstance returns this service.
     */
    override fun onBind(intent: Intent): IBinder {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        // Posted before any network setup so that on API 26+ the service is in the foreground from
        // the start.
        startForegroundNotification()

        val sediWebsocketApiProvider: SeDiWebSocketApiProvider = SeDiWebSocketApiProvider()
        mOrderDescriptions = OrderDescriptionsUtils(this)
        sediWebsocketApi = sediWebsocketApiProvider.seDiWebsocketApi
        // Connect, write and read timeouts are each 30 seconds.
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS).build()
        webSocketConnectionManager = WebSocketConnectionManager(client)
        webSocketConnectionManager.subscribe(this)

        // startServiceJob opens the connection first; startCheck then watches it for silence.
        startServiceJob()
        startCheck()
    }

    override fun onDestroy() {
        // Stops the watchdog and any pending connect chain before closing the socket, so neither
        // can start a new connection after destroy.
        mWebSocketConnectionCheckSubcribtion?.dispose()
        mWebSocketListenSubcribtion?.dispose()
        webSocketConnectionManager.close()
        super.onDestroy()
    }

    /**
     * Synchronized because onCreate, the watchdog thread and onError can all call it; any previous
     * socket and subscription are torn down before a new chain is built.
     */
    @Synchronized
    private fun startServiceJob() {
        if (mWebSocketListenSubcribtion != null) {
            webSocketConnectionManager.close()
            mWebSocketListenSubcribtion!!.dispose()
        }

        // Without network it returns with no new subscription; latestMessageTime stays stale, so
        // the next watchdog tick tries again.
        if (!Device.hasNet(this))
            return

        // With no saved auth key nothing connects, and only the watchdog keeps calling back here.
        val usertoken = Prefs.getString("USER_AUTH_KEY")
        if (usertoken.isNotEmpty())
            // Chain: authorize, drop empty connection tokens, open the socket, wait 2 seconds,
            // then call start; errors go to Crashlytics and are not retried here, so recovery is
            // left to the watchdog or onError.
            mWebSocketListenSubcribtion = connect(usertoken)
                .filter { socketResponse ->
                    socketResponse.ConnectionToken!!.isNotEmpty()
                }
                .map { websocketResponse ->
                    websocketResponse.ConnectionToken
                }
                .flatMap { connectionToken ->
                    authToken = connectionToken!!
                    // The connection token is URL-encoded because it is placed in a query string;
                    // connectionData is written already encoded.
                    val socketUrl =
                        "wss://realtime.example:9020/signalr/connect?transport=webSockets&clientProtocol=1.5&connectionToken=${URLEncoder.encode(
                            connectionToken,
                            "UTF-8"
                        )}&connectionData=%5B%7B%22name%22%3A%22customershub%22%7D%5D"
                    // fromCallable defers the socket connect until subscription, so it runs on the
                    // io thread set up in connect.
                    Observable.fromCallable { webSocketConnectionManager.connect(local(socketUrl), usertoken)}
                }
                .delay(2000, TimeUnit.MILLISECONDS)
                .flatMap {
                    // The start request repeats the auth key, transport, protocol version,
                    // connection token and hub name used for the socket.
                    sediWebsocketApi.start(
                        "auth=$usertoken",
                        "webSockets",
                        "1.5",
                        authToken,
                        "[{\"Name\":\"customershub\"}]"
                    )
                }
                .subscribe({ responce ->
                        Log.d("websocketresponce", "connection_log success")
                }, {
                            Crashlytics.logException(it)
                            it.printStackTrace()
                })
    }

    /**
     * Both subscribeOn and observeOn are io, so the authorize request and every later step in
     * startServiceJob's chain run off the main thread.
     */
    private fun connect(usertoken: String): Observable<SignalRResponse> {
        return sediWebsocketApi.authorize("auth=$usertoken")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Below API 26 nothing is posted and the service is not put in the foreground.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(
                NOTIFICATION_ID,
                "${getString(R.string.websocket_service_text)} ${getString(R.string.app_name)}",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(mChannel)
            val notifi = NotificationCompat.Builder(this, NOTIFICATION_ID)
            notifi.setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_prize_notification)
                .setContentTitle("${getString(R.string.websocket_service_text)} ${getString(R.string.app_name)}")
            // Fixed id 100 never clashes with order notifications, whose ids come from a random
            // value between 0 and 99.
            startForeground(100, notifi.build())
        }
    }

    /**
     * Requires both values to be non-empty; builds a status notification, updates the stored
     * order, and on doneOk also adds a rate action, removes the order and sends the receipt email.
     */
    private fun onStatus(status: String, orderId: String) {
        if (status.isNotEmpty() && orderId.isNotEmpty()) {
            // orderId must parse as an integer; the number serves as the PendingIntent request
            // code and as the extra value.
            val notificationId: Int = orderId.toInt()
            val orderStatus: OrderStatuses = OrderStatuses.GetShortStatus(status)
            // Random id from 0 to 99 (for example 0.537 gives 53), so successive updates usually
            // post separate notifications instead of replacing one another.
            val random = (100 * Math.random()).toInt()
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mBuilder = NotificationCompat.Builder(this, "sedi")
            mBuilder.setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_prize_notification)
                .setContentTitle(getString(R.string.status_title))
                .setContentText(
                    mOrderDescriptions.getStatusDescription(
                        OrderStatuses.GetShortStatus(
                            status
                        )
                    )
                )
                .setAutoCancel(true)
                .setVibrate(longArrayOf(1000, 1000, 1000))
            // doneOk turns the notification into a rate prompt; tapping it or its action opens
            // SplashScreen with the order id and the notification id.
            if (orderStatus == OrderStatuses.doneOk) {
                val rateOrderIntent =
                    Intent(applicationContext, SplashScreen::class.java)
                rateOrderIntent.putExtra(SUCCESSFULLY_FININISHED_ORDER, notificationId)
                rateOrderIntent.putExtra(NOTIFICATION_ID, random)
                // The order id as request code gives each order its own PendingIntent;
                // FLAG_CANCEL_CURRENT replaces an older one with the same code.
                val pIntentLogin =
                    PendingIntent.getActivity(
                        baseContext,
                        notificationId,
                        rateOrderIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                    )

                // The string holds a format placeholder filled with the order id, for example
                // 1234.
                var text = getString(R.string.order_update_rate_text)

                text = String.format(
                    text,
                    notificationId
                )

                mBuilder.setContentTitle(
                    getString(R.string.order_update_rate_title)
                )
                    .setContentText(text)
                    .addAction(
                        R.drawable.dialog_success,
                        getString(R.string.order_update_rate_button),
                        pIntentLogin
                    )
                    .setSmallIcon(R.drawable.ic_stat_notification_success)
                    .setContentIntent(
                        pIntentLogin
                    )
            }
            val order = ActiveOrdersManager.getOrder(orderId.toInt())
            val orderStatusDescription = mOrderDescriptions.getStatusDescription(orderStatus)
            if (order != null)
                // For these three statuses the manager refreshes the order by id; for any other
                // status the description and raw status are written into the order and it is
                // stored again.
                if (orderStatus == OrderStatuses.waitconfirminwayfromdriver || orderStatus == OrderStatuses.waittaxi || orderStatus == OrderStatuses.inway)
                    ActiveOrdersManager.updateActiveOrder(orderId.toInt())
                else {
                    order.status = NameId(orderStatusDescription, status)
                    ActiveOrdersManager.updateActiveOrder(order)
                }
            // The order is removed before the email is sent; the email path ends in
            // stopWebsocketService, which stops only when no active orders remain.
            if (orderStatus == OrderStatuses.doneOk) {
                ActiveOrdersManager.removeActiveOrder(orderId.toInt())
                sendEmailNotification(notificationId)
            }
            // A custom sound is set only when the VIBRATION_NOTIFY preference is false.
            if (!Prefs.getBool("VIBRATION_NOTIFY")) {
                mBuilder.setSound(Uri.parse("android.resource://$packageName/${R.raw.sedinotification}"))
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //--create a channel
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // The "sedi" channel is created before notify on API 26+; creating an existing
                // channel again does not reset its user settings.
                val mChannel = NotificationChannel("sedi", "orderFinished", importance)
                notificationManager.createNotificationChannel(mChannel)
            }
            notificationManager.notify(random, mBuilder.build())
            // A cancelled order may end the service if it was the last active one.
            if (orderStatus == OrderStatuses.cancelled) stopWebsocketService()
        }
    }

    /**
     * Every exit path ends in stopWebsocketService, whether the feature is off, no address is
     * known, or the send succeeds or fails.
     */
    private fun sendEmailNotification(notificationId: Int) {

        // A boolean resource turns receipt emails off entirely.
        if (!resources.getBoolean(R.bool.enableEmailNotifications))
            return stopWebsocketService()

        // The saved preference is used first, with the logged-in account's email as fallback.
        var email: String = Prefs.getString("USER_EMAIL")

        if (email.isEmpty())
            email = App.authManager.loginInfo?.email ?: ""

        if (email.isEmpty())
            return stopWebsocketService()

        val emailSendpulseService = EmailNotificationClient().sendpuseApi
        // Order fetch and token request are each retried up to 3 times; zip waits until both have
        // emitted.
        val order = Observable.fromCallable { ServerManager.GetInstance().getOrder(notificationId) }
            .retry(3)
        val acessToken = emailSendpulseService.getToken(
            AccessTokenRequest(
                "YOUR_SENDPULSE_CLIENT_ID",
                "YOUR_SENDPULSE_CLIENT_SECRET"
            )
        ).retry(3)

        // Pairs the order with the token response and flattens both into one string map through
        // mapData.
        Observable.zip(order, acessToken, BiFunction<Order, JsonObject, HashMap<String, String>> { order1, token ->
            mapData(order1, token)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .flatMap {
                val emailBuilder =
                    EmailBuilder(
                        StringBuilder(),
                        assets,
                        "email.html"
                    )
                // Values go in the positional order setDataToEmail takes; missing keys pass null.
                emailBuilder.setDataToEmail(
                    it[ORDER_ID],
                    it[CUSTOMER_NAME],
                    it[ORDER_PRICE],
                    it[ORDER_DATE],
                    it[ROUTE],
                    it[ORDER_DISTANCE],
                    it[DRIVER_NAME],
                    it[DRIVER_CAR],
                    it[DRIVER_NAME],
                    it[DRIVER_ID]
                )
                val content =
                    emailBuilder.buildBase64EncodedEmail()
                // Subject and title both carry the order id; the contents are serialized to JSON
                // and wrapped in EmailSendpulse.
                val serialized = Gson().toJson(
                    EmailSendpulseContents(
                        content,
                        "Квитанция на ордер #${it[ORDER_ID]}",
                        "Квитанция на ордер #${it[ORDER_ID]}",
                        getString(R.string.app_name),
                        getString(R.string.NotificationEmail),
                        it[CUSTOMER_NAME],
                        email
                    )
                )
                // The access_token taken in mapData is sent as a Bearer authorization header.
                emailSendpulseService.sendEmail(
                    "Bearer ${it[TOKEN]}",
                    EmailSendpulse(serialized)
                )
            }
            .subscribe({
                // Success and failure both end by trying to stop the service.
                Log.d("Статус Email", "Успешно доставлено")
                stopWebsocketService()
            }, {
                Log.d("Статус Email", "ошибка" + it.message)
                stopWebsocketService()
            })
    }

    private fun stopWebsocketService() {
        // Any remaining active order keeps the service and its notification alive; only when the
        // list is empty is the foreground notification removed and the service stopped.
        if (ActiveOrdersManager.activeOrders.size > 0) return
        stopForeground(true)
        stopSelf()
    }

    /**
     * Flattens order fields and the access token into string entries under the key constants.
     */
    private fun mapData(
        order: Order,
        token: JsonObject
    ): HashMap<String, String> {
        val map = HashMap<String, String>()
        map.put(TOKEN, token.get("access_token").asString)
        map.put(ORDER_ID, order.id.toString())
        map.put(CUSTOMER_NAME, order.customer.name)
        map.put(ORDER_PRICE, order.cost.toString())
        map.put(ORDER_DISTANCE, order.route.length.toString())
        map.put(ORDER_DATE, order.date)
        map.put(DRIVER_ID, order.driver.ID.toString())
        map.put(DRIVER_CAR, order.driver.car.carInfo)
        map.put(DRIVER_NAME, order.driver.name)
        // Route points with ID -1 are skipped and the rest joined with ":", so points A, (-1), B
        // give "A:B".
        val sb = StringBuilder()
        val points = order.route.points
        for (i in points.indices) {
            val point = points[i]
            if (point.ID == -1)
                continue
            if (sb.isNotEmpty())
                sb.append(":")
            sb.append(point.asString())
        }
        map.put(ROUTE, sb.toString())
        return map
    }

    /**
     * Open and close need no handling here; reconnection is driven by onError and the watchdog.
     */
    override fun onClosed() {
    }

    override fun onOpen() {
    }

    override fun onMessage(message: String) {
        Log.d("websocketresponce", "not filtered message: $message")
        // Timestamp is updated before parsing, so any frame, even one with no payload, resets the
        // watchdog.
        latestMessageTime = System.currentTimeMillis()
        val ws = getRawSocketData(message)
        // Empty only when getRawSocketData aborted; a frame without "M" yields "[]", which parses
        // to an empty array and does nothing.
        if (ws.isEmpty()) return
        val array = mGson.fromJson(ws, Array<JsonObject>::class.java)
        // Payloads with Status go to onStatus, payloads with DriverPosition update the driver
        // location on the matching order, and all others are ignored.
        for (payload in array) if (payload.has("Status")) {
            val orderId: String = if (payload.has("OrderId")) {
                payload["OrderId"].asString
            } else {
                ""
            }
            val status: String = if (payload.has("Status")) {
                payload["Status"].asString
            } else {
                ""
            }
            onStatus(status, orderId)
        } else if (payload.has("DriverPosition")) {
            val position: JsonObject = if (payload.has("DriverPosition")) {
                payload["DriverPosition"].asJsonObject
            } else {
                JsonObject()
            }
            val orderId: Int = if (payload.has("OrderId")) {
                payload["OrderId"].asInt
            } else {
                -1
            }
            val point = GeoPoint()
            point.lat = position["Latitude"].asDouble
            point.lon = position["Longitude"].asDouble
            val order = ActiveOrdersManager.getOrder(orderId)
            if (order != null) {
                // The position is stored only when a driver is assigned (ID not -1), but the order
                // is saved again either way.
                if (order.driver.ID != -1)
                    order.driver.geo = point
                ActiveOrdersManager.updateActiveOrder(order)
            }
        }
    }

    /**
     * Any socket error triggers a full reconnect through startServiceJob.
     */
    override fun onError(t: Throwable) {
        startServiceJob()
    }

    // Collects the payloads of the SignalR hub messages into one JSON array string
    private fun getRawSocketData(webSocketMessage: String): String {
        // Expects an object whose "M" array holds messages, each with an "A" array of the message
        // type followed by a JSON payload string.
        val drilldownObject: JsonObject =
            mGson.fromJson(webSocketMessage, JsonObject::class.java)
        val objectsArray: JsonArray =
            if (drilldownObject.has("M")) drilldownObject["M"].asJsonArray else JsonArray()
        val sb = StringBuilder()
        sb.append("[")
        objectsArray.forEachIndexed { i, element ->
            val dataObject: JsonObject = element.asJsonObject
            val args: JsonArray =
                if (dataObject.has("A")) dataObject["A"].asJsonArray else JsonArray()
            // A message without arguments aborts the whole frame, returning "" from the function
            // and dropping payloads already collected.
            if (args.size() == 0) return ""
            val type: String = args[0].asString
            var rawData = ""
            // Only these two message types contribute; for others rawData stays empty and the
            // message is skipped.
            if (type == "SetOrderStatus" || type == "SetDriverPosition") {
                rawData = args[1].asString
            }
            // Backslashes are stripped to unescape the embedded JSON, so {\"Status\":\"x\"}
            // becomes {"Status":"x"}.
            rawData = rawData.replace("\\", "")
            if (rawData.isEmpty()) return@forEachIndexed
            // A length above 1 means something follows "[", so a comma is needed before the next
            // payload.
            if (sb.length > 1) sb.append(",")
            sb.append(rawData)
        }
        sb.append("]")
        return sb.toString()
    }

    /**
     * The first tick comes after 2 seconds, then one every 30 seconds; with the last frame at t=0
     * and a tick at t=32s, 32000 > 20000 triggers a reconnect.
     */
    private fun startCheck() {
        if (null != mWebSocketConnectionCheckSubcribtion)
            mWebSocketConnectionCheckSubcribtion!!.dispose()
        mWebSocketConnectionCheckSubcribtion =
            Observable.interval(2000, 30000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map { System.currentTimeMillis() }
                .subscribe({ currentTime ->
                    if (currentTime - latestMessageTime > 20000)
                        startServiceJob()
                }, { e -> e.printStackTrace() })
    }

    /**
     * Lets a client bound through onBind reach this service instance directly.
     */
    private inner class LocalBinder : Binder() {
        val serviceInstance: WebSocketService
            get() = this@WebSocketService
    }
}
