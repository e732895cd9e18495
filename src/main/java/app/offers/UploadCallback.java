package app.offers;

/** Opens the image picker whose result is uploaded. */
public interface UploadCallback {
    void launchPicker();
}
