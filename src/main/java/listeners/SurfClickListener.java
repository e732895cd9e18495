package listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bralalin.vstar.helper.Surf;

/** Surf's buttons: 0 close, 1 back, 2 forward, 3 cancel the download, 4 download. */
public final class SurfClickListener implements View.OnClickListener {

    public final Surf surf;
    public final int kind;

    public SurfClickListener(Surf surf, int kind) {
        this.surf = surf;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> surf.finish();
            case 1 -> {
                if (surf.webView.canGoBack()) {
                    surf.webView.goBack();
                }
            }
            case 2 -> {
                if (surf.webView.canGoForward()) {
                    surf.webView.goForward();
                }
            }
            case 3 -> surf.quitDialog.dismiss();
            default -> {
                // The file goes to the public Downloads folder; the system shows its progress.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(surf.downloadUrl));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, surf.fileName);
                ((DownloadManager) surf.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                surf.quitDialog.dismiss();
            }
        }
    }
}
