package ui.core.composables

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import app.common.Uri2
import app.common.parseUri
import app.common.randomUuid
import app.storage2.FilePath
import app.storage2.PathBuilder
import app.storage2.PathRoots
import com.renletro.dreemhealth.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

@Composable
fun ImagePickerBottomSheet(onDismiss: () -> Unit, onImage: (Uri2) -> Unit) {
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    // Remembered so the random file name stays the same across recompositions, which lets the
    // launcher callbacks report the path that was actually written.
    val imageFile = remember {
        if (inspectionMode) FilePath("") else PathBuilder.create(
            PathRoots.pictures.directory(), "image_${randomUuid()}.jpg"
        )
    }
    BottomSheet(stringResource(R.string.image_picker_title), onDismiss) {
        val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
            onDismiss()
            if (success) onImage(parseUri("file://${imageFile.path()}")!!)
        }

        val requestCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // The capture app writes through this content Uri, which maps to imageFile, so the
                // takePicture callback can then report that file's own path.
                val cameraImageUri = FileProvider.getUriForFile(
                    context, "com.example.app.provider", File(imageFile.path())
                )
                takePicture.launch(cameraImageUri)
            } else onDismiss()
        }
        BottomSheetItem(
            icon = painterResource(R.drawable.ic_camera), text = stringResource(R.string.image_picker_camera)
        ) {
            requestCamera.launch(android.Manifest.permission.CAMERA)
        }

        val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
            onDismiss()
            // A null result means the picker was closed without a choice, so nothing is copied and
            // onImage is not called. The copy truncates any earlier contents of imageFile.
            if (it != null) GlobalScope.launch(Dispatchers.IO) {
                val file = context.contentResolver.openInputStream(it).use { inputStream ->
                    File(imageFile.path()).apply {
                        FileOutputStream(this).use { output ->
                            inputStream!!.copyTo(
                                output
                            )
                        }
                    }
                }
                // Back on the main dispatcher, so onImage runs on the UI thread, as it does in the
                // camera route.
                withContext(Dispatchers.Main) {
                    onImage(parseUri("file://${file.absolutePath}")!!)
                }
            }
        }
        BottomSheetItem(
            icon = painterResource(R.drawable.ic_gallery), text = stringResource(R.string.image_picker_gallery)
        ) {
            pickImage.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
}
