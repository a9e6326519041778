package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.content.Context

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests.InterestsListCallBack

import nordelia.telteria.net.service.store.init.InitApi

import net.telteria.nordelia.networking.Interface.ApiService

/**
 * Loads the interest categories for the profile-creation step and hands them to the callback.
 */
class InterestsViewModel(private val context: Context) {

    fun getInterestsList(callback: InterestsListCallBack) {
        val call = InitApi.getRetrofitInstance().create(ApiService::class.java).interestsList()
        loadCategories(context, call, callback::onInterestsReceived, callback::onFailed)
    }
}
