/*
 * Shows and edits the signed-in user's general profile: name, email, phone with a country picker,
 * birth date, gender, marital status, height, weight, smoking, blood type and the profile photo.
 * Data arrives from three places: the cached profile rendered at once in onViewCreated,
 * GeneralViewModel's profile fetch (also started by pull-to-refresh), and ProfileCreationViewModel
 * results. All three are rendered by setData. Each field opens a full-screen editor fragment, and
 * the Save*Event subscribers, registered only between onStart and onStop, re-read the user from
 * SharedPreferencesUtils, refresh that field and call updateUser. Photos come from the camera
 * (request 2) or ImageGridActivity (REQUEST_CODE_SELECT), after the runtime permission is granted,
 * and come back through onActivityResult, which also carries the logout result from the
 * more-options dialog.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.hbb20.CountryCodePicker
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_general.*
import kotlinx.android.synthetic.main.fragment_general.view.*

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.PicassoImageLoader
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextLeft
import telteria.apps.nordelia.utils.dialogs.ImageSourceCallback
import telteria.apps.nordelia.utils.dialogs.ImageSourceDialogFragment
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.events.ProfileRecievedEvent
import telteria.apps.nordelia.utils.events.SaveBirthDateEvent
import telteria.apps.nordelia.utils.events.SaveBloodTypeEvent
import telteria.apps.nordelia.utils.events.SaveGenderEvent
import telteria.apps.nordelia.utils.events.SaveHeightWeightEvent
import telteria.apps.nordelia.utils.events.SaveMartialStatusEvent
import telteria.apps.nordelia.utils.events.SaveSmokingEvent
import telteria.apps.nordelia.utils.generalUtils.DateUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.ChangeMobileNumber
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.moreOption.MoreOptionsDialogFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.ProfileCreationViewModel

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GeneralFragment : BaseView() {

    private var shouldUpclose_viewdate: Boolean = false
    /**
     * Path of the most recently chosen photo; onActivityResult sets it and then stores it as the
     * user's localImage before uploading.
     */
    private var filePath : String = ""
    /**
     * Display name derived by setData; the full-name focus listener compares edits against it, and
     * isNeedRefresh checks it to decide whether the header should show the phone number.
     */
    var name: String? = ""
    /**
     * Email shown by setData; isNeedRefresh requires both this and name to be blank before it
     * writes the phone number into the header.
     */
    var email: String? = ""
    private var userProfileResponse : UserProfileResponse? = null

    var toolbar: AppBarLayout? = null
    /**
     * The getter runs ViewModelProviders.of(this).get on every access, but the provider returns
     * one instance per fragment, so the observer registered in onViewCreated and the updateUser
     * calls below share the same apiResult.
     */
    private val userViewModel: ProfileCreationViewModel
        get() = ViewModelProviders.of(this).get(ProfileCreationViewModel::class.java)

    /**
     * Same per-fragment lookup as userViewModel; this one serves getUserProfile, whose results are
     * handled by the second observer in onViewCreated.
     */
    private val viewModel: GeneralViewModel
        get() = ViewModelProviders.of(this).get(GeneralViewModel::class.java)

    /**
     * Items returned by the image picker; addImageToTheUser only uses the first one.
     */
    private var images: ArrayList<ImageItem>? = null

    /**
     * Restores the camera output path and URI so that a capture result delivered after the
     * fragment was recreated can still be read in the request-2 branch of onActivityResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("mCurrentPhotoPath")?.let { mCurrentPhotoPath = it }
        savedInstanceState?.getParcelable<Uri>("photoURI")?.let { photoURI = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both fields are lateinit and are set only once startCameraIntent has created a file, so
        // they are saved only when initialised; reading an uninitialised lateinit would throw.
        if (::mCurrentPhotoPath.isInitialized) outState.putString("mCurrentPhotoPath", mCurrentPhotoPath)
        if (::photoURI.isInitialized) outState.putParcelable("photoURI", photoURI)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_general, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GeneralUtils.setContextWrapper(context!!,"ar")
        // Results of updateUser calls re-render the screen only when they carry a profile; an
        // error result is ignored by this observer.
        userViewModel.apiResult.observe(viewLifecycleOwner, Observer<ApiResult<UserProfileResponse>> { result ->
            if(userViewModel.apiResult.value?.result!= null)
                setData(userViewModel.apiResult.value!!.result!!)
        })
        // Configures the shared ImagePicker before any photo action can be started from this
        // screen.
        initTheChangeImageLibaray()
        StatisticsManager.onScreenViewStatistics(StatisticsManager.profilePageView,activity!!)

        // Handles getUserProfile outcomes. The failure branch runs when result is null or
        // isOffline is true or null, since "!= false" counts a missing flag as offline; otherwise
        // the profile is cached and rendered.
        viewModel.apiResult.observe(viewLifecycleOwner, Observer<ApiResult<UserProfileResponse>> { result ->

            if (viewModel.apiResult.value!!.result == null || viewModel.apiResult.value?.isOffline != false)
            {
                // Stops the pull-to-refresh spinner on the failure branch; on success setData
                // stops it.
                view?.refreshLayout?.finishRefresh()
                val errorMessgae = viewModel.apiResult.value!!.error!!
                // A no-internet error alerts only when no profile came back; any other error
                // always alerts. Then any profile that is present is still rendered, so an offline
                // result that has data (for example a no-internet error with a result) updates the
                // screen without an alert.
                if (errorMessgae == getString(R.string.no_internet_connection)){
                    if (viewModel.apiResult.value?.result == null){
                        GeneralUtils.alert(activity!!, errorMessgae, R.color.alertred).show()}
                }

                else{
                    GeneralUtils.alert(activity!!, errorMessgae, R.color.alertred).show()}
                    if (viewModel.apiResult.value!!.result !=null)
                    {
                        setData(viewModel.apiResult.value!!.result!!)

                    }

            }

            else {
                // Caching the fresh profile lets the next visit render it at once through
                // CachingUtils.getProfile in this method.
                CachingUtils.saveProfile(activity!!, viewModel.apiResult.value!!.result!!)

                val user = SharedPreferencesUtils.getUser(activity!!)
                // Copies the server's user id into the stored user so later reads of
                // SharedPreferencesUtils see the same id as the profile.
                user.userId = viewModel.apiResult.value!!.result!!.user.id
                SharedPreferencesUtils.saveUser(activity!!, user)

                CachingUtils.saveProfileIsLoaded(context!!, true)
                setData(viewModel.apiResult.value!!.result!!)
            }
        })

        // init starts the network fetch; the cached profile, if any, fills the screen right after
        // without waiting for that request to finish.
        init(view)

        val profile = CachingUtils.getProfile(activity!!)
        if (profile != null) {
            setData(profile)
        }
    }

    /**
     * Wires the listeners that do not depend on profile data and starts the first profile fetch;
     * it runs once per created view.
     */
    private fun init(view: View) {
        // This snapshot of the stored user is captured by the close listener, so closing uses the
        // localImage stored when the view was created.
        val user = SharedPreferencesUtils.getUser(activity!!)
        // Birth date, height and weight are edited in separate fragments opened on click, so their
        // cursors are hidden.
        view.et_birth_date.editText.isCursorVisible = false
        view.et_height.editText.isCursorVisible = false
        view.et_weight.editText.isCursorVisible = false
        view.phone_picker.changeDefaultLanguage(CountryCodePicker.Language.ARABIC)
        view.phone_picker.setExcludedCountries("il")
        viewModel.getUserProfile(activity!!, isFromHomeScreen = false)
        view.profile_picture.setOnClickListener { updateProfilePhotoProcess() }
        view.refreshLayout.setEnableRefresh(true)//是否启用下拉刷新功能
        view.refreshLayout.setEnableLoadMore(false)
        // Refresh runs the same fetch as the first load; the spinner is stopped either in setData
        // or on the failure branch of the observer.
        view.refreshLayout.setOnRefreshListener {
            viewModel.getUserProfile(activity!!, isFromHomeScreen = false)
        }

        view.moreImageView.setOnClickListener { openMoreOptionDialog() }

        // While the phone field has focus its hint is blanked; when focus leaves, the hint is
        // rebuilt as "select" followed by "phone".
        view.et_phone.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                et_phone.setHint(R.string.empty)

            else
            {
                et_phone.setHint(getString(R.string.select) + " " + getString(R.string.phone))
            }
        }

        // Calls updateUser with the stored local image, then pops this screen through the
        // activity's back handling.
        view.close_view.setOnClickListener {
            userViewModel.updateUser(activity!!, File(user.localImage), true, false, false)
            activity!!.onBackPressed()

        }
    }

    /**
     * Renders a server profile into every field and rebinds all focus and click listeners, so each
     * call's lambdas capture that call's values. The isAdded guard covers observers or events that
     * fire after the fragment has detached, when view!! would throw.
     */
    private fun setData(userProfile: UserProfileResponse) {
        if (!isAdded)
            return

        view!!.refreshLayout.finishRefresh()

        // Uses the first name alone when the last name is null, the last name alone when the first
        // name is null, and otherwise "first last". For example first "A" and last null gives "A",
        // and "A" with "B" gives "A B".
        name = if (null == userProfile.user?.lastName) userProfile.user?.firstName else if (null == userProfile.user?.firstName) userProfile.user?.lastName else userProfile.user?.firstName + " " + userProfile.user?.lastName

        // Header fallback order is the name, then the email, then the phone extension and number
        // joined without a space, so "+1" and "555" show as "+1555".
        user_name.setText("")
        if (!name.isNullOrBlank()) {
            user_name.setText(name)
        } else {

            if(!userProfile.profile.email.isBlank()){
                user_name.setText(userProfile.profile.email)
            }
            else{

                val code = userProfile.phone.phoneExt
                val phone = userProfile.phone.phoneNumber
                user_name.setText(code+phone)
            }

        }

        email = userProfile.profile?.email
        // A missing phone becomes an empty string so that the isEmpty check further down skips
        // setting the field.
        val phone = if (userProfile.phone != null && userProfile.phone.phoneNumber != null) userProfile.phone?.phoneNumber else ""

        // These locals hold the raw tag values found below and are captured by the click
        // listeners, which pass them to the editor fragments; each stays null when its tag is
        // absent.
        var genderToPass : String? = null
        var martialStatus : String? = null
        var heightValue : String? = null
        var weightValue : String? = null
        var smokingValue : String? = null
        var bloodTypeValue : String? = null


        // When the full-name field loses focus while the fragment is visible and the text differs
        // from name, the text is split on spaces into first and last name, stored, and sent with
        // updateUser. For example "A B" gives first "A" and last "B", and "A" gives first "A" and
        // last "".
        view!!.et_full_name.editText.setOnFocusChangeListener { view, b ->

            if (b)
                et_full_name.editText.requestFocus()


            // The isVisible check keeps a focus loss caused by leaving the screen from saving
            // anything.
            if(!b && this@GeneralFragment.isVisible)
            {
                val user =  SharedPreferencesUtils.getUser(activity!!)
                if(et_full_name.editText.text.toString() != name){

                    user.fullName = et_full_name.editText.text.toString()

                    if(user.fullName!!.contains(" ")){
                        user.firstName = user.fullName!!.split(" ")[0]
                        user.lastName = user.fullName!!.split(" ")[1]

                    }

                    else
                    {
                        user.firstName = user.fullName
                        user.lastName = ""
                    }

                    SharedPreferencesUtils.saveUser(activity!!, user)


                userViewModel.updateUser(context!!, File(user.localImage), true, false)
                }
            }

        }

        // On focus loss the email is saved and synced either when the field was cleared from a
        // non-empty stored email, or when it differs from the stored one and passes
        // GeneralUtils.emailValdition; any other non-empty text shows the emailMsg alert and is
        // not stored.
        view!!.et_email.editText.setOnFocusChangeListener { view, b ->
            if (b)
                et_email.editText.requestFocus()


            if(!b && this@GeneralFragment.isVisible)
            {
                val user =  SharedPreferencesUtils.getUser(activity!!)
                if( (et_email.editText.text.toString().length == 0 && et_email.editText.text.toString() != user.email) || (et_email.editText.text.toString() != user.email && (GeneralUtils.emailValdition(et_email.editText.text.toString()))  ) )  {

                    user.email = et_email.editText.text.toString()

                    SharedPreferencesUtils.saveUser(activity!!, user)
                    userViewModel.updateUser(context!!, File(user.localImage), true, false)

                }
                else if (et_email.editText.text.toString().length > 0){
                    GeneralUtils.alert(activity!!, getString(R.string.emailMsg), R.color.red).show()
                }
            }

        }

        if (name != null && !name.isNullOrBlank())
            et_full_name.editText.setText(name)
        else
            setEmptyEditText(et_full_name.editText)

        if (email != null && email!!.isEmpty())
            setEmptyEditText(et_email.editText)
        else
            et_email.editText.setText(email)

        // This sets only the number; when an extension exists, the branch below overwrites it with
        // "extension number".
        if (!phone!!.isEmpty())
            et_phone.setText(phone)
        if (userProfile.profile != null){
                if (userProfile.profile.birthDate != null && userProfile.profile.birthDate.isNotEmpty())
                    et_birth_date.editText.setText(DateUtils.convertFromServerFormat(userProfile.profile.birthDate))
                else
                    setEmptyEditText(et_birth_date.editText)

        }
        // With an extension, the picker's default country comes from its numeric code with "+"
        // removed, so "+44" becomes 44; an extension that is not numeric makes toInt throw.
        // Without an extension, the profile country's ISO code is used when present.
        if (userProfile.phone != null && userProfile.phone.phoneExt != null && userProfile.phone.phoneExt.isNotEmpty()) {
            val phone_ext = userProfile.phone.phoneExt
            et_phone.setText("$phone_ext $phone")
            var code = ""
            code = if (phone_ext.startsWith("+"))
                phone_ext.replace("+", "")
            else
                phone_ext
            view!!.phone_picker.setDefaultCountryUsingPhoneCode(code.toInt())
            view!!.phone_picker.resetToDefaultCountry()

        } else {
            if (userProfile.profile != null && userProfile.profile.country != null && userProfile.profile.country!!.iso!=null){
                val country_code = userProfile.profile.country!!.iso
                view!!.phone_picker.setDefaultCountryUsingNameCode(country_code)
                view!!.phone_picker.resetToDefaultCountry()
            }
        }

        if (userProfile.profile != null && userProfile.profile.tags != null && userProfile.profile.tags.size>0)
        {
            // Tag names match case-insensitively. A value may be a String or an ArrayList, where
            // only the first element is used and an empty list counts as empty; any other type
            // counts as empty.
            userProfile.profile.tags.forEach {

                // A non-empty gender is kept for the gender editor and shown through setGender; if
                // several tags share this name, the last one wins.
                if (it.name.equals("Gender",true)){
                    var gender = ""
                    if (it.value != null) {
                        gender = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }
                    }

                    if (gender.isEmpty())
                        setEmptyEditText(et_gender.editText)
                    else {
                        genderToPass = gender
                        setGender(gender)
                    }
                }

                // Marital status follows the same pattern; setStatus shows only the four values it
                // knows.
                if (it.name.equals("Marital Status",true)){
                    var status = ""
                    if (it.value != null) {
                        status = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }
                    }
                    if (status.isEmpty())
                        setEmptyEditText(et_martial_status.editText)
                    else {
                        martialStatus = status
                        setStatus(status)
                    }
                }

                if (it.name.equals("Height",true)){

                    var height = ""

                    if (it.value != null) {
                        height = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }
                    }

                    if (height.isEmpty())
                        setEmptyEditText(et_height.editText)
                    else {
                        // The unit suffix is appended after a space unless the value already
                        // contains it, so "170" is displayed with the suffix added; heightValue
                        // keeps the value as received for the editor.
                        if (!height.contains("سم")) {
                            et_height.editText.setText("${height} سم")
                        }
                        else
                        {
                            et_height.editText.setText(height)
                        }
                        heightValue = height
                    }
                }

                if (it.name.equals("Weight",true)){

                    var weight = ""
                    if (it.value != null) {
                        weight = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }
                    }

                    if (weight.isEmpty())
                        setEmptyEditText(et_weight.editText)
                    else {
                        // Same suffix rule as height, with the weight unit.
                        if (!weight.contains("كغ")) {
                            et_weight.editText.setText("${weight} كغ")
                        }
                        else
                        {
                            et_weight.editText.setText(weight)
                        }
                        weightValue = weight
                    }
                }

                // Any non-null value is shown: exactly "Non-Smoking" shows the non-smoking label
                // and any other value shows the smoker label; only a null value takes the empty
                // path.
                if (it.name.equals("smoking",true)){

                    var smokingItem = ""

                    if (it.value != null) {
                        smokingItem = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }

                        smokingValue = smokingItem

                        if (smokingValue == "Non-Smoking") {
                            et_smoking_status.editText.setText(R.string.non_smoking)
                        } else {
                            et_smoking_status.editText.setText(R.string.Smoker)
                        }
                    }
                    else
                    {
                        setEmptyEditText(et_smoking_status.editText)
                    }

                }

                // Blood type is shown as received, with no mapping to a localized string.
                if (it.name.equals("Blood Type",true)){

                    var bloodType = ""

                    if (it.value != null) {
                        bloodType = if (it.value is String) {
                            it.value as String
                        } else if (it.value is ArrayList<*>) {
                            (it.value as ArrayList<*>).firstOrNull()?.toString() ?: ""
                        } else {
                            ""
                        }

                        bloodTypeValue = bloodType
                        et_blood_type.editText.setText(bloodType)
                    }
                    else
                    {
                        setEmptyEditText(et_blood_type.editText)
                    }

                }
            }
        }


        // Each editor gets the current raw value under the key shown here; the Save*Event
        // subscribers below refresh the matching field afterwards.
        view!!.et_gender.editText.setOnClickListener {
            val gender = EditGenderFragment()
            val bundle = Bundle()
            bundle.putString("gender", genderToPass)
            (activity as BaseActivity).addFullScreenFragment(gender, bundle)
        }

        view!!.et_martial_status.editText.setOnClickListener {
            val status = EditMartialStatusFragment()
            val bundle = Bundle()
            bundle.putString("status", martialStatus)
            (activity as BaseActivity).addFullScreenFragment(status, bundle)
        }

        view!!.et_blood_type.editText.setOnClickListener {
            val bloodType = EditBloodTypeFragment()
            val bundle = Bundle()
            bundle.putString("bloodType", bloodTypeValue)
            (activity as BaseActivity).addFullScreenFragment(bloodType, bundle)
        }

        view!!.et_birth_date.editText.setOnClickListener {
            val birthDate = EditBirthDateFragment()
            val bundle = Bundle()
            bundle.putString("birthDate", userProfile.profile?.birthDate)
            (activity as BaseActivity).addFullScreenFragment(birthDate, bundle)
        }

        // Height and weight share one editor; isForHeight selects which value it edits, and both
        // current values are passed in either case.
        view!!.et_height.editText.setOnClickListener {
            val heightWeight = EditHeightWeightFragment()
            val bundle = Bundle()
            bundle.putBoolean("isForHeight", true)
            bundle.putString("weight",weightValue)
            bundle.putString("height",heightValue)
            (activity as BaseActivity).addFullScreenFragment(heightWeight, bundle)
        }

        view!!.et_weight.editText.setOnClickListener {
            val heightWeight = EditHeightWeightFragment()
            val bundle = Bundle()
            bundle.putBoolean("isForHeight", false)
            bundle.putString("weight",weightValue)
            bundle.putString("height",heightValue)
            (activity as BaseActivity).addFullScreenFragment(heightWeight, bundle)
        }



        view!!.passwordLayout.setOnClickListener {
            val changePassword = ChangePasswordFragment()
            val bundle = Bundle()
            (activity as BaseActivity).addFullScreenFragment(changePassword, bundle)

        }

        // Passes the phone text currently displayed, which may be "extension number"; a changed
        // number comes back through the isNeedRefresh subscriber.
        view!!.et_phone.setOnClickListener {
            val changePhone = ChangeMobileNumber()
            val bundle = Bundle()
            bundle.putSerializable("phone", view!!.et_phone.textAsString)
            (activity as BaseActivity).addFullScreenFragment(changePhone, bundle)
        }

        view!!.et_smoking_status.editText.setOnClickListener {
            val smoking = EditSmokingFragment()
            val bundle = Bundle()
            bundle.putString("smoking", smokingValue)
            (activity as BaseActivity).addFullScreenFragment(smoking, bundle)
        }
    }



    /**
     * Maps the stored English values to localized labels; any other value leaves the field as it
     * was.
     */
    fun setStatus(status: String) {
        when (status) {
            "Single" -> view!!.et_martial_status.editText.setText(getString(R.string.single))
            "Married" -> view!!.et_martial_status.editText.setText(getString(R.string.married))
            "Widowed" -> view!!.et_martial_status.editText.setText(getString(R.string.complicated))
            "Divorced" -> view!!.et_martial_status.editText.setText(getString(R.string.divorced))
        }
    }

    /**
     * Only an exact "Male" shows the male label; any other value, whatever its case, shows the
     * female label.
     */
    fun setGender(gender: String) {
        if (gender == "Male")
            view!!.et_gender.editText.setText(context?.getString(R.string.male))
        else
            view!!.et_gender.editText.setText(context?.getString(R.string.female))
    }

    /**
     * Renders from a User object combined with the stored user. Unlike the profile overload, it
     * adds text watchers that write typed text straight to storage and attaches several click
     * listeners to the outer views rather than their inner editText.
     */
    private fun setData(user: User) {
        val fullName = user.firstName + " " + user.lastName
        val email = user.email
        val phone = user.phone

        // Every keystroke rewrites the stored fullName, without calling updateUser.
        view!!.et_full_name.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val userLocal = SharedPreferencesUtils.getUser(activity!!)
                userLocal.fullName = p0.toString()
                SharedPreferencesUtils.saveUser(activity!!, userLocal)

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })


        // Every keystroke rewrites the stored email with no format check; only the focus listener
        // in the other setData validates it.
        view!!.et_email.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val userLocal = SharedPreferencesUtils.getUser(activity!!)
                userLocal.email = p0.toString()
                SharedPreferencesUtils.saveUser(activity!!, userLocal)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        view!!.et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val userLocal = SharedPreferencesUtils.getUser(activity!!)
                userLocal.fullName = p0.toString()
                SharedPreferencesUtils.saveUser(activity!!, userLocal)

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })


        if (fullName.isNotBlank())
            view!!.et_full_name.editText.setText(fullName)
        else
            setEmptyEditText(view!!.et_full_name.editText)

        if (email != null && email.isEmpty())
            setEmptyEditText(view!!.et_email.editText)
        else
            view!!.et_email.editText.setText(email)

        if (phone != null && phone.isEmpty())
            setEmptyEditText(view!!.et_phone)
        else
            view!!.et_phone.setText(phone)

        if (user.birthDate.isEmpty())
            setEmptyEditText(view!!.et_birth_date.editText)
        else
            view!!.et_birth_date.editText.setText(DateUtils.convertFromServerFormat(user.birthDate))


        // Any exception from the picker for this country code is printed and rendering continues
        // with the remaining fields.
        try {
            val countyIso = user.country
            view!!.phone_picker.setDefaultCountryUsingNameCode(countyIso)
            view!!.phone_picker.resetToDefaultCountry()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Gender, birth date, height, weight and marital status come from the stored user rather
        // than the parameter; each uses !!, so a null stored field throws here.
        val savedUser = SharedPreferencesUtils.getUser(activity!!)


        if (savedUser.gender!!.isEmpty())
            setEmptyEditText(view!!.et_gender.editText)
        else
        if (savedUser.gender == "Male")
            view!!.et_gender.editText.setText(context?.getString(R.string.male))
        else
            view!!.et_gender.editText.setText(context?.getString(R.string.female))

        if (savedUser.birthDate!!.isEmpty())
            setEmptyEditText(view!!.et_birth_date.editText)
        else
            view!!.et_birth_date.editText.setText(DateUtils.convertFromServerFormat(savedUser.birthDate!!))

        if (savedUser.height!!.isEmpty())
            setEmptyEditText(view!!.et_height.editText)
        else
            view!!.et_height.editText.setText(savedUser.height)

        if (savedUser.weight!!.isEmpty())
            setEmptyEditText(view!!.et_weight.editText)
        else
            view!!.et_weight.editText.setText(savedUser.weight)

        if (savedUser.martialStatus!!.isEmpty())
            setEmptyEditText(view!!.et_martial_status.editText)
        else if (savedUser.martialStatus == "Married")
            view!!.et_martial_status.editText.setText(getString(R.string.married))
        else if (savedUser.martialStatus == "Single")
            view!!.et_martial_status.editText.setText(getString(R.string.single))
        else if (savedUser.martialStatus == "Widowed")
            view!!.et_martial_status.editText.setText(getString(R.string.complicated))
        else if (savedUser.martialStatus == "Divorced")
            view!!.et_martial_status.editText.setText(getString(R.string.divorced))


        // The stored values are read when this method runs, so these listeners pass the values
        // from that moment to the editors.
        view!!.et_gender.setOnClickListener {
            val gender = EditGenderFragment()
            val bundle = Bundle()
            bundle.putString("gender", savedUser.gender)
            (activity as BaseActivity).addFullScreenFragment(gender, bundle)
        }

        view!!.et_martial_status.setOnClickListener {
            val status = EditMartialStatusFragment()
            val bundle = Bundle()
            bundle.putString("status", savedUser.martialStatus)
            (activity as BaseActivity).addFullScreenFragment(status, bundle)
        }

        view!!.et_blood_type.editText.setOnClickListener {
            val bloodType = EditBloodTypeFragment()
            val bundle = Bundle()
            bundle.putString("bloodType", savedUser.bloodType)
            (activity as BaseActivity).addFullScreenFragment(bloodType, bundle)
        }

        view!!.et_birth_date.setOnClickListener {
            val birthDate = EditBirthDateFragment()
            val bundle = Bundle()
            (activity as BaseActivity).addFullScreenFragment(birthDate, bundle)
        }

        view!!.et_height.setOnClickListener {
            val heightWeight = EditHeightWeightFragment()
            val bundle = Bundle()
            bundle.putBoolean("isForHeight", true)
            (activity as BaseActivity).addFullScreenFragment(heightWeight, bundle)
        }

        view!!.et_weight.setOnClickListener {
            val heightWeight = EditHeightWeightFragment()
            val bundle = Bundle()
            bundle.putBoolean("isForHeight", false)
            (activity as BaseActivity).addFullScreenFragment(heightWeight, bundle)
        }

        view!!.passwordLayout.setOnClickListener {
            val changePassword = ChangePasswordFragment()
            val bundle = Bundle()
            (activity as BaseActivity).addFullScreenFragment(changePassword, bundle)

        }
    }

    private fun setEmptyEditText(editText: EditText) {
}

    /**
     * Styles a text view as unset: hint colour plus the "not specified" hint.
     */
    private fun setEmptyTextView(editText: TextView) {
        editText.setTextColor(ContextCompat.getColor(activity!!, R.color.hint_color))
        editText.setHint(getString(R.string.not_specified))
    }

    /**
     * Subscribers in this fragment receive events only while it is started; events posted while it
     * is stopped are not delivered here. EventBus throws if the same object is registered twice,
     * so a failure is printed rather than crashing.
     */
    override fun onStart() {
        super.onStart()

        try {
            EventBus.getDefault().register(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Pairs with the registration in onStart; an unregister error is printed and ignored.
     */
    override fun onStop() {
        super.onStop()

        try {
            EventBus.getDefault().unregister(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the gender saved by the editor from storage, since the event object itself is not
     * read, then shows it, restores the normal text colour and calls updateUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveGenderEvent(saveGenderEvent: SaveGenderEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)
        if (user.gender == "Male")
            view!!.et_gender.editText.setText(context?.getString(R.string.male))
        else
            view!!.et_gender.editText.setText(context?.getString(R.string.female))

        view!!.et_gender.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))

        userViewModel.updateUser(activity!!, File(user.localImage), true, true)
    }


    /**
     * EventBus dispatches by parameter type, so this method shares its name with the gender
     * handler but receives only SaveSmokingEvent. Exactly "Non-Smoking" shows the non-smoking
     * label and any other stored value shows the smoker label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveGenderEvent(saveSmokingEvent: SaveSmokingEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)
        if (user.smoking == "Non-Smoking")
            view!!.et_smoking_status.editText.setText(context?.getString(R.string.non_smoking))
        else
            view!!.et_smoking_status.editText.setText(context?.getString(R.string.Smoker))

        view!!.et_smoking_status.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))

        userViewModel.updateUser(activity!!, File(user.localImage), true, true)
    }



    /**
     * Shows the stored blood type as is and syncs with updateUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveBloodTypeEvent(saveBloodTypeEvent: SaveBloodTypeEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)
        view!!.et_blood_type.editText.setText(user.bloodType)
        view!!.et_blood_type.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))


        userViewModel.updateUser(activity!!, File(user.localImage), true, true)
    }

    /**
     * Maps the four known statuses like setStatus; any other value leaves the text but still
     * restores the colour and syncs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveMartialStatusEvent(saveMartialStatusEvent: SaveMartialStatusEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)

        if (user.martialStatus == "Married")
            view!!.et_martial_status.editText.setText(getString(R.string.married))
        else if (user.martialStatus == "Single")
            view!!.et_martial_status.editText.setText(getString(R.string.single))
        else if (user.martialStatus == "Widowed")
            view!!.et_martial_status.editText.setText(getString(R.string.complicated))
        else if (user.martialStatus == "Divorced")
            view!!.et_martial_status.editText.setText(getString(R.string.divorced))

        view!!.et_martial_status.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))

        userViewModel.updateUser(activity!!, File(user.localImage), true, true)
    }

    /**
     * Converts the stored server-format birth date for display before syncing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveBirthDateEvent(saveBirthDateEvent: SaveBirthDateEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)
        view!!.et_birth_date.editText.setText(DateUtils.convertFromServerFormat(user.birthDate))
        view!!.et_birth_date.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))

        userViewModel.updateUser(activity!!, File(user.localImage), true, true)
    }

    /**
     * Applies the same unit-suffix rules as the profile render to the stored height and weight,
     * then syncs both with a single updateUser call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveHeightWeightEvent(saveHeightWeightEvent: SaveHeightWeightEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)

        if (user.height!!.isEmpty())
            setEmptyEditText(view!!.et_height.editText)
        else {
            if (!user.height!!.contains("سم"))
                view!!.et_height.editText.setText("${user.height} سم")
            else
                view!!.et_height.editText.setText(user.height)
            view!!.et_height.editText.setTextColor(activity!!.resources.getColor(R.color.main_text_color))
        }

        if (user.weight!!.isEmpty())
            setEmptyEditText(view!!.et_weight.editText)
        else {
            if (!user.weight!!.contains("كغ"))
                view!!.et_weight.editText.setText("${user.weight} كغ")
            else
                view!!.et_weight.editText.setText(user.weight)
            view!!.et_weight.editText.setTextColor(ContextCompat.getColor(activity!!, R.color.main_text_color))
        }



        userViewModel.updateUser(activity!!, File(user.localImage), true, false)
    }

    /**
     * Keeps a label visible only while its field has text: it sets the state once from the current
     * text, then a watcher updates it after every change.
     */
    fun hideTitle(editText: EditText, text: CustomTextView) {

        Log.d("testtttt", "${editText.text!!.length}  nono")
        if (editText.text != null) {
            if (editText.text!!.length != 0)
                text.visibility = View.VISIBLE
            else
                text.visibility = View.INVISIBLE
        } else {
            text.visibility = View.INVISIBLE
        }

        // Show the title only while the field has text
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0 != null && p0.length != 0)
                    text.visibility = View.VISIBLE
                else
                    text.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }


    /**
     * Request code for ImageGridActivity; onActivityResult recognises that flow by the picker's
     * result code and then checks this request code.
     */
    private val REQUEST_CODE_SELECT = 153

    /**
     * Absolute path of the file created by createImageFile; the camera result branch reads it as
     * the new photo.
     */
    private lateinit var mCurrentPhotoPath: String

    /**
     * Routing order: request 1 handles a content URI, any RESULT_CODE_ITEMS result goes to the
     * picker branch, request 2 handles a camera capture, and everything else goes to
     * moreOptionsDialog. Because the picker test looks at the result code first, a picker result
     * with the wrong request code shows the error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1)
        {

            if (resultCode == Activity.RESULT_OK) {
                StatisticsManager.onAddProfilePhoto(activity!!)
                val selectedImage = data!!.data
                // getPath returns the file path recorded for this URI in the DATA column, or null
                // when the query has no row, in which case nothing happens.
                val thePath = getPath(selectedImage!!)
                if (thePath != null) {
                    filePath = thePath
                    // The extension is the text after the last dot and is compared
                    // case-sensitively, so "/x/a.jpg" gives "jpg" and is accepted, while "JPG" is
                    // not. A path with no dot yields the whole path, which never matches.
                    val extensionIndex = filePath.lastIndexOf(".")
                    val extension = filePath.substring(extensionIndex + 1)
                    val fileSelected = File(filePath)
                    try {
                        if (extension == "img" || extension == "jpg" || extension == "jpeg" || extension == "gif" || extension == "png") {
                            if (fileSelected.exists()) {
                                val bitmap = BitmapFactory.decodeFile(fileSelected.absolutePath)
                                view!!.profile_picture.setImageBitmap(bitmap)
                                val user = SharedPreferencesUtils.getUser(activity!!)
                                user.localImage = filePath
                                SharedPreferencesUtils.saveUser(activity!!, user)
                                // The local preview and the stored localImage are updated
                                // regardless; the upload runs only while the fragment is visible
                                // and attached.
                                if (isVisible && context != null)
                                    userViewModel.updateUser(context!!, File(filePath), true, false)
                            }

                        }


                    } catch (ex: FileNotFoundException) {
                        ex.printStackTrace()
                    }

                }

            }

        }
        else if(resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The picker returns its items as a serialized ArrayList under EXTRA_RESULT_ITEMS;
                // the cast is unchecked.
                images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if(images != null) {
                    StatisticsManager.onAddProfilePhoto(activity!!)
                    addImageToTheUser(images!!)
                }
            } else
                Toast.makeText(activity, "Error during getting the files", Toast.LENGTH_SHORT).show()

        }
        else if(requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                StatisticsManager.onAddProfilePhoto(activity!!)
                val user = SharedPreferencesUtils.getUser(activity!!)

                try {
                    println("GeneralFragment.onActivityResult: "+ photoURI)
                } catch (e: Exception) {
                    e.printStackTrace()
                    println("GeneralFragment.onActivityResult: "+ null)
                }

                // Loads the preview from the FileProvider URI that was passed to the camera as
                // EXTRA_OUTPUT.
                Glide.with(this).load(photoURI).into(view!!.profile_picture)

                // mCurrentPhotoPath must already be set by createImageFile or restored from the
                // saved instance state, or this read throws.
                filePath = mCurrentPhotoPath
                user.localImage = filePath
                SharedPreferencesUtils.saveUser(activity!!, user)
                if (isVisible && context != null)
                    userViewModel.updateUser(context!!, File(filePath), true, false)
            }
        }
        else{
            // Remaining request codes, including the more-options dialog's, go here;
            // moreOptionsDialog ignores results other than RESULT_OK.
            moreOptionsDialog(requestCode, resultCode)
        }
    }


    private var imagePicker: ImagePicker? = null
    /**
     * ImagePicker.getInstance returns a shared instance, so these settings apply wherever it is
     * used afterwards: single selection, no camera tile and no cropping, set to false both at the
     * start and at the end.
     */
    private fun initTheChangeImageLibaray() {

        imagePicker = ImagePicker.getInstance()
        imagePicker!!.setImageLoader(PicassoImageLoader())
        imagePicker!!.setShowCamera(false)
        imagePicker!!.setCrop(false)
        imagePicker!!.setSaveRectangle(true)
        imagePicker!!.setSelectLimit(1)
        imagePicker!!.setStyle(CropImageView.Style.RECTANGLE)
        imagePicker!!.setFocusWidth(800)
        imagePicker!!.setMultiMode(false)
        imagePicker!!.setFocusHeight(800)
        imagePicker!!.setOutPutX(1000)
        imagePicker!!.setOutPutY(1000)
        imagePicker!!.setCrop(false)

    }

    /**
     * Only the first selected item is used: it is previewed, stored as localImage and, while
     * visible and attached, uploaded.
     */
    private fun addImageToTheUser(images: ArrayList<ImageItem>) {

        if(images != null && images.size > 0) {


            Glide.with(this).load(Uri.fromFile(File(images[0].path))).into(view!!.profile_picture)
            val user = SharedPreferencesUtils.getUser(activity!!)
            user.localImage = images[0].path
            SharedPreferencesUtils.saveUser(activity!!, user)
            if (isVisible && context != null)
                userViewModel.updateUser(context!!, File(images[0].path), true, false)

        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the cache directory under fileName. The
     * whole image is compressed into memory first, and an existing file of that name is
     * overwritten because FileOutputStream truncates it.
     */
    @Throws(IOException::class)
    fun createFileFromBitmap(fileName: String, bitmap: Bitmap): File {
        val file = File(context!!.cacheDir, fileName)
        file.createNewFile()
        //Convert bitmap to byte array
        val bos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val bitmapdata = bos.toByteArray()
        //write the bytes in file
        val fos = FileOutputStream(file)
        fos.write(bitmapdata)
        fos.flush()
        fos.close()

        return file
    }

    /**
     * Only the logout request code is handled; any other code, or a result that is not RESULT_OK,
     * is ignored.
     */
    private fun moreOptionsDialog(requestCode: Int, resultCode: Int) {


        if (resultCode != Activity.RESULT_OK) return

        when(requestCode)
        {
            MoreOptionsDialogFragment.LOG_OUT_REQUEST_CODE ->
            {
                shouldLogOutResult(requestCode, resultCode)
            }

        }

    }

    /**
     * Logging out replaces the stored user with an empty User, clears the paid flag, the
     * prescription badge count, the update-process flag and all caches, then empties the fragment
     * stack and adds the first page. All storage is cleared before navigation begins.
     */
    private fun shouldLogOutResult(requestCode: Int, resultCode: Int) {
        if (resultCode == Activity.RESULT_OK && requestCode == MoreOptionsDialogFragment.LOG_OUT_REQUEST_CODE) {
            val user = User()
            TelteriaApplication.isPaid = false
            SharedPreferencesUtils.saveUser(activity!!, user)

            SharedPreferencesUtils.putIntegerValue("PrescriptionBadging", 0)
            SharedPreferencesUtils.saveIsUpdateProcess(activity!!, false)
            CachingUtils.emptyAllCache(activity!!)
            BaseActivity.isFromLogOut = true
            val fragmentManager = BaseActivity.manager
            if (fragmentManager != null) {
                fragmentManager.emptyStack()
            }

            BaseActivity.addFirstPageWithBundle(bundle = Bundle())
        }
    }


    /**
     * The dialog is shown only while attached to an activity; its logout outcome is handled in
     * moreOptionsDialog by way of onActivityResult.
     */
    private fun openMoreOptionDialog() {
        val dialog = MoreOptionsDialogFragment.newInstance(this)
        if (activity != null)
            dialog.show(activity!!.supportFragmentManager, MoreOptionsDialogFragment.MORE_OPTIONS_DIALOG_FRAGMENT_TAG)
    }


    /**
     * Queries only the DATA column of the URI through the content resolver; the first row's value
     * is the path, and with no row the result is null. The cursor is closed before returning.
     */
    private fun getPath(uri: Uri): String? {

        var cursor: Cursor? = null
        //list of columns you want
        val projection = arrayOf<String>(MediaStore.Files.FileColumns.DATA)

        cursor = context!!.contentResolver.query(uri, projection, null, null, null)

        val path = if (cursor!!.moveToFirst()) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            cursor.getString(columnIndex)
        } else
            null
        cursor.close()
        return path
    }


    private fun checkIfAlreadyHavePermission(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Codes match those requested in updateProfilePhotoProcess: 1 for storage, which opens the
     * image grid once granted, and 2 for the camera, which starts the capture. A denied or
     * cancelled request only shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    val intent = Intent(activity, ImageGridActivity::class.java)
                    intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, false) // set whether pick action or camera action
                    startActivityForResult(intent, REQUEST_CODE_SELECT)

                } else {
                    Toast.makeText(activity, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show()
                }
                return
            }
            2 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent()
                } else {
                    Toast.makeText(activity, "camera permission denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Set by startCameraIntent; its isInitialized check keeps the camera from launching when no
     * file was ever created.
     */
    private lateinit var photoFile: File

    /**
     * Content URI given to the camera as EXTRA_OUTPUT; saved across recreation in
     * onSaveInstanceState and read in the request-2 branch.
     */
    private lateinit var photoURI: Uri

    /**
     * Loads the server image from the stored user into the avatar, showing the placeholder both
     * while loading and on failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileImageRecievedEvent(profileRecievedEvent: ProfileRecievedEvent?) {
        val user = SharedPreferencesUtils.getUser(activity!!)

        requestOptions.placeholder(R.drawable.user_place_holder)
        requestOptions.error(R.drawable.user_place_holder)

        try {
            println("GeneralFragment.onActivityResult 2: "+ user.serverImage)
        } catch (e: Exception) {
            e.printStackTrace()
            println("GeneralFragment.onActivityResult 2: "+ null)
        }

        Glide.with(context!!).load(user.serverImage).apply(requestOptions).into(view!!.profile_picture)

    }
    /**
     * Property initialisers run in declaration order when the fragment is constructed, so this
     * object exists before any event handler above uses it; each event sets the same placeholders
     * on it again.
     */
    val requestOptions = RequestOptions()
    /**
     * Offers camera or gallery. Each choice runs at once when its permission is already granted,
     * and otherwise requests it with code 2 for the camera or 1 for storage;
     * onRequestPermissionsResult then resumes the same action.
     */
    private fun updateProfilePhotoProcess() {
        val dialog = ImageSourceDialogFragment.newInstance(this)
        dialog.setImageSourceCallback(object : ImageSourceCallback {
            override fun onCameraClicked() {

                if(checkIfAlreadyHavePermission(Manifest.permission.CAMERA))
                    startCameraIntent()
                else
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 2)


            }

            override fun onStudioClicked() {
                if(checkIfAlreadyHavePermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    val intent = Intent(activity, ImageGridActivity::class.java)
                    intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, false) // set whether pick action or camera action
                    startActivityForResult(intent, REQUEST_CODE_SELECT)
                }
                else
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            }
        })
        if (activity != null)
            dialog.show(activity!!.supportFragmentManager, "IMAGE_SOURCE_DIALOG_FRAGMENT_TAG")
    }


    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. If creating the file throws, the
     * error is printed, and the camera starts only if photoFile has been initialised.
     */
    private fun startCameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if(::photoFile.isInitialized)

                if (photoFile != null) {

                // FileProvider.getUriForFile needs this authority to match a provider declared by
                // the app, or it throws.
                photoURI = FileProvider.getUriForFile(activity!!,
                        "telteria.apps.nordelia.provider",
                        photoFile)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The capture result returns as request code 2, where mCurrentPhotoPath names
                    // the file the camera wrote.
                    startActivityForResult(takePictureIntent, 2)
                }

        }

    }

    /**
     * Creates a unique file named "JPEG_<yyyyMMdd_HHmmss>_" plus a generated part and ".jpg" in
     * the app's external pictures directory. When that directory is null, createTempFile falls
     * back to the system temp directory, and the absolute path is stored in mCurrentPhotoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CANADA).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        ).apply {
            // Save a file: path for use with ACTION_VIEW intents
            mCurrentPhotoPath = absolutePath

        }
    }


    /**
     * Removes the top fragment from the shared manager when a health deep link arrives;
     * MAIN_ORDERED queues the call on the main thread instead of running it inside the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingHealthAlsoFromDoctorEvent(deepLinkingVideoArticleEvent: DeepLinkingHealthMainEvent) {
        try {
            val fragmentManager = BaseActivity.manager
            fragmentManager?.removeFragment()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefresh(refresh : isNeedRefresh){
        // Profile updates post this event too, without a number; only a mobile change carries one.
        if (refresh.phoneNumber.isNullOrEmpty()) return
        et_phone.setText(refresh.phoneNumber)

        // The header is replaced only when both name and email are blank. The number is split at
        // the first space, so "+1 555" shows as " +1555"; a value without a space makes the second
        // index throw.
        if (name != null && name!!.isBlank() && email != null && email!!.isBlank()){
            val name = refresh.phoneNumber!!.split(" ")[0]
            val phone = refresh.phoneNumber!!.split(" ")[1]

            user_name.setText(" " + name + phone)
        }
    }

}
