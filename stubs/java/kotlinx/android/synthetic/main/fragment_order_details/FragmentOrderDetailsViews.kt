// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generated for
// layout fragment_order_details (the plugin was removed in Kotlin 1.8 and can't run here). Only the
// ids OrderDetailFragment uses, on an androidx Fragment receiver (looked up in the fragment's view,
// which must exist), each typed as narrowly as its uses need.
package kotlinx.android.synthetic.main.fragment_order_details

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ru.meltavan.customer.prize.R

val Fragment.cvComment: View get() = requireView().findViewById(R.id.cvComment)
val Fragment.cvPayment: View get() = requireView().findViewById(R.id.cvPayment)
val Fragment.cvServices: View get() = requireView().findViewById(R.id.cvServices)
val Fragment.cvTime: View get() = requireView().findViewById(R.id.cvTime)
val Fragment.etCustomerPrice: EditText get() = requireView().findViewById(R.id.etCustomerPrice)
val Fragment.ivPayment: View get() = requireView().findViewById(R.id.ivPayment)
val Fragment.ivServices: View get() = requireView().findViewById(R.id.ivServices)
val Fragment.ivTime: View get() = requireView().findViewById(R.id.ivTime)
val Fragment.rlErrorMessage: View get() = requireView().findViewById(R.id.rlErrorMessage)
val Fragment.rvTariffs: RecyclerView get() = requireView().findViewById(R.id.rvTariffs)
val Fragment.tariffLoadingIndicator: View get() = requireView().findViewById(R.id.tariffLoadingIndicator)
val Fragment.tvPaymentInfo: TextView get() = requireView().findViewById(R.id.tvPaymentInfo)
val Fragment.tvRepeat: View get() = requireView().findViewById(R.id.tvRepeat)
val Fragment.tvTimeInfo: TextView get() = requireView().findViewById(R.id.tvTimeInfo)
