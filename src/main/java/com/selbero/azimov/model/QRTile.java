/*
 * The tile turns the logged-in user's badge code into a QR image shown in a dialog. The code is
 * the badge_code from Sync's user data, else original_serial. An empty code shows the generic
 * error instead. The code is encoded into a square matrix, painted pixel by pixel onto a bitmap,
 * and shown in an ImageView under the tile's title.
 */
package com.selbero.azimov.model;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.R;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONObject;

/**
 * Profile tile that shows the user's badge as a QR code (the badge code, else the attendee's
 * original serial), for others to scan as a lead.
 */
public class QRTile extends AbsProfileTile {

    /**
     * Side in pixels of both the requested matrix and the bitmap, so the loops can read and write
     * them at the same index.
     */
    private static final int SIZE = 512;

    public QRTile(String title) {
        super(title);
    }

    @Override
    public void onClick(FragmentActivity activity) {
        JSONObject user = Sync.getUserData(activity);
        // Nested optString calls: badge_code if present, else original_serial, else "", which is
        // caught just below.
        String code = user.optString("badge_code", user.optString("original_serial", ""));
        if (code.length() == 0) {
            ViewUtil.displayAlertMsgOnUI(activity, R.string.generic_error_msg);
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, SIZE, SIZE);
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    // 512 × 512 means 262,144 setPixel calls, each black for a set module and
                    // white otherwise.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            new AlertDialog.Builder(activity).setTitle(getTitle()).setView(image)
                    .setPositiveButton(android.R.string.ok, null).show();
        } catch (WriterException e) {
            // When encoding fails, the error is only logged and no dialog or message appears.
            Log.e("QRTile", "onClick", e);
        }
    }
}
