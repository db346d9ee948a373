/*
 * Builds a QR code Bitmap with ZXing, with an optional centred logo and an optional PNG copy on
 * disk. The encoded matrix is copied pixel by pixel into black and white ARGB pixels. addLogo then
 * draws the code, a white pad and the scaled logo onto a new bitmap. Any exception is logged and
 * gives null.
 */
package com.lanmelia.autozhtoword.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * 生成二维码图片，logo 不为空时画在中间（占宽度的 1/5，纠错等级 H 保证仍可识别），
     * savePath 不为空时另存为 png。失败返回 null。
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String savePath) {
        try {
            // Empty content or a non-positive size gives null before any encoding is done.
            if (TextUtils.isEmpty(content) || widthPix <= 0 || heightPix <= 0) {
                return null;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code survive roughly 30% damage, enough to stay readable under the
            // centred logo. MARGIN 1 keeps the quiet zone to one module.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major pixel array: at width 400, the module at x=3, y=2 goes to index 2*400+3 =
            // 803.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }
            // The PNG is written after the logo is added, so the saved file matches the returned
            // bitmap.
            if (bitmap != null && !TextUtils.isEmpty(savePath)) {
                try (FileOutputStream fos = new FileOutputStream(savePath)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
            }
            return bitmap;
        } catch (Exception e) {
            DeviceUtil.Log("QRCodeUtil", "createQRImage e=" + e);
            return null;
        }
    }

    /**
     * 在二维码中间添加 logo，logo 下垫一块白底
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // The logo is scaled to a fifth of the code's width, keeping its aspect ratio, and centred
        // on a white pad that extends a tenth of the logo width on each side. Example: on a
        // 500x500 code, a 200x100 logo gets scale 500/5/200 = 0.5, is drawn 100x50 at (200, 225),
        // and has a pad of 10.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // A zero-sized logo would make the scale divide by zero, so the plain code is returned
        // instead.
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        float scale = srcWidth / 5f / logoWidth;
        float w = logoWidth * scale;
        float h = logoHeight * scale;
        float left = (srcWidth - w) / 2f;
        float top = (srcHeight - h) / 2f;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The code is drawn first, then the white pad, then the logo, so each covers the one
        // before.
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float pad = w / 10f;
        canvas.drawRect(new RectF(left - pad, top - pad, left + w + pad, top + h + pad), paint);
        canvas.drawBitmap(logo, null, new RectF(left, top, left + w, top + h), null);
        return bitmap;
    }
}
