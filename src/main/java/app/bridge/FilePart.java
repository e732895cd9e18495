package app.bridge;

/** One file of a MultipartUploadRequest body. */
public final class FilePart {
    public String fileName;
    public byte[] data;
}
