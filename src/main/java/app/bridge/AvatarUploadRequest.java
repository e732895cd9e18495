/*
 * Turns an avatar bitmap into a multipart upload. The parent request class supplies the URL, login
 * token, listeners and body framing, and calls buildFileParts while it builds the body. Here that
 * method returns one part, keyed by the decoded IMAGE_KEY field name and holding the PNG bytes.
 */
package app.bridge;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import dispatch.ResponseHolder;
import text.StringDecoder;

public final class AvatarUploadRequest extends MultipartUploadRequest {

    public static final String IMAGE_KEY;
    public final AvatarUpload photo;

    static {
        // Decodes the XOR-encoded form field name.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyIndex = pos;
                while (true) {
                    char ch = chars[pos];
                    // Each character is XORed with one of seven key values chosen by its position
                    // modulo 7, so positions 0 and 7 share a key. The inner loop handles one
                    // character per pass, and the do-while advances pos until it reaches length.
                    int slot = keyIndex % 7;
                    chars[pos] = (char) (ch ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 62 : 14 : 90 : 111 : 21 : 66 : 43));
                    keyIndex++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = keyIndex;
            } while (length > pos);
        }
        IMAGE_KEY = StringDecoder.fromChars(chars);
    }

    public AvatarUploadRequest(AvatarUpload photo, String url, String loginToken, NetworkResponseListener listener,
                               ResponseHolder errorListener) {
        super(url, loginToken, listener, errorListener);
        this.photo = photo;
    }

    @Override
    public final HashMap buildFileParts() {
        HashMap result = new HashMap();
        String name = photo.fileName;
        Bitmap bitmap = photo.bitmap;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 here. The whole image is
        // encoded into memory before the upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        byte[] data = stream.toByteArray();
        FilePart filePart = new FilePart();
        filePart.fileName = name;
        filePart.data = data;
        result.put(IMAGE_KEY, filePart);
        return result;
    }
}
