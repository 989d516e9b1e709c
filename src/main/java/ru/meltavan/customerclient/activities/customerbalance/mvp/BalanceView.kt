/*
 * Lists what a presenter can do with the balance screen: read the phone and sum inputs, report
 * invalid input, show progress, the chosen payment system, the balance or its error, and a bill
 * summary or payment URL, and look up string resources.
 */
package ru.meltavan.customerclient.activities.customerbalance.mvp

interface BalanceView
{
	fun showIncorrectPhoneMessage()
	fun showIncorrectSummMessage()
	fun showIncorrectPaymentSystemMessage()
	fun showPaymentSystemList()
	// The phone may be null, while the sum is always returned as raw text for the caller to parse.
	fun getPhoneNumber(): String?
	fun getSumm(): String
	fun showProggressBar()
	fun hideProgressBar()

	fun setPaymentSystemImage(iconId: Int)

	fun setPaymentSystemName(name: String?)

	fun setBalance(balance: Double, currency: String)

	fun showBalanceError()


	fun showBillMessage(
		phone: String,
		sum: Double,
		currency: String?,
		percent: Double,
		systemName: String?
	)

	fun showUrlPayMessage(statusName: String, payUrl: String)

	fun setPhoneNumber(phoneNumber: String)

	fun getStringResouce(resId: Int): String

	fun showErrorMessage(error: String)
}
