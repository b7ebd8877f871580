/*
 * Maps a fixed option code to one action on a StationFilterDialog when its view is clicked. Most
 * codes write a number into selectedValue or selectedType, one clears the search text and one
 * calls applyFilters.
 */
package de.taldavo.benradioclock.helper

import android.view.View

class FilterDialogClickListener(
    val dialog: StationFilterDialog,
    val option: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Codes are not in the order of the values they set: option 10 sets selectedValue 1, while
        // option 0 sets 10. Any code outside 0 to 22, negatives included, falls to selectedValue
        // 9.
        when (option) {
            0 -> dialog.selectedValue = 10
            1 -> dialog.selectedType = 0
            2 -> dialog.selectedValue = 11
            3 -> dialog.selectedValue = 12
            4 -> dialog.selectedValue = 13
            // The safe call skips the clear when the dialog has no search field.
            5 -> dialog.searchField?.setText("")
            6 -> dialog.applyFilters()
            7 -> dialog.selectedType = 1
            8 -> dialog.selectedType = 2
            9 -> dialog.selectedType = 3
            10 -> dialog.selectedValue = 1
            11 -> dialog.selectedType = 4
            12 -> dialog.selectedType = 5
            13 -> dialog.selectedType = 6
            14 -> dialog.selectedType = 7
            15 -> dialog.selectedValue = 0
            16 -> dialog.selectedValue = 2
            17 -> dialog.selectedValue = 3
            18 -> dialog.selectedValue = 4
            19 -> dialog.selectedValue = 5
            20 -> dialog.selectedValue = 6
            21 -> dialog.selectedValue = 7
            22 -> dialog.selectedValue = 8
            else -> dialog.selectedValue = 9
        }
    }
}
