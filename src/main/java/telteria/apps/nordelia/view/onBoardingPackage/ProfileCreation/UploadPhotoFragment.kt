package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders

import java.io.File

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView

/**
 * Last profile-creation step: an optional photo, then the whole profile collected by the earlier
 * steps is sent with ProfileCreationViewModel.updateUser, which opens home on success. Without a
 * photo an empty File is sent, as InterestsFragmentNewD does.
 */
@ALayoutableView(layoutId = R.layout.fragment_upload_photo)
class UploadPhotoFragment : BaseView() {

    private val PICK_PHOTO = 1

    private var photoFile = File("")

    private val viewModel: ProfileCreationViewModel
        get() = ViewModelProviders.of(this).get(ProfileCreationViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.choose_photo).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO)
        }
        view.findViewById<View>(R.id.next).setOnClickListener {
            viewModel.updateUser(requireActivity(), photoFile, false, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || uri == null) return
        // The picked content is copied to a plain file, which the multipart upload reads.
        val file = File(requireContext().cacheDir, "profile_photo.jpg")
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        photoFile = file
        val user = SharedPreferencesUtils.getUser(requireContext())
        user.localImage = file.path
        SharedPreferencesUtils.saveUser(requireContext(), user)
        val photo = requireView().findViewById<ImageView>(R.id.photo)
        photo.setImageURI(null)
        photo.setImageURI(Uri.fromFile(file))
    }
}
