/*
 * Turns an image chosen in the system media picker into an avatar upload. onActivityResult reads
 * the item's display name and MIME type through the content resolver and copies its bytes into a
 * file in the app's files directory. Copies over 1 MiB, or with a type other than JPEG, PNG or
 * GIF, are refused with a message. An accepted image is decoded, cut to a 200 by 200 thumbnail and
 * registered with MessagingHelper as an AvatarUpload, whose result goes to a ProfileResultCallback
 * built with 2. launchPicker starts the fragment's image-only picker launcher.
 */
package app.offers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import app.bridge.AvatarUpload;
import app.bridge.MessagingHelper;

import com.bralalin.vstar.Home;
import com.bralalin.vstar.R;
import com.bralalin.vstar.helper.Misc;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AvatarPickCallback implements ActivityResultCallback<Uri>, UploadCallback {

    public final ProfileFragment fragment;

    public AvatarPickCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Uri uri) {
        // The picker contract delivers a null Uri when the user closes it without choosing, so
        // nothing runs and no toast is shown.
        if (uri == null) {
            return;
        }
        try {
            String[] projection = { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE };
            ContentResolver resolver = fragment.context.getContentResolver();
            Cursor cursor = resolver.query(uri, projection, null, null, null, null);
            // A provider that returns no cursor ends the pick without any message.
            if (cursor == null) {
                return;
            }
            String name = null;
            String contentType = null;
            try {
                // Only the first row is read; an empty cursor leaves both values null, so the name
                // check below ends the method.
                if (cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                    contentType = cursor.isNull(column) ? null : cursor.getString(column);
                    column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.isNull(column) ? null : cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
            // Without a display name there is nothing to name the local copy after, so the pick is
            // dropped.
            if (name == null) {
                return;
            }
            // Only the last path segment is used, so the copy stays inside the files directory
            File file = new File(fragment.context.getFilesDir(), new File(name).getName());
            InputStream inputStream = resolver.openInputStream(uri);
            OutputStream outputStream = new FileOutputStream(file);

            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }

            inputStream.close();
            outputStream.close();
            // 1048576 bytes is 1 MiB, measured on the copied file, so a 1,048,577-byte image gets
            // the size message and no upload.
            if (file.length() > 1048576) {
                Misc.showMessage(fragment.context, fragment.getString(R.string.file_size_limit), false);
                return;
            }
            // A missing MIME type ends the method silently, while a known but unsupported type
            // gets a message.
            if (contentType == null) {
                return;
            }
            if (!contentType.equals("image/jpeg") && !contentType.equals("image/jpg") && !contentType.equals("image/png") && !contentType.equals("image/gif")) {
                Misc.showMessage(fragment.context, fragment.getString(R.string.unsupported_content), false);
                return;
            }
            Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
            // extractThumbnail scales the smaller side to fit and crops the centre, so an 800x600
            // source becomes 200x200 from its middle 600x600 area.
            Bitmap image = ThumbnailUtils.extractThumbnail(sourceBitmap, 200, 200);
            // A source that already has that size is returned itself and is uploaded.
            if (image != sourceBitmap) {
                sourceBitmap.recycle();
            }
            // The loading dialog is shown before registration; the long "please wait" toast after
            // the try block appears only when nothing in it threw.
            Home.loadingDialog.show();
            MessagingHelper.register(fragment.context, new AvatarUpload(fragment.context, new ProfileResultCallback(fragment, 2), name, image));
        } catch (Exception ignored){
            // Any failure while copying, reading or decoding leaves the method here, so the
            // "please wait" toast is not shown.
            return;
        }
        Toast.makeText(fragment.context, fragment.getString(R.string.please_wait), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds an image-only PickVisualMediaRequest and launches it on the launcher the fragment
     * holds in its sender field.
     */
    @Override
    public void launchPicker() {
        ActivityResultLauncher<PickVisualMediaRequest> sender = fragment.sender;
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        sender.launch(request);
    }
}
