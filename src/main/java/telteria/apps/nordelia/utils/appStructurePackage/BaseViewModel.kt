/*
 * Generic ViewModel base exposing one mutable LiveData of ApiResult<T> for results of type T.
 */
package telteria.apps.nordelia.utils.appStructurePackage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import nordelia.telteria.net.service.store.models.ApiResult

open class BaseViewModel<T>: ViewModel() {
    var apiResult: MutableLiveData<ApiResult<T>> = MutableLiveData<ApiResult<T>>()
}
