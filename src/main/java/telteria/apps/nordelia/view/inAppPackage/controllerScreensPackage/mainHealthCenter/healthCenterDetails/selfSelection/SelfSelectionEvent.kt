/*
 * Holds one selection state: a single chosen Feed, a list of chosen Feeds and a list of unchosen
 * Feeds, each nullable and null until a setter runs, plus an isAdded flag. It has no logic of its
 * own, and every value is read and written through its plain accessors.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection

import java.util.ArrayList

import nordelia.telteria.net.service.store.models.Feed

class SelfSelectionEvent {
    private var selectedItem: Feed? = null


    private var arrayOfselectedItem: ArrayList<Feed>? = null

    fun getSelectedItem(): Feed? {
        return selectedItem
    }

    fun setSelectedItem(selectedItem: Feed?) {
        this.selectedItem = selectedItem
    }

    fun getArrayOfselectedItem(): ArrayList<Feed>? {
        return arrayOfselectedItem
    }

    fun setArrayOfselectedItem(arrayOfselectedItem: ArrayList<Feed>?) {
        this.arrayOfselectedItem = arrayOfselectedItem
    }

    private var arrayOfUnselectedItem: ArrayList<Feed>? = null
    fun getArrayOfUnselectedItem(): ArrayList<Feed>? {
        return arrayOfUnselectedItem
    }

    fun setArrayOfUnselectedItem(arrayOfUnselectedItem: ArrayList<Feed>?) {
        this.arrayOfUnselectedItem = arrayOfUnselectedItem
    }

    /**
     * Defaults to true, and nothing in this class changes it after construction.
     */
    var isAdded:Boolean=true

}
