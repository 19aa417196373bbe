package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URI into a file. The answer is written to a temporary file next to the target,
 * which replaces the target only once it is complete, so a failed download leaves the target as
 * it was. With checkIfSame and a target present, the server is asked for the file only if it has
 * changed since the target was written (a "not modified" answer finishes as failed and keeps the
 * target).
 */
public class FileDownloader extends HttpRequest {

    private final File mTarget;
    private final String mUri;
    private final OnProgressListener mOnProgressListener;
    private final boolean mCheckIfSame;

    /**
     * @param target             the file to write
     * @param uri                the URI to download
     * @param onProgressListener told the progress, or null
     * @param authenticated      no present caller asks for authentication; it is not used
     * @param checkIfSame        ask the server whether a present target has changed
     * @param extra              no present caller gives it a value; it is not used
     */
    public FileDownloader(File target, String uri, OnProgressListener onProgressListener,
            boolean authenticated, boolean checkIfSame, String extra) {
        mTarget = target;
        mUri = uri;
        mOnProgressListener = onProgressListener;
        mCheckIfSame = checkIfSame;
    }

    @Override
    public String uri() {
        return mUri;
    }

    @Override
    protected boolean onSendHeaders(HttpURLConnection conn) throws IOException {
        if (mCheckIfSame && mTarget.exists()) {
            // The target's modification time is sent as If-Modified-Since.
            conn.setIfModifiedSince(mTarget.lastModified());
        }
        return super.onSendHeaders(conn);
    }

    @Override
    protected void onRead(HttpURLConnection conn) throws IOException {
        // The temporary file sits next to the target, so the rename stays within one directory.
        File temp = new File(mTarget.getPath() + ".part");
        // A value of -1 means the length is unknown. Then no intermediate progress is reported,
        // only the final 100.
        long total = conn.getContentLength();
        long done = 0;
        int reported = -1;

        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(temp);
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is reported only when the whole percent changes. For example, 50,000 of
                // 200,000 bytes gives 25, and later reads still at 25 report nothing.
                if (mOnProgressListener != null && total > 0 && done * 100 / total != reported) {
                    reported = (int) (done * 100 / total);
                    mOnProgressListener.onProgress(reported);
                }
            }
            complete = true;
        } finally {
            out.close();
            in.close();
            if (!complete) {
                // A read error removes the partial file and leaves the target untouched.
                temp.delete();
            }
        }

        // The old target is removed before the rename. If either step fails, the temporary file is
        // dropped and the download fails.
        if ((mTarget.exists() && !mTarget.delete()) || !temp.renameTo(mTarget)) {
            temp.delete();
            throw new IOException("Could not write " + mTarget);
        }
        // The final 100 is sent once unless it was already reported, as it always is when the
        // length is unknown.
        if (mOnProgressListener != null && reported != 100) {
            mOnProgressListener.onProgress(100);
        }
    }
}
