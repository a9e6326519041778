/*
 * Keeps the user's search history as a list of strings saved in shared preferences, next to a
 * fixed trending list. The list is loaded once when the object is built and kept in memory, and
 * each change writes the whole list back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.content.Context

import java.util.ArrayList

import telteria.apps.nordelia.utils.SharedPreferencesUtils

class SearchViewModel(val context: Context) {
    /**
     * Null when nothing has been saved yet; getSearch and addSearchKey both treat null as empty.
     */
    private var searchList: java.util.ArrayList<*>? = SharedPreferencesUtils.getSavedObjectFromPreference(context, "PrefFile", "searchSharedPreference", ArrayList<String>().javaClass)

    fun getTrending(): java.util.ArrayList<String> {
        val list = java.util.ArrayList<String>()

        list.add("صحة")
        list.add("فاكهة")
        list.add("فيتامينات")

        return list
    }

    fun getSearch(): java.util.ArrayList<String> {

        if (searchList == null) {
            return java.util.ArrayList()
        } else {
            // Returns the live list, so changes made by the caller alter the history that the next
            // save writes.
            return searchList as java.util.ArrayList<String>
        }
    }

    fun addSearchKey(search: String) {

        if (searchList == null) {
            searchList = java.util.ArrayList<String>()
        }

        // A duplicate is skipped and nothing is written, so a term added twice keeps one entry in
        // its first position.
        if (!searchList!!.contains(search)) {
            (searchList as java.util.ArrayList<String>).add(search)

            SharedPreferencesUtils.saveObjectToSharedPreference(context, "PrefFile", "searchSharedPreference", searchList as java.util.ArrayList<String>)
        }
    }

    fun clearSearchHistory() {
        // Replaces the list instead of emptying it, so a list returned earlier by getSearch keeps
        // its old items.
        val searchList = java.util.ArrayList<String>()
        this.searchList = searchList
        SharedPreferencesUtils.saveObjectToSharedPreference(context, "PrefFile", "searchSharedPreference", searchList)
    }

}
