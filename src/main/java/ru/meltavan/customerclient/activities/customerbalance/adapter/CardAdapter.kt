/*
 * Shows bank cards in a RecyclerView: each row has the card ID, the card number masked into four
 * groups in a font from the app assets, an enabled check box and a remove button. Toggles and
 * removals are not applied here but passed to the caller through the two callbacks. setData and
 * removeBankCard only replace the list and never notify the adapter, so the caller must trigger
 * the refresh.
 */
package ru.meltavan.customerclient.activities.customerbalance.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.newdatasharing.BankCard

class CardAdapter(
	private val ctx: Context?,
	var bankCards: List<BankCard>,
	private val onStateChanged: (BankCard, CheckBox) -> Unit,
	private val onDelete: (BankCard, Int) -> Unit)
		: RecyclerView.Adapter<CardAdapter.CardHolder>()
{

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder
	{
		val itemView: View =
			LayoutInflater.from(parent.context).inflate(R.layout.item_bank_card, parent, false)

		return CardHolder(itemView)
	}

	inner class CardHolder(mView: View) : RecyclerView.ViewHolder(mView)
	{
		val tvId: TextView = mView.findViewById<View>(R.id.tvId) as TextView
		val tvCardNumber: TextView = mView.findViewById<View>(R.id.tvCardNumber) as TextView
		val cbCardState: CheckBox = mView.findViewById<View>(R.id.cbCardState) as CheckBox
		val btnRemove: TextView = mView.findViewById<View>(R.id.btnRemove) as TextView
	}

	/**
	 * Builds a new list without every card whose id, converted with toInt, matches the given
	 * card's, so duplicate ids are all removed.
	 */
	fun removeBankCard(bankCard: BankCard)
	{
		val filtered = mutableListOf<BankCard>()
		bankCards.forEach {
			if (it.id.toInt() != bankCard.id.toInt())
			{
				filtered.add(it)
			}
		}
		bankCards = filtered.toMutableList()
	}

	override fun onBindViewHolder(holder: CardHolder, position: Int)
	{
		holder.tvId.text = "ID:" + bankCards[position].id
		// The name field is what gets masked as the card number.
		holder.tvCardNumber.text = maskCardNumber(bankCards[position].name, "#### #### #### ####")
		holder.tvCardNumber.typeface = Typeface.createFromAsset(ctx?.assets, "font/credit.ttf")
		holder.cbCardState.isChecked = bankCards[position].isEnabled
		holder.cbCardState.setOnClickListener {
			onStateChanged(bankCards[position], holder.cbCardState)
			// The box keeps showing the card's state until the change is confirmed.
			holder.cbCardState.isChecked = bankCards[position].isEnabled
		}

		holder.btnRemove.setOnClickListener {
			// The position is the one captured when the row was bound, not re-read at click time.
			onDelete(bankCards[position], position)
		}
	}

	/**
	 * Fills each '#' with the next character of the number, and uses 'X' once the number runs out.
	 * 'x' or 'X' in the mask skips one character of the number but prints the letter itself. Other
	 * mask characters are copied without using up a character. Example: "1234567890" gives "1234
	 * 5678 90XX XXXX".
	 */
	private fun maskCardNumber(cardNumber: String, mask: String): String
	{
		if (TextUtils.isEmpty(cardNumber))
		{
			// An empty number gets a fully hidden placeholder without reading the mask.
			return "XXXX XXXX XXXX XXXX"
		}

		// format the number
		var index = 0
		val maskedNumber = StringBuilder()
		for (i in mask.indices)
		{
			val c = mask[i]
			when (c)
			{
				'#' ->
				{
					try
					{
						maskedNumber.append(cardNumber[index])
					}
					catch (e: IndexOutOfBoundsException)
					{
						// Reading past the end of a short number throws, and the exception is
						// turned into padding.
						maskedNumber.append('X')
					}
					index++
				}
				'x', 'X' ->
				{
					maskedNumber.append(c)
					index++
				}
				' ' -> maskedNumber.append(c)
				else ->
				{
					// other mask characters are copied as they are
					maskedNumber.append(c)
				}
			}
		}

		return maskedNumber.toString()
	}

	fun setData(bCards: List<BankCard>)
	{
		bankCards = bCards
	}

	override fun getItemCount(): Int
	{
		return bankCards.size
	}
}
