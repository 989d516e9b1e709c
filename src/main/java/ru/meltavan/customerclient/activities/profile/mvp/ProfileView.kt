package ru.meltavan.customerclient.activities.profile.mvp

interface ProfileView {

    var name: String

    var secondname: String

    var email: String

    /**
     * Gender is held as a Boolean, so only two values fit.
     */
    var gender: Boolean

    var birthday: String

    var phoneNumber: String

    /**
     * Read-only here, unlike phoneNumber, so callers can read it but never set it.
     */
    val registeredPhoneNumber: String

    val userImagePath: String

    val isRegistration: Boolean

    fun pickUserPhoto()

    fun setUserPicturePath(path: String)

    fun showProfileSavedSuccessfullyMessage()

    fun showProfileSavedErrorMessage()

    fun showMessage(message: String)

    fun showEmptyOrIncorrectNameError()

    fun showEmptyOrIncorrectSecondnameError()

    fun showIncorrectFieldsInfo()

    fun showProgressBar()

    fun hideProgressBar()

    fun launchApp()

    fun showDatePicker()

    fun hideDatePicker()
}
