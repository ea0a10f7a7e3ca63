/*
 * Lets the user type a minutes, seconds and milliseconds time for one overlay's start or end,
 * checks it against a range derived from that overlay, and passes it to a listener. onCreateDialog
 * reads the overlay index and start/end flag from the arguments, finds the overlay in the hosting
 * CollageActivity, computes the allowed range and prefills the fields. Once the dialog is shown,
 * the OK button is rebound so that onConfirmClicked either reports the value and dismisses, or
 * shows a toast and leaves the dialog open.
 */
package app.collage.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gardatro.acapellaeditor.R
import app.collage.CollageActivity
import app.overlay3.OverlayControls
import app.util.TimeFormatter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TimeInputDialog : DialogFragment() {
	/**
	 * Set only through setListener and not kept in the arguments; if it is null, a valid value
	 * just closes the dialog.
	 */
	private var listener: TimeSetListener? = null
	private var isStartTime = true
	private var overlay: OverlayControls? = null
	interface TimeSetListener {
		fun onTimeSet(time: Int, isStartTime: Boolean)
	}

	fun getListener(): TimeSetListener? = listener

	fun setListener(listener: TimeSetListener?) {
		this.listener = listener
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val builder = MaterialAlertDialogBuilder(requireContext(), R.style.TimeInputDialogTheme)
		val index = requireArguments().getInt("BUNDLE_OVERLAY_INDEX", 0)
		val list = (requireActivity() as CollageActivity).overlays
		// An index beyond the list leaves overlay null, so there is no range message and no
		// prefill, and min and max both stay 0, so only a total of exactly 0 passes.
		if (index < list.size) overlay = list[index]
		isStartTime = requireArguments().getBoolean("BUNDLE_IS_START_TIME", true)
		
		val dialogView = layoutInflater.inflate(R.layout.dialog_time_input, null)
		builder.setView(dialogView)
		
		val minutesEt = dialogView.findViewById<EditText>(R.id.min_et)!!
		val secondsEt = dialogView.findViewById<EditText>(R.id.sec_et)!!
		val msEt = dialogView.findViewById<EditText>(R.id.ms_et)!!
		
		var min = 0
		var max = 0

		overlay?.let { current ->
			if (isStartTime) {
				min = 0
				// The start must be at least one second before the end: an end of 5000 gives a max
				// of 4000, and ends under 1000 clamp to 0.
				max = kotlin.math.max(current.endTime - 1000, 0)
			} else {
				// The end must be one second past the start, capped at the current end: start 2000
				// and end 2500 give a min of 2500.
				min = current.startTime + 1000
				min = kotlin.math.min(current.endTime, min)
				max = current.sourceDuration
			}
			val minStr = TimeFormatter.formatTime(min, true, true)
			val maxStr = TimeFormatter.formatTime(max, true, true)
			builder.setMessage(getString(R.string.time_range_message, minStr, maxStr))
			
			// Splits milliseconds into fields: 83250 gives 250 ms, then 83 s, which becomes 23 s
			// and 1 min.
			var time = if (isStartTime) current.startTime else current.endTime
			val msIn = time % 1000
			time /= 1000
			val secIn = (time % 60).toLong()
			val minIn = (time / 60).toLong()

			minutesEt.setText(minIn.toString())
			secondsEt.setText(secIn.toString())
			msEt.setText(msIn.toString())
		}

		// The handler is null because the real one is attached after show, and the default one
		// would dismiss even on invalid input.
		builder.setPositiveButton(android.R.string.ok, null)
		builder.setNegativeButton(android.R.string.cancel, ::onCancelClicked)
		val dialog = builder.create()
		
		// The positive button exists only once the dialog is shown, so rebinding waits for this
		// listener.
		dialog.setOnShowListener { di -> bindConfirmButton(minutesEt, secondsEt, msEt, min, max, dialog, di) }
		
		return dialog
	}

	// Replaces the positive button's click handling so an invalid value keeps the dialog open.
	private fun bindConfirmButton(
		minutesEt: EditText,
		secondsEt: EditText,
		msEt: EditText,
		minV: Int,
		maxV: Int,
		dialog: AlertDialog,
		di: DialogInterface
	) {
		(di as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
			.setOnClickListener { onConfirmClicked(minutesEt, secondsEt, msEt, minV, maxV, dialog, it) }
	}

	private fun onConfirmClicked(
		minutesEt: EditText,
		secondsEt: EditText,
		msEt: EditText,
		minV: Int,
		maxV: Int,
		dialog: AlertDialog,
		view: View
	) {
		val minutesStr = minutesEt.text.toString()
		val secondsStr = secondsEt.text.toString()
		val msStr = msEt.text.toString()
		var time = 0
		var success = false
		try {
			// An empty or non-numeric field throws and counts as invalid. Fields are not
			// range-checked one by one, so 0 min and 90 s is accepted as 90000.
			time =
				(Integer.parseInt(minutesStr) * 60 + Integer.parseInt(secondsStr)) * 1000 + Integer.parseInt(msStr)
			// Both bounds are inclusive.
			success = minV <= time && time <= maxV
		} catch (e: Exception) {
			e.printStackTrace()
			success = false
		}

		if (success) {
			getListener()?.onTimeSet(time, isStartTime)
			dialog.dismiss()
		} else {
			val toast = Toast.makeText(requireContext(), "The value is not valid", Toast.LENGTH_SHORT)
			toast.setGravity(Gravity.CENTER, 0, 0)
			toast.show()
		}
	}

	private companion object {
		private fun onCancelClicked(di: DialogInterface, which: Int) = Unit
	}
}
