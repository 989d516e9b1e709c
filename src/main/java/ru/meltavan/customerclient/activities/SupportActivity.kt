/*
 * Support chat screen in which a WebView driven by JivoSdk shows the conversation, and this
 * activity, acting as its delegate, turns agent messages into system notifications. onCreate must
 * run first, since it sets up the notification manager, the SDK and the shared PendingIntent that
 * notifyAboutMessage uses. A toolbar button flips soundNotificationEnabled, and while that flag is
 * off, agent messages post no notification at all.
 */
package ru.meltavan.customerclient.activities

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.presentation.utils.JivoDelegate
import ru.meltavan.customerclient.presentation.utils.JivoSdk

class SupportActivity : BaseActivity(), JivoDelegate {
    private lateinit var notificationManager: NotificationManager
    private lateinit var jivoSdk: JivoSdk
    private lateinit var pendingIntent: PendingIntent
    private var soundNotificationEnabled = true
    private var notificationId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setTitle(R.string.activity_support)
            setDisplayHomeAsUpEnabled(true)
        }

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The SDK gets the chat WebView and the language code "ru", and this activity receives its
        // events through onEvent.
        jivoSdk = JivoSdk(findViewById<WebView>(R.id.wvJivo), "ru").also {
            it.delegate = this
            it.prepare()
        }

        findViewById<ImageButton>(R.id.ibSound).also {
            it.setOnClickListener {_ ->
                if (soundNotificationEnabled) {
                    soundNotificationEnabled = false
                    it.setImageResource(R.drawable.ic_notifications_off)
                } else {
                    soundNotificationEnabled = true
                    it.setImageResource(R.drawable.ic_notifications_active)
                }
            }
        }
        val notificationIntent = Intent(this, SupportActivity::class.java)
        // Created once and reused by every notification; tapping one reopens this activity, and
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for it.
        pendingIntent = PendingIntent.getActivity(baseContext, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun notifyAboutMessage(message: String?) {
        // Zero means nothing has been posted yet, which is why new ids start at 1; otherwise the
        // previous message's notification is removed so only one is shown.
        if (notificationId != 0)
            notificationManager.cancel(notificationId)
        // Gives an id from 1 to 100.
        notificationId = (Math.random() * 100).toInt() + 1
        val notificationBuilder = NotificationCompat.Builder(this, "sedi")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_prize_notification)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(message)
                .setAutoCancel(true)
                .also {
                    it.setContentIntent(pendingIntent)
                            .setVibrate(longArrayOf(1000, 1000, 1000))
                }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26+ a notification needs a channel whose id matches the one given to the
            // builder; calling this again for the same id is permitted.
            val channel = NotificationChannel("sedi", "newMessage", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    override fun onEvent(name: String?, data: String?) {
        // Only agent messages trigger a notification, with data used as its text.
        if (name == "agent.message") {
            if (soundNotificationEnabled == true)
                notifyAboutMessage(data)
        }
    }
}
