/*
 * Declares the callbacks that a profile screen forwards to its presenter, covering lifecycle,
 * photo, birthday and save events.
 */
package ru.meltavan.customerclient.activities.profile.mvp

interface ProfilePresenter {

    fun onActivityCreated()

    fun onAddPhotoButtonClicked()

    fun onSaveButtonClicked()

    fun onUserImageSaved()

    fun onActivityDestroyed()

    fun onBirthdaySelectorClicked()

    fun onBirthdaySelected(date: String)

    fun onBirthdaySelectorCloseButton()
}
