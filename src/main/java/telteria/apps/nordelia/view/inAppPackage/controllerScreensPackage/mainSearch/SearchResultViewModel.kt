/*
 * Supplies fixed data for the search results screen: three Arabic trending terms, an empty
 * publication list and four store entries. Each call builds a new list, so a caller can change its
 * copy without affecting later results.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainSearch

import android.content.Context

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper.FeatureContentModel

class SearchResultViewModel(val context: Context) {

    fun getTrending(): java.util.ArrayList<String> {
        val list = java.util.ArrayList<String>()

        list.add("صحة")
        list.add("فاكهة")
        list.add("فيتامينات")

        return list
    }

    /**
     * Always returns a new empty list; with Any as the element type, nothing limits what callers
     * may add.
     */
    fun getPublicationSearch(): java.util.ArrayList<Any> {
        val list = java.util.ArrayList<Any>()

        return list
    }

    fun getStoreSearch(): java.util.ArrayList<FeatureContentModel> {
        val list = java.util.ArrayList<FeatureContentModel>()

        // Each entry repeats its title as the first and third argument, with an empty second one.
        list.add(FeatureContentModel("Atrial Fibrillation" , "" , "Atrial Fibrillation"))
        list.add(FeatureContentModel("Acute Kidney Failure" , "" , "Acute Kidney Failure"))
        list.add(FeatureContentModel("Bone and Joint Health" , "" , "Bone and Joint Health"))
        list.add(FeatureContentModel("Cardiovascular Health" , "" , "Cardiovascular Health"))

        return list
    }

}
