/*
 * Sets the contract a profile screen implements so that a presenter can read and fill the form
 * fields and trigger screen actions. Those actions include picking a photo, showing field errors
 * or save results, toggling a progress bar and a date picker, and launching the app. The presenter
 * holds the logic and the view holds the widgets.
 */
package ru.meltavan.customerclient.activities.profile.mvp

interface ProfileView {

    fun getName(): String
    fun setName(name: String)

    fun getSecondname(): String
    fun setSecondname(secondName: String)

    fun getEmail(): String
    fun setEmail(email: String)

    fun getGender(): Boolean
    fun setGender(gender: Boolean)

    fun getBirthday(): String
    fun setBirthday(birthday: String)

    fun getPhoneNumber(): String
    fun setPhoneNumber(phoneNumber: String)

    fun getRegisteredPhoneNumber(): String

    fun getUserImagePath(): String

    fun isRegistration(): Boolean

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
