/*
 * Shows a borderless, full-width dialog with three priced choices (daily, weekly, monthly) and a
 * cancel button, each price label built from currency plus the matching entry of list. newInstance
 * fills list, and onCreate and onSaveInstanceState carry list and currency across recreation. A
 * choice is passed to onZainOptionSelected when it is set, and then the dialog is dismissed. Every
 * exit path (a button, releasing the back key, the dismiss listener) sets the shared
 * isZainDialogShown flag to false.
 */
package telteria.apps.nordelia.utils.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.interfaces.OnZainOptionSelected

class ZainOptionsDialogFragment : DialogFragment(), View.OnClickListener {

    private var btnDaily:         CustomTextView? = null
    private var btnWeekly:        CustomTextView? = null
    private var btnMonthly:       CustomTextView? = null
    private var btnCancel:        CustomTextView? = null
    private var currentFragment: Fragment? = null
    /**
     * Prices read by index: 0 is daily, 1 weekly and 2 monthly. It needs at least three entries
     * before the view is built, or indexing throws.
     */
    var list=ArrayList<String>()
    /**
     * Joined to each price with one space. For example, currency "X" and list[0] "5" give "X 5" as
     * the format argument.
     */
    var currency=""
    /**
     * Receives the chosen plan. When it is null, a click only dismisses the dialog.
     */
    var onZainOptionSelected: OnZainOptionSelected? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Restores the keys written in onSaveInstanceState. A missing key keeps the current value,
        // so the labels can be rebuilt after recreation.
        if (savedInstanceState != null) {
            list = savedInstanceState.getStringArrayList("list") ?: list
            currency = savedInstanceState.getString("currency") ?: currency
        }
    }

    /**
     * The listener is not saved here, so a recreated instance has a null onZainOptionSelected
     * until a caller sets it again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("list", list)
        outState.putString("currency", currency)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.zain_options, container, false)
        // context!! throws if the fragment is not attached at this point.
        GeneralUtils.setContextWrapper(context!!, "ar")

        initViewsAndListeners(view)
        return view
    }


    /**
     * Each null check guards both the label and the listener. A layout without one of the ids
     * skips that button, and its list index is never read.
     */
    private fun initViewsAndListeners(rootView: View) {
        btnDaily = rootView.findViewById(R.id.daily)
        btnWeekly = rootView.findViewById(R.id.weekly)
        btnMonthly = rootView.findViewById(R.id.monthly)
        btnCancel = rootView.findViewById(R.id.cancel)


        if (btnDaily != null) {
            btnDaily?.setText(getString(R.string.daily,currency+" "+list[0]))
        }

        if (btnWeekly != null) {
            btnWeekly?.setText(getString(R.string.weekly,currency+" "+list[1]))
        }

        if (btnMonthly != null) {
            btnMonthly?.setText(getString(R.string.monthly_option,currency+" "+list[2]))
        }


        if (btnDaily != null) {
            btnDaily?.setOnClickListener(this)
        }

        if (btnWeekly != null) {
            btnWeekly?.setOnClickListener(this)
        }

        if (btnMonthly != null) {
            btnMonthly?.setOnClickListener(this)
        }

        if (btnCancel != null) {
            btnCancel?.setOnClickListener(this)
        }
    }


    /**
     * Matches the clicked view against the stored buttons. Each plan button calls its listener
     * method before dismissing, while cancel notifies no one.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            if (view == btnCancel) {
                isZainDialogShown = false
                dismiss()
                return
            }

            if (view == btnDaily) {
                if (onZainOptionSelected != null) onZainOptionSelected!!.onDailySelected()
                isZainDialogShown = false
                dismiss()
                return
            }

            if (view == btnWeekly) {
                if (onZainOptionSelected != null) onZainOptionSelected!!.onWeeklySelected()
                isZainDialogShown = false
                dismiss()
                return
            }

            if (view == btnMonthly) {
                if (onZainOptionSelected != null) onZainOptionSelected!!.onMonthlySelected()
                isZainDialogShown = false
                dismiss()
                return
            }
        }
    }


    /**
     * Runs on every start after the dialog exists, so the key listener, the dismiss listener and
     * the window layout are applied again each time.
     */
    override fun onStart() {
        super.onStart()

        val dialog = getDialog()

        if (dialog != null && dialog.getWindow() != null) {
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                    // Handles only ACTION_UP of the back key. ACTION_DOWN returns false and passes
                    // through, so one press dismisses once.
                    val isKeyEventHandled = keyCode == KeyEvent.KEYCODE_BACK
                            && event != null
                            && event.action == KeyEvent.ACTION_UP

                    if (isKeyEventHandled) {
                        isZainDialogShown = false
                        this@ZainOptionsDialogFragment.dismiss()
                    }

                    return isKeyEventHandled
                }
            })

            // Replaces the dismiss listener that DialogFragment installs, so it forwards to the
            // fragment's own onDismiss to keep that handling after clearing the flag.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    isZainDialogShown = false
                    if (dialog != null) this@ZainOptionsDialogFragment.onDismiss(dialog)
                }
            })

            // Full width with wrapped height. The transparent background removes the default
            // dialog frame behind the inflated layout.
            dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun setCurrentFragment(currentFragment: Fragment) {
        this.currentFragment = currentFragment
    }

    companion object {
        /**
         * Shared by all instances. This class only ever sets it to false, on each dismissal path.
         */
        var isZainDialogShown = false

        /**
         * Sets list but not currency, so a caller must assign currency before the view is created
         * for it to appear in the labels.
         */
        fun newInstance(fragment: Fragment,list: ArrayList<String>): ZainOptionsDialogFragment {
            val zainDialogFragment = ZainOptionsDialogFragment()
            zainDialogFragment.setCurrentFragment(fragment)
            zainDialogFragment.list=list
            return zainDialogFragment
        }
    }
}
