// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generated for
// layout activity_profile (the plugin was removed in Kotlin 1.8 and can't run here). Only the ids
// ProfileActivity uses, on an Activity receiver, each typed as narrowly as its uses need (toolbar is
// a plain View: the caller casts it to androidx.appcompat.widget.Toolbar itself). Each call looks the
// view up with findViewById (the plugin cached them).
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import ru.meltavan.customer.prize.R

val Activity.btnDateConfirm: View get() = findViewById(R.id.btnDateConfirm)
val Activity.btnSave: View get() = findViewById(R.id.btnSave)
val Activity.cvDateContainer: View get() = findViewById(R.id.cvDateContainer)
val Activity.dpDate: DatePicker get() = findViewById(R.id.dpDate)
val Activity.etSecondname: EditText get() = findViewById(R.id.etSecondname)
val Activity.etUserEmail: EditText get() = findViewById(R.id.etUserEmail)
val Activity.etUserName: EditText get() = findViewById(R.id.etUserName)
val Activity.etUserPhone: EditText get() = findViewById(R.id.etUserPhone)
val Activity.spnrGender: Spinner get() = findViewById(R.id.spnrGender)
val Activity.toolbar: View get() = findViewById(R.id.toolbar)
val Activity.touchInterceptor: View get() = findViewById(R.id.touchInterceptor)
val Activity.tvAddUserPhoto: View get() = findViewById(R.id.tvAddUserPhoto)
val Activity.tvBirthday: TextView get() = findViewById(R.id.tvBirthday)
val Activity.userPhoto: ImageView get() = findViewById(R.id.userPhoto)
