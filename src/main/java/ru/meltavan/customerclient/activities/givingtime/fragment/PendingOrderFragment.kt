/*
 * Shows a dialog for choosing when a pending order should be placed. One wheel lists days from
 * today for about two months, one lists hours 0 to 23 and one lists minutes in 5-minute steps.
 * Each wheel writes straight into the shared date field through its change listener, and init()
 * first sets each wheel from that field. OK hands date to the listener only when it is at least 15
 * minutes ahead of now, Rush reports setRush(true) instead, and Dismiss does nothing.
 */
package ru.meltavan.customerclient.activities.givingtime.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import ru.meltavan.customer.prize.R
import ru.meltavan.customerclient.presentation.utils.PickerDate
import ru.meltavan.customerclient.systemextensions.DateTime
import ru.meltavan.customerclient.systemextensions.linq.IWhere
import ru.meltavan.customerclient.systemextensions.linq.QueryList

class PendingOrderFragment : DialogFragment() {

    //Интерфейс для передачи выбранной даты
    interface PendingDialogListener{
        fun setDateTime(dateTime: DateTime)
        fun setRush(rush:Boolean)
    }

    private lateinit var mDatePicker: NumberPicker
    private lateinit var mTimePicker: NumberPicker
    private lateinit var minutePicker: NumberPicker
    /**
     * Null until setDialogListener runs; every button callback uses a safe call, so with no
     * listener set OK and Rush report nothing.
     */
    private var pendingListener: PendingDialogListener? = null

    private lateinit var inflatter: LayoutInflater

    /**
     * Label i stands for i*5 minutes, so the minute wheel's index and the stored minute convert by
     * dividing or multiplying by 5.
     */
    private val MINUTES = arrayOf("00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55")

    /**
     * Shared selection: it is taken from the clock when the fragment is created, changed field by
     * field by the wheel listeners and sent on OK.
     */
    private val date = DateTime.Now()//Дата и время
    //проверка того, что выбранное время не раньше чем через 15 минут от текущего
    private fun isValidTime(): Boolean{
        // The gap is in milliseconds, and 15*60*1000 is 900000. For example, at 10:47 an untouched
        // set of wheels gives 10:45 today, a negative gap, so the toast appears and false is
        // returned; the dialog still closes, because AlertDialog buttons dismiss it.
        val isTooSoon = (date.time - DateTime.Now().time) < 15*60*1000L
        if (isTooSoon) Toast.makeText(context, R.string.pending_msg_incorrect_time, Toast.LENGTH_SHORT).show()
        return !isTooSoon
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        inflatter = activity!!.layoutInflater
        val view = inflatter.inflate(R.layout.fragment_pre_order, null)
        mDatePicker = view.findViewById(R.id.datePicker)
        mTimePicker = view.findViewById(R.id.timePicker)
        minutePicker = view.findViewById(R.id.minutePicker)

        val header = inflatter.inflate(R.layout.dialog_custom_header, null)
        header.findViewById<TextView>(R.id.tv_custom_header).setText(R.string.dialog_msg_order_datetime)

        // The wheels must be filled before the view goes into the builder; init also recolours
        // their dividers.
        init()

        builder.setView(view)
            .setCustomTitle(header)
            // OK
            .setPositiveButton(cn.pedant.SweetAlert.R.string.dialog_ok, { dialog: DialogInterface?, i: Int ->
                if (isValidTime()){
                    pendingListener?.setDateTime(date)
                }
            }
            )
            // Rush
            .setNeutralButton(R.string.dialog_rush, { dialog: DialogInterface?, i: Int ->
                pendingListener?.setRush(true)
            }
            )
            // Dismiss
            .setNegativeButton(R.string.dialog_dismiss, { dialog: DialogInterface?, i: Int ->

            }
            )

        val dialog = builder.create()
        // An AlertDialog's buttons exist only once it is shown, so colouring and sizing them waits
        // for the show listener.
        dialog.setOnShowListener(DialogInterface.OnShowListener { dialogInterface ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).run {
                setTextColor(ContextCompat.getColor(requireContext(), R.color.greenColor))
                setTextSize(13F)
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).run {
                setTextColor(ContextCompat.getColor(requireContext(), R.color.redColor))
                setTextSize(13F)
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).run {
                setTextSize(13F)
            }
        })
        return dialog
    }

    //В фрагмент передаем listener для события на диалоге
    fun setDialogListener(listener: PendingDialogListener){
        pendingListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Running init again rebuilds the wheels from date, which already holds the chosen values,
        // so the shown selection stays the same.
        init()
    }

    private fun init() {
        initDatePicker()
        initTimePicker()
        setDividerColor(mDatePicker, ContextCompat.getColor(context!!, R.color.secondaryColor))
        setDividerColor(mTimePicker, ContextCompat.getColor(context!!, R.color.secondaryColor))
        setDividerColor(minutePicker, ContextCompat.getColor(context!!, R.color.secondaryColor))
    }

    private fun initTimePicker() {
        mTimePicker.minValue = 0
        mTimePicker.maxValue = 23
        mTimePicker.value = date.hour
        mTimePicker.setOnValueChangedListener { _, _, newVal -> date.hour = newVal }

        minutePicker.minValue = 0
        minutePicker.maxValue = MINUTES.size - 1
        minutePicker.displayedValues = MINUTES

        // This shows the 5-minute slot at or below the current minute. For example, 47 / 5 = 9,
        // which shows "45"; the date takes that slot's minutes, so a wheel left untouched orders
        // the minute it shows.
        minutePicker.value = date.minute /5
        date.minute = MINUTES[minutePicker.value].toInt()

        minutePicker.setOnValueChangedListener { picker, oldValue, newValue ->
            date.minute = MINUTES[newValue].toInt()
        }
    }

    private fun initDatePicker() {
        val endDate = DateTime.Now()
        endDate.addMonth(2)
        val dateLabels = QueryList<String>()
        val pickerDates = QueryList<PickerDate>()

        val dt = DateTime.Now()
        // Lists one entry per day, from today up to the day before the date two months ahead. The
        // entries in dateLabels and pickerDates share the same index.
        while (dt.date.before(endDate.date)){
            val dateLabel = dt.toString("EE, dd MMMM")
            dateLabels.add(dateLabel)
            pickerDates.add(PickerDate(DateTime(dt.date), dateLabel))
            dt.addDay(1)
        }
        // index is -1 when no entry matches date's day, and then the wheel keeps its starting
        // value.
        val index = pickerDates.getIndex(object: IWhere<PickerDate> {
            override fun Condition(pickerDate: PickerDate): Boolean {
                return (pickerDate.dateTime.year == date.year) &&
                        (pickerDate.dateTime.month == date.month) &&
                        (pickerDate.dateTime.day == date.day)
            }
        })
        //Set init values
        mDatePicker.minValue = 0
        // NumberPicker needs displayedValues to have at least maxValue-minValue+1 entries, so the
        // range is sized from the label list before the labels are set.
        mDatePicker.maxValue = dateLabels.size - 1

        mDatePicker.displayedValues = dateLabels.toTypedArray()

        mDatePicker.setOnValueChangedListener { picker, oldValue, newValue ->
            val pickerDate = pickerDates.tryGet(newValue)
            if (pickerDate != null) {
                date.year = pickerDate.dateTime.year
                date.month = pickerDate.dateTime.month-1
                date.day = pickerDate.dateTime.day
            }
        }

        if (index>=0) mDatePicker.value = index

    }

    //Окрашивает разделитель выбора NumberPicker через рефлексию
    private fun setDividerColor(picker: NumberPicker, color: Int){
        // Looks up the divider field by name among NumberPicker's own declared fields; if no field
        // has that name, the loop ends and the divider keeps its colour.
        val pickerFields = NumberPicker::class.java.getDeclaredFields()
        for (pf in pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true)
                try {
                    pf.set(picker, ColorDrawable(color))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                // Only one field can have that name, so the search stops once it is found.
                break
            }
        }
    }
}
