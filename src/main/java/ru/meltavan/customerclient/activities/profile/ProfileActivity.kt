/*
 * Runs the profile screen as a passive view: the presenter decides what to show and calls back
 * through the ProfileView setters, getters and show/hide methods, while this class only forwards
 * clicks to it. onCreate builds request headers from stored preferences, creates the presenter
 * with an interactor and this activity as its view, wires the listeners and calls
 * onActivityCreated last. A new photo goes through gallery pick, then crop, then a background
 * write to an internal file, and only then does the presenter hear of it. An "IsRegistration"
 * extra marks the registration flow, which hides Up navigation.
 */
package ru.meltavan.customerclient.activities.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_profile.*

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.BaseActivity
import ru.meltavan.customerclient.activities.main.MainMapActivity
import ru.meltavan.customerclient.activities.profile.mvp.ProfilePresenter
import ru.meltavan.customerclient.activities.profile.mvp.ProfileView
import ru.meltavan.customerclient.data.network.apiproviders.SeDiAuthApiProvider
import ru.meltavan.customerclient.domain.interactors.SeDiAuthApiInteractor
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.systemextensions.asyncaction.CustomProgressBar
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class ProfileActivity : BaseActivity(), ProfileView {

    private lateinit var presenter: ProfilePresenter
    private lateinit var progressBar: CustomProgressBar

    /**
     * Request codes that tell the pick result from the crop result in onActivityResult; any other
     * successful result with data takes the crop branch.
     */
    private val REQUEST_GET = 1
    private val REQUEST_CROP = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar as Toolbar)

        supportActionBar?.apply {
            setTitle(R.string.activity_profile)
            // Up navigation appears only outside registration; isRegistration checks the same
            // extra.
            if (!intent.hasExtra("IsRegistration")) {
                setDisplayHomeAsUpEnabled(true)
            }
        }

        // Header values are read from Prefs once, when the activity is created.
        val headers = hashMapOf(
            "userkey" to Prefs.getString("USER_AUTH_KEY"),
            "apiKey" to getString(R.string.apiKey),
            "lang" to Prefs.getString("LOCALE_CODE"),
            "dateformat" to "iso"
        )

        val api = SeDiAuthApiProvider().sediAuthApi
        val interactor = SeDiAuthApiInteractor(api, headers)
        // The presenter must exist before any listener below can fire and before onActivityCreated
        // is called.
        presenter = PresenterProfile(interactor, App.authManager, this)

        progressBar = CustomProgressBar(
            this,
            R.style.ProgressDialog,
            R.string.profile_msg_update_profife_progress,
            Gravity.BOTTOM
        )

        // Position 0 of the Gender array maps to true in getGender and setGender.
        spnrGender?.let {
            it.adapter = ArrayAdapter.createFromResource(
                this,
                R.array.Gender,
                R.layout.support_simple_spinner_dropdown_item
            )
        }

        tvBirthday.setOnClickListener { presenter.onBirthdaySelectorClicked() }
        btnDateConfirm.setOnClickListener {
            // DatePicker months are zero-based, hence the +1; day 5, month index 2, year 1990
            // gives "05.03.1990 " with a trailing space, which getBirthday trims if that text is
            // shown in tvBirthday.
            val date = String.format(Locale.getDefault(), "%02d.%02d.%d ",
                dpDate.dayOfMonth,
                dpDate.month + 1,
                dpDate.year
            )
            presenter.onBirthdaySelected(date)
        }

        btnSave.setOnClickListener { presenter.onSaveButtonClicked() }
        // A tap on the overlay around the date picker is reported as closing it.
        touchInterceptor.setOnClickListener { presenter.onBirthdaySelectorCloseButton() }
        tvAddUserPhoto.setOnClickListener { presenter.onAddPhotoButtonClicked() }

        // Called last so views, adapter and listeners are all ready when the presenter starts
        // using the view.
        presenter.onActivityCreated()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onActivityDestroyed()
    }

//==============================================================================================
// Implemented functions

    override fun setName(name: String) { etUserName.setText(name) }

    /**
     * Text getters trim surrounding whitespace before handing values to the presenter.
     */
    override fun getName(): String = etUserName.text.toString().trim()

    override fun setSecondname(secondName: String) { etSecondname.setText(secondName) }

    override fun getSecondname(): String = etSecondname.text.toString().trim()

    override fun setBirthday(birthday: String) { tvBirthday.text = birthday }

    override fun getBirthday(): String = tvBirthday.text.toString().trim()

    /**
     * Any selection other than position 0 reads as false.
     */
    override fun getGender(): Boolean  = spnrGender.selectedItemPosition == 0

    override fun setGender(gender: Boolean) {
        if (gender) spnrGender.setSelection(0) else spnrGender.setSelection(1)
    }

    override fun setPhoneNumber(phoneNumber: String) { etUserPhone.setText(phoneNumber) }

    override fun getPhoneNumber(): String = etUserPhone.text.toString().trim()

    override fun setEmail(email: String) { etUserEmail.setText(email) }

    override fun getEmail(): String = etUserEmail.text.toString().trim()

    override fun setUserPicturePath(path: String) {
        // createFromPath yields null when the file is missing or unreadable, which leaves the
        // image view empty.
        userPhoto.setImageDrawable(Drawable.createFromPath(path))
        userPhoto.invalidate()
    }

    /**
     * The same path that saveCroppedUserImage writes to.
     */
    override fun getUserImagePath(): String = "$filesDir/userimage.png"

    override fun pickUserPhoto() {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        // The result comes back to onActivityResult under REQUEST_GET.
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            REQUEST_GET
        )
    }

    override fun showDatePicker() {
        // The overlay and the picker container are toggled together; INVISIBLE keeps their layout
        // space.
        touchInterceptor.visibility = View.VISIBLE
        cvDateContainer.visibility = View.VISIBLE
    }

    override fun hideDatePicker() {
        touchInterceptor.visibility = View.INVISIBLE
        cvDateContainer.visibility = View.INVISIBLE
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showProgressBar() { progressBar.show() }

    override fun hideProgressBar() { progressBar.dismiss() }

    override fun showProfileSavedSuccessfullyMessage() {
        showMessage(getString(R.string.profile_msg_update_profile_success))
    }

    override fun showProfileSavedErrorMessage() {
        showMessage(getString(R.string.profile_msg_update_profile_error))
    }

    override fun showIncorrectFieldsInfo() {
        showMessage(getString(R.string.profile_msg_empty_field_format))
    }

    /**
     * The phone number stored at sign-in, separate from the editable phone field.
     */
    override fun getRegisteredPhoneNumber() : String = Prefs.getString("USER_PHONE")

    override fun showEmptyOrIncorrectNameError() {
        showMessage(getString(R.string.profile_msg_empty_field_format))
    }

    override fun showEmptyOrIncorrectSecondnameError() {
        showMessage(getString(R.string.profile_msg_secondname_error))
    }

    override fun launchApp() {
        val intent = Intent(this, MainMapActivity::class.java)
        // Clearing the task makes MainMapActivity the new root, so Back does not return to this
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun isRegistration(): Boolean = intent.hasExtra("IsRegistration")

//==============================================================================================
// Private inner functions

    private fun saveCroppedUserImage(data: Intent) : Observable<Boolean> {
        // Emits true once after the write and never completes; an exception thrown inside create,
        // such as from the !! below, is delivered to the error callback.
        return Observable.create {
            val extras = data.extras!!
            // With no bitmap under "data", the file is still opened, which truncates it, and true
            // is still emitted.
            val selectedBitmap: Bitmap? = extras.getParcelable("data")
            val file = File(filesDir, "userimage.png")

            try {
                val outputStream = FileOutputStream(file)
                // PNG is lossless, so the quality value 80 has no effect.
                selectedBitmap?.compress(Bitmap.CompressFormat.PNG, 80, outputStream)
                outputStream.close()
                it.onNext(true)
            } catch (e: FileNotFoundException) {
                it.onError(e)
            } catch (e: IOException) {
                it.onError(e)
            }
        }
    }

//==============================================================================================
// Activity life cycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return

        if (requestCode == REQUEST_GET) {

            //Crop image
            val imageUri = data.data
            // Asks the crop activity for a square 256 by 256 image returned inline in the "data"
            // extra, which saveCroppedUserImage reads.
            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(imageUri, "image/*")
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 256)
            intent.putExtra("outputY", 256)
            intent.putExtra("return-data", true)
            startActivityForResult(intent, REQUEST_CROP)

        } else {
            // The file write runs on the IO scheduler; both callbacks run on the main thread so
            // they can touch the UI and the presenter.
            saveCroppedUserImage(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {     //When user's image saved
                        // The presenter is told only after the file has been written.
                        if (it) presenter.onUserImageSaved()
                    },
                    {     //If error when saving user image
                        // Shows the exception's message, which may be null.
                        Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                    }
                )
        }
    }

//==============================================================================================

}
