package listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;

import com.bralalin.vstar.helper.Surf;

/**
 * A download started in Surf's page: remembers the file, then asks for the storage permission
 * (request 131, needed below API 29) or goes straight to the download dialog.
 */
public final class SurfDownloadListener implements DownloadListener {

    public final Surf surf;
    public final int kind;

    public SurfDownloadListener(Surf surf, int kind) {
        this.surf = surf;
        this.kind = kind;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        surf.downloadUrl = url;
        surf.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(surf, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            surf.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 131);
        } else {
            surf.showDownloadDialog();
        }
    }
}
