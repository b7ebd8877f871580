/*
 * Builds the station-filter dialog in code as a scrolled vertical list: a language radio group, a
 * country radio group, a text field for custom words, and clear and apply buttons. Each button is
 * wired to a FilterDialogClickListener with an option number, taken from the companion tables or 5
 * and 6. applyFilters copies the current choices into FindStationActivity's static filter fields
 * and broadcasts APPLY_FILTER.
 */
package de.taldavo.benradioclock.helper

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import de.taldavo.benradioclock.R
import de.taldavo.benradioclock.activities.FindStationActivity

/**
 * Picks a language (selectedType 0-7), a country (selectedValue 0-13) and custom words. Each
 * choice goes through FilterDialogClickListener; its option numbers are listed below per code.
 */
class StationFilterDialog : DialogFragment() {

    var selectedType: Int = 0
    var selectedValue: Int = 0
    var searchField: EditText? = null
    private var customText: String = ""

    /**
     * Takes effect only if called before onCreateView, which reads these fields to preselect the
     * radio buttons and prefill the text.
     */
    fun setItemsState(language: Int, country: Int, custom: String) {
        selectedType = language
        selectedValue = country
        customText = custom
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        layout.addView(TextView(context).apply { setText(R.string.filter_language) })
        layout.addView(radioGroup(resources.getStringArray(R.array.filter_languages), LANGUAGE_OPTIONS, selectedType))
        layout.addView(TextView(context).apply { setText(R.string.filter_country) })
        layout.addView(radioGroup(resources.getStringArray(R.array.filter_countries), COUNTRY_OPTIONS, selectedValue))

        layout.addView(TextView(context).apply { setText(R.string.filter_custom) })
        searchField = EditText(context).apply { setText(customText) }
        layout.addView(searchField)
        layout.addView(Button(context).apply {
            setText(R.string.filter_clear)
            setOnClickListener(FilterDialogClickListener(this@StationFilterDialog, 5))
        })
        layout.addView(Button(context).apply {
            setText(R.string.filter_apply)
            setOnClickListener(FilterDialogClickListener(this@StationFilterDialog, 6))
        })

        val scrollView = ScrollView(context)
        scrollView.addView(layout)
        return scrollView
    }

    /**
     * Pairs labels[i] with options[i] by index and checks the button whose index equals checked:
     * in the language group with checked 2, the third button is checked and its tap sends option
     * 8. A checked value out of range leaves no button checked. Each button gets a generated id,
     * since RadioGroup.check selects by id.
     */
    private fun radioGroup(labels: Array<String>, options: IntArray, checked: Int): RadioGroup {
        val group = RadioGroup(requireContext())
        for (i in options.indices) {
            val button = RadioButton(requireContext())
            button.text = labels[i]
            button.id = View.generateViewId()
            button.setOnClickListener(FilterDialogClickListener(this, options[i]))
            group.addView(button)
            if (i == checked) {
                group.check(button.id)
            }
        }
        return group
    }

    fun applyFilters() {
        FindStationActivity.filterLanguage = selectedType
        FindStationActivity.filterCountry = selectedValue
        // Falls back to the stored customText when the text field was never created.
        FindStationActivity.filterCustom = searchField?.text?.toString() ?: customText
        val context = requireContext()
        // setPackage limits the broadcast to receivers in this app.
        context.sendBroadcast(Intent("APPLY_FILTER").setPackage(context.packageName))
        dismiss()
    }

    // Closes the dialog without applying anything, e.g. when the activity pauses.
    fun dismissOnly() {
        // dismissAllowingStateLoss also works after the activity has saved its state, where
        // dismiss would throw; isAdded skips a dialog that is not attached.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        // FilterDialogClickListener option for each language code 0-7 and country code 0-13
        // (23 stands for any option that selects country 9).
        val LANGUAGE_OPTIONS = intArrayOf(1, 7, 8, 9, 11, 12, 13, 14)
        val COUNTRY_OPTIONS = intArrayOf(15, 10, 16, 17, 18, 19, 20, 21, 22, 23, 0, 2, 3, 4)
    }
}
