package app.bridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import dispatch.ResponseHolder;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import text.StringDecoder;

public abstract class MultipartUploadRequest extends Request {

    public static final String[] STRINGS;
    public final NetworkResponseListener successListener;
    public final ResponseHolder errorListener;
    public final String boundary = STRINGS[1] + System.currentTimeMillis();
    public final HashMap params;

    static {
        // Decodes the XOR-encoded string table.
        String[] decoded = new String[12];
        String source = "";
        int limit = 156;
        char count = '\u000e';
        int offset = -1;
        int index = 0;
        outer: while (true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + count);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int pos = 0;
                int xorPending;
                if (length <= 1) {
                    xorPending = 1;
                } else {
                    xorPending = 0;
                }
                while (true) {
                    if (xorPending != 0) {
                        int keyIndex = pos;
                        while (true) {
                            char ch = chars[pos];
                            int slot = keyIndex % 7;
                            chars[pos] = (char) ((slot != 0
                                    ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 88 : 55 : 123 : 107 : 67 : 102
                                    : 116) ^ ch);
                            keyIndex++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = keyIndex;
                        xorPending = 0;
                        continue;
                    }
                    if (length <= pos) {
                        String value = StringDecoder.fromChars(chars);
                        int nextIndex;
                        int end;
                        if (stage != 0) {
                            nextIndex = index + 1;
                            decoded[index] = value;
                            offset = start + count;
                            if (offset < limit) {
                                count = source.charAt(offset);
                                index = nextIndex;
                                continue outer;
                            }
                            source = "";
                            limit = 41;
                            count = '&';
                            end = -1;
                        } else {
                            nextIndex = index + 1;
                            decoded[index] = value;
                            end = start + count;
                            if (end >= limit) {
                                STRINGS = decoded;
                                break outer;
                            }
                            count = source.charAt(end);
                        }
                        index = nextIndex;
                        start = end + 1;
                        chunk = source.substring(start, start + count);
                        stage = 0;
                        break;
                    }
                    xorPending = 1;
                }
            }
        }
    }

    public MultipartUploadRequest(String url, String loginToken, NetworkResponseListener listener, ResponseHolder errorListener) {
        super(1, url, errorListener);
        this.successListener = listener;
        this.errorListener = errorListener;
        params = new HashMap();
        params.put(STRINGS[8], loginToken);
    }

    @Override
    public final byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            HashMap fileParts = buildFileParts();
            if (fileParts.size() > 0)
                writeBody(dos, fileParts);

            dos.writeBytes(STRINGS[2] + boundary + STRINGS[2] + STRINGS[7]);
            return bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getBodyContentType() {
        return STRINGS[4] + boundary;
    }

    @Override
    public final void deliverError(VolleyError volleyError) {
        errorListener.onErrorResponse(volleyError);
    }

    @Override
    public final void deliverResponse(Object result) {
        NetworkResponse response = (NetworkResponse) result;
        successListener.onResponse(response);
    }

    @Override
    public final Map getParams() {
        return params;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        try {
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(response, cacheEntry);

        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    public abstract HashMap buildFileParts();

    public final void writeBody(DataOutputStream dos, HashMap fileParts) {
        try {
            for (Map.Entry entry : (Set<Map.Entry>) fileParts.entrySet()) {
                FilePart filePart = (FilePart) entry.getValue();
                String key = (String) entry.getKey();
                dos.writeBytes(STRINGS[2] + boundary + STRINGS[7]);
                dos.writeBytes(STRINGS[6] + key + STRINGS[3] +
                        filePart.fileName + "" + STRINGS[7]);

                dos.writeBytes(STRINGS[7]);
                InputStream in = new ByteArrayInputStream(filePart.data);
                int bufferSize = Math.min(in.available(), 1 << 20);
                byte[] buffer = new byte[bufferSize];
                int bytesRead;
                while ((bytesRead = in.read(buffer, 0, bufferSize)) > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(in.available(), 1 << 20);
                }
                dos.writeBytes(STRINGS[7]);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
