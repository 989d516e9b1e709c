/*
 * Drives the profile screen: it fills the view from a cached or fetched LoginInfo, validates the
 * edited fields into a form map and sends it with setProfile. The profile is taken from
 * authManager at construction, and only when that is null does onActivityCreated fetch it from the
 * API. A single disposable slot holds the running fetch or save, and onActivityDestroyed disposes
 * it. During registration a successful save response is followed by a fresh login, and the app
 * launches only once that login succeeds.
 */
package ru.meltavan.customerclient.activities.profile

import com.crashlytics.android.Crashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.meltavan.customerclient.activities.profile.mvp.ProfilePresenter
import ru.meltavan.customerclient.activities.profile.mvp.ProfileView
import ru.meltavan.customerclient.domain.interactors.SeDiAuthApiInteractor
import ru.meltavan.customerclient.domain.managers.AuthManager
import ru.meltavan.customerclient.domain.models.sedi.customer.LoginInfo
import ru.meltavan.customerclient.presentation.App
import ru.meltavan.customerclient.presentation.utils.Validator
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.systemmanager.Prefs

class PresenterProfile(private val sediAuthApiInteractor: SeDiAuthApiInteractor, val authManager: AuthManager, val view: ProfileView) : ProfilePresenter {

    /**
     * Cached profile; null here is what makes onActivityCreated fetch it from the API.
     */
    var profile: LoginInfo? = null
    /**
     * Holds the one fetch or save that is currently tracked, so that onActivityDestroyed can
     * dispose it.
     */
    var disposable: Disposable? = null

    init {
        profile = authManager.loginInfo
    }

    override fun onActivityCreated() {
        val userPhotoPath = view.getUserImagePath()
        if (!userPhotoPath.isEmpty()) view.setUserPicturePath(userPhotoPath)

        if (profile != null) {
            setProfileFields(profile!!)
        } else {
            view.showProgressBar()
            // The fetched profile is stored both locally and on App.authManager, so the view is
            // filled without a second request.
            disposable = sediAuthApiInteractor.getProfile()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgressBar()
                profile = it
                App.authManager.loginInfo = it
                setProfileFields(it)
            }, {
                view.hideProgressBar()
                Crashlytics.logException(it)
                // A throwable with a null message shows an empty string.
                view.showMessage(it.message ?: "")
            })
        }
    }


    fun setProfileFields(loginInfo: LoginInfo) {
        // Birthday comes as yyyy-MM-ddT..., shown as dd.MM.yyyy
        val birthdayPaths = (loginInfo.birthday ?: "").split("T")[0].split("-")
        // A null or empty birthday, or one with fewer than three dash parts, leaves the birthday
        // field unset; for example "1990-03-05T00:00:00" splits into 1990, 03 and 05 and is shown
        // as "05.03.1990".
        if (!(loginInfo.birthday ?: "").isEmpty() && birthdayPaths.size > 2) {
            val birthdayString = birthdayPaths[2] + "." + birthdayPaths[1] + "." + birthdayPaths[0]
            view.setBirthday(birthdayString)
        }
        view.setEmail(loginInfo.email)
        view.setName(loginInfo.name)
        view.setSecondname(loginInfo.secondName)
        view.setGender(loginInfo.gender)
        // Only the first stored phone is shown; with none, the number the view reports as
        // registered is used.
        if (loginInfo.phones.isNotEmpty()) {
            view.setPhoneNumber(loginInfo.phones[0].number)
        } else {
            view.setPhoneNumber(view.getRegisteredPhoneNumber())
        }
    }

    override fun onActivityDestroyed() {
        disposable?.dispose()
    }

    override fun onSaveButtonClicked() {
        view.showProgressBar()
        // A null map means validation failed, and the field-specific error may already be shown.
        val mapInfo = getProfileFieldsInfo()
        if (mapInfo != null) {
            // Cancel any fetch or save still in flight so only the latest response updates the view.
            disposable?.dispose()
            disposable = sediAuthApiInteractor.setProfile(mapInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({

                            view.hideProgressBar()
                            // The registration re-login below runs whether or not success is true.
                            if (it.success) view.showProfileSavedSuccessfullyMessage() else view.showProfileSavedErrorMessage()
                            if (view.isRegistration()) {
                                // Logs in again with the keys saved in Prefs, so that the new
                                // profile replaces the cached one before launchApp.
                                authManager.login(Prefs.getString("API_KEY"),
                                        Prefs.getString("USER_AUTH_KEY"),
                                        Prefs.getString("LOCALE_CODE"),
                                        Prefs.getString("USER_PHONE"))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ loginInfo ->
                                            this.profile = loginInfo
                                            authManager.loginInfo = loginInfo
                                            setProfileFields(loginInfo)
                                            view.launchApp()
                                        }, {
                                            // A failed re-login is logged and shown, and launchApp
                                            // is not called.
                                            Crashlytics.logException(it)
                                            view.showMessage(it.message ?: "")
                                        })
                            }


                        }, {
                            view.hideProgressBar()
                            Crashlytics.logException(it)
                            view.showMessage(it.message ?: "")
                        })
        } else {
            view.showIncorrectFieldsInfo()
            view.hideProgressBar()
        }
    }

    /**
     * Builds the form map for setProfile and returns null when the name is invalid or the phone is
     * empty; an invalid second name, empty email or empty birthday is left out of the map, not
     * rejected.
     */
    private fun getProfileFieldsInfo(): MutableMap<String, String>? {
        val data = mutableMapOf<String, String>()

        val name = view.getName()
        // The pattern allows 3 to 15 word characters, so "Al" fails and the name error is shown.
        if (!name.isEmpty() && name.length >= 3 && Validator.Valid("^[\\w\\d]{3,15}$", name)) data.put("firstname", name) else {
            view.showEmptyOrIncorrectNameError()
            return null
        }

        val secondName = view.getSecondname()
        if (!secondName.isEmpty() && Validator.Valid("^[\\w\\d]{3,15}$", secondName)) data.put("secondname", secondName)

        val gender = view.getGender()
        data.put("gender", gender.toString())

        val phoneNumber = view.getPhoneNumber()
        // An empty phone returns null without its own error; onSaveButtonClicked then shows the
        // incorrect-fields message.
        if (!phoneNumber.isEmpty()) data.put("phone0", phoneNumber) else return null
        data.put("phonetype0", "MobilePersonal")

        val email = view.getEmail()
        if (!email.isEmpty()) data.put("email", email)

        val birthday = view.getBirthday()
        if (!birthday.isEmpty()) {
            // Converts the displayed dd.MM.yyyy date into the yyyy-MM-dd'T'HH:mm:ss pattern, the
            // shape that setProfileFields splits back apart.
            data.put("birthday", DateTime.fromString(birthday, "dd.MM.yyyy").toString("yyyy-MM-dd'T'HH:mm:ss"))
        }

        return data
    }

    /**
     * Re-reads the image path after the view saves a photo and shows the picture only if the path
     * is not empty.
     */
    override fun onUserImageSaved() {
        val userPhotoPath = view.getUserImagePath()
        if (!userPhotoPath.isEmpty()) view.setUserPicturePath(userPhotoPath)
    }

    /**
     * The picked date is only shown here; it reaches the server when Save reads it through
     * getBirthday.
     */
    override fun onBirthdaySelected(date: String) {
        view.setBirthday(date)
        view.hideDatePicker()
    }

    override fun onBirthdaySelectorCloseButton() {
        view.hideDatePicker()
    }

    override fun onAddPhotoButtonClicked() {
        view.pickUserPhoto()
    }

    override fun onBirthdaySelectorClicked() {
        view.showDatePicker()
    }
}
