package com.coder.kzxt.vrplay;

import android.util.Log;

import java.io.RandomAccessFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Locks and unlocks a downloaded video in place: the head of the file goes through AES in counter
 * mode, so the same call undoes it.
 */
public class VideoAesUtil {
    private static final String TAG = "VideoAesUtil";
    private static final byte[] KEY = "w2y0z1cxw2y0z1cx".getBytes();
    private static final int HEAD = 1024;

    public static boolean encrypt(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            byte[] head = new byte[(int) Math.min(HEAD, file.length())];
            file.readFully(head);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
            file.seek(0);
            file.write(cipher.doFinal(head));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot switch " + path, e);
            return false;
        }
    }
}
