/*
 * Reads and writes the list of diagnosis ids kept on the user object stored by
 * SharedPreferencesUtils, and marks matching categories as selected.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

import android.content.Context

import telteria.apps.nordelia.utils.SharedPreferencesUtils

import nordelia.telteria.net.service.store.models.Category

class EditDiagnosisViewModel{

    fun getMyDiagnosis(context :Context):ArrayList<String>{
        return SharedPreferencesUtils.getUser(context).diagnoses

    }

    /**
     * Sets isChecked on every category whose id appears in selectedIds, leaves unmatched
     * categories with their current flag, and returns the same list instance. For example, with
     * ids [a, b] and categories a and c, only a becomes checked.
     */
    fun getAllDiagnosisWithSelection(list:ArrayList<Category> ,selectedIds:ArrayList<String>):ArrayList<Category>{
        for (category:Category in list){
            val matches: ArrayList<String> = ArrayList()
            for(id:String in selectedIds){
                if (category.id == id){
                    matches.add(id)
                }
            }
            for(id:String in matches){
                category.isChecked = true
            }
        }
        return list
    }
     fun saveSelectedDiagnosis(context: Context,diagnosis:ArrayList<String>){
         val user = SharedPreferencesUtils.getUser(context)
         user.diagnoses = diagnosis
         SharedPreferencesUtils.saveUser(context,user)
     }
}
