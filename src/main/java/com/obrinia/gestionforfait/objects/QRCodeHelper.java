package com.obrinia.gestionforfait.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds a QR code picture for a text: set the content, the error correction level and the quiet
 * margin (in modules), then getQRCOde() encodes it. The picture is square, two thirds of the
 * screen's smaller side, black modules on white.
 */
public class QRCodeHelper {

    private final Context context;
    private String content;
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    private int margin = 4;

    private QRCodeHelper(Context context) {
        this.context = context;
    }

    public static QRCodeHelper newInstance(Context context) {
        return new QRCodeHelper(context);
    }

    public QRCodeHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public QRCodeHelper setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.errorCorrectionLevel = level;
        return this;
    }

    public QRCodeHelper setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** The QR code of the content, or null when there is no content or it cannot be encoded. */
    public Bitmap getQRCOde() {
        if (content == null || content.isEmpty()) {
            return null;
        }
        int size = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 2 / 3;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.d("QRCodeHelper", "not encoded: " + e.getMessage());
            return null;
        }
    }
}
