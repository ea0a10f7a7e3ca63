package app.collage.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gardatro.acapellaeditor.R
import app.collage.CollageActivity
import app.overlay3.OverlayControls as IVideoOverlay
import app.util.TimeFormatter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref

class TimeInputDialog : DialogFragment() {
	private var listener: TimeSetListener? = null
	private var isStartTime = true
	private var overlay: IVideoOverlay? = null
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
		// If the index is out of range, overlay stays null: no message, empty fields, and min and
		// max both 0.
		if (index < list.size) overlay = list[index] as IVideoOverlay
		isStartTime = requireArguments().getBoolean("BUNDLE_IS_START_TIME", true)
		
		val dialogView = layoutInflater.inflate(R.layout.dialog_time_input, null)
		builder.setView(dialogView)
		
		val minutesEt = dialogView.findViewById<EditText>(R.id.min_et)!!
		val secondsEt = dialogView.findViewById<EditText>(R.id.sec_et)!!
		val mmsEt = dialogView.findViewById<EditText>(R.id.ms_et)!!
		
		val min = Ref.IntRef()
		val max = Ref.IntRef()

		overlay?.let { o ->
			if (isStartTime) {
				min.element = 0
				// The start must stay at least 1000 ms before the end, floored at 0. For example,
				// end 800 gives a maximum of 0.
				max.element = kotlin.math.max(o.endTime - 1000, 0)
			} else {
				min.element = o.startTime + 1000
				// Clamps so the lower bound never exceeds the end time. For example, start 5000
				// and end 5500 give 6000, clamped to 5500.
				min.element = kotlin.math.min(o.endTime, min.element)
				max.element = o.sourceDuration
			}
			val minStr = TimeFormatter.formatTime(min.element, true, true)
			val maxStr = TimeFormatter.formatTime(max.element, true, true)
			builder.setMessage(getString(R.string.time_range_message, minStr, maxStr))
			
			// Splits milliseconds into fields. For example, 125300 becomes 2 min, 5 s and 300 ms.
			var time = if (isStartTime) o.startTime else o.endTime
			val mmsIn = time % 1000
			time /= 1000
			val secIn = (time % 60).toLong()
			val minIn = (time / 60).toLong()

			minutesEt.setText(minIn.toString())
			secondsEt.setText(secIn.toString())
			mmsEt.setText(mmsIn.toString())
		}

		// A null listener here, and the handler set in the show listener below, keep the dialog
		// from closing on its own.
		builder.setPositiveButton(android.R.string.ok, null)
		builder.setNegativeButton(android.R.string.cancel, ::onCancelClicked)
		val dialog = builder.create()
		
		dialog.setOnShowListener { di -> bindConfirmButton(minutesEt, secondsEt, mmsEt, min, max, dialog, di) }
		
		return dialog
	}

	// Replaces the positive button's click handling so an invalid value keeps the dialog open.
	private fun bindConfirmButton(
		minutesEt: EditText,
		secondsEt: EditText,
		mmsEt: EditText,
		minV: Ref.IntRef,
		maxV: Ref.IntRef,
		dialog: AlertDialog,
		di: DialogInterface
	) {
		(di as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
			.setOnClickListener { onConfirmClicked(minutesEt, secondsEt, mmsEt, minV, maxV, dialog, it) }
	}

	private fun onConfirmClicked(
		minutesEt: EditText,
		secondsEt: EditText,
		mmsEt: EditText,
		minV: Ref.IntRef,
		maxV: Ref.IntRef,
		dialog: AlertDialog,
		view: View
	) {
		val minutesStr = minutesEt.text.toString()
		val secondsStr = secondsEt.text.toString()
		val mmsStr = mmsEt.text.toString()
		var time = 0
		var success = false
		try {
			// Empty or non-numeric fields throw here and are reported as invalid, keeping the
			// dialog open.
			time =
				(Integer.parseInt(minutesStr) * 60 + Integer.parseInt(secondsStr)) * 1000 + Integer.parseInt(mmsStr)
			success = minV.element <= time && time <= maxV.element
		} catch (e: Exception) {
			e.printStackTrace()
			success = false
		}

		if (success) {
			getListener()?.onTimeSet(time, isStartTime)
			dialog.dismiss()
		} else {
			val toast = Toast.makeText(requireContext(), "The value is not valid", Toast.LENGTH_SHORT)
			toast.setGravity(17, 0, 0)
			toast.show()
		}
	}

	private companion object {
		private fun onCancelClicked(di: DialogInterface, which: Int) = Unit
	}
}
