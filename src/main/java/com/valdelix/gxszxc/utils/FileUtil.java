/*
 * File helpers. One resolves and creates the directory where media is saved, one looks up a file
 * and returns null when it is missing, and one hashes a string with MD5 into a fixed 32-character
 * hex form.
 */
package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * 图片/视频保存目录：应用外部存储的 Pictures 目录，不可用时用内部 files/pic。目录不存在时创建。
     */
    public static String getPicPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pic");
        }
        // mkdirs returns false when the directory already exists. Its result is ignored, so the
        // path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * @return dir 下名为 name 的文件，不存在时返回 null
     */
    public static File isFileExist(String dir, String name) {
        File file = new File(dir, name);
        return file.exists() ? file : null;
    }

    /**
     * 字符串的 MD5，32 位小写十六进制
     */
    public static String toMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as a positive number. %032x restores leading
            // zeros that BigInteger would drop, so a digest starting with byte 0x0a still yields
            // 32 characters beginning with "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
