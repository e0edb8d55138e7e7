/*
 * Shows a bottom sheet offering three sources for a file to share: a new camera photo, an image
 * from the system media picker, or a PDF from the document picker. A photo goes into one
 * cache-directory path that is remembered while the sheet is shown. The camera writes to it
 * through a content URI and is launched only after the camera permission is granted. Picked images
 * and documents arrive as content URIs, which handleUri copies into the cache directory on the IO
 * dispatcher and then reports on the main thread. The sheet is dismissed whenever a flow ends,
 * whether or not it produced a file.
 */
package app.sharefile

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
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
import app.common.randomUuid
import app.storage2.FilePath
import app.storage2.PathBuilder
import app.storage2.PathRoots
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.core.composables.BottomSheet
import ui.core.composables.BottomSheetItem
import com.renletro.dreemhealth.R as IconsR
import com.renletro.dreemhealth.R as StringsR

@Composable
fun ShareFileBottomSheet(
    onDismiss: () -> Unit,
    onFile: (
        file: FilePath,
        displayName: String,
        mimeType: String,
    ) -> Unit,
) {
    val context = LocalContext.current
    val inPreview = LocalInspectionMode.current

    BottomSheet(
        title = stringResource(
            StringsR.string.share_file_title
        ),
        onDismiss = onDismiss,
    ) {
        // Previews get an empty placeholder path instead of a temporary file
        val modalFile = remember {
            // remember keeps one path across recompositions, so the URI handed to the camera and
            // the file reported in its result are the same. The .jpg name matches the image/jpeg
            // type reported later.
            if (inPreview) FilePath("")
            else PathBuilder.create(
                directory = PathRoots.cacheDirectory,
                name = randomUuid().toString() + ".jpg",
            )
        }
        // TakePicture yields true only when an image was saved to the supplied URI. The reported
        // display name is the generated name, a UUID followed by ".jpg".
        val camera = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.TakePicture(),
            onResult = {
                onDismiss()
                if (it) {
                    onFile(modalFile, modalFile.name, "image/jpeg")
                }
            }
        )
        val cameraPermission = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            onResult = {
                if (it) {
                    // getUriForFile turns the cache file into a content URI the camera app can
                    // write to. The authority must name a FileProvider whose configured paths
                    // cover the cache directory, or the call throws IllegalArgumentException.
                    val uri = FileProvider.getUriForFile(
                        context,
                        "com.example.app.provider",
                        File(modalFile.path()),
                    )
                    camera.launch(uri)
                } else {
                    // A denied permission closes the sheet without launching the camera or
                    // reporting a file.
                    onDismiss()
                }
            },
        )
        // The picker returns null when the user backs out; the sheet closes in both cases.
        val imagePicker = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
            onResult = { uri ->
                onDismiss()
                if (uri != null) {
                    handleUri(uri, context, onFile)
                }
            },
        )
        val filePicker = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.OpenDocument(),
            onResult = { uri ->
                onDismiss()
                if (uri != null) {
                    handleUri(uri, context, onFile)
                }
            },
        )

        BottomSheetItem(
            icon = painterResource(IconsR.drawable.ic_camera),
            text = stringResource(StringsR.string.take_photo),
            onClick = {
                cameraPermission.launch(Manifest.permission.CAMERA)
            },
        )
        BottomSheetItem(
            icon = painterResource(IconsR.drawable.ic_image),
            text = stringResource(StringsR.string.choose_image),
            onClick = {
                imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
        )
        // OpenDocument takes an array of accepted MIME types, here only PDF.
        BottomSheetItem(
            icon = painterResource(IconsR.drawable.ic_document),
            text = stringResource(StringsR.string.choose_document),
            onClick = {
                filePicker.launch(arrayOf("application/pdf"))
            },
        )
    }
}

// Copies the picked content into the temporary directory and reports it on the main thread
private fun handleUri(
    uri: Uri,
    context: Context,
    onFile: (
        file: FilePath,
        displayName: String,
        mimeType: String,
    ) -> Unit,
) {
    // The query and the copy do blocking I/O, so they run on the IO dispatcher. onFile is then
    // switched back to the main thread so callers can update UI.
    GlobalScope.launch(Dispatchers.IO) {
        val displayName = getDisplayName(context.contentResolver, uri)
        val file = PathBuilder.create(directory = PathRoots.cacheDirectory, name = localFileName(displayName))
        uri.copyToFile(context.contentResolver, file)
        withContext(Dispatchers.Main) {
            // The MIME type comes from the resolver, not the file name, so a document chosen here
            // reports application/pdf.
            onFile(file, displayName, context.contentResolver.getType(uri)!!)
        }
    }
}

// Reduces a provider-supplied display name to a single file name within the temporary directory
private fun localFileName(displayName: String): String {
    // File.name keeps only the last path segment, so "a/../report.pdf" becomes "report.pdf". An
    // empty name, "." or ".." falls back to a bare UUID with no extension.
    val name = File(displayName).name
    return if (name.isEmpty() || name == "." || name == "..") randomUuid().toString() else name
}

/**
 * The copy truncates the target, overwriting an earlier copy that has the same display name. Both
 * streams are closed by use, even if the copy throws.
 */
private fun Uri.copyToFile(resolver: ContentResolver, file: FilePath) {
    resolver.openInputStream(this).use { input ->
        FileOutputStream(File(file.path())).use { output ->
            input!!.copyTo(output)
        }
    }
}

/**
 * Reads OpenableColumns.DISPLAY_NAME from the first row of the provider's query result, then
 * closes the cursor.
 */
private fun getDisplayName(resolver: ContentResolver, uri: Uri): String {
    val cursor = resolver.query(uri, null, null, null, null)
    val nameIndex = cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
    cursor.moveToFirst()
    val name = cursor.getString(nameIndex)
    cursor.close()
    return name!!
}
