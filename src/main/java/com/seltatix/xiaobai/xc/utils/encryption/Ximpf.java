/*
 * Builds a header value from the OS release, the app version, the current time and the device
 * UUID, packed into a 38-byte buffer and Base64-encoded. The buffer takes two fixed letter bytes,
 * then three masked ints, then the UUID bytes. It ends with bytes taken from an MD5 of the first
 * 30 bytes. getPV turns each dotted version string into one int with a random one-byte key, and
 * getUUIDByte turns hex text into bytes for both the UUID and the MD5 tail.
 */
package com.seltatix.xiaobai.xc.utils.encryption;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.seltatix.xiaobai.xc.XCApplication;
import com.seltatix.xiaobai.xc.utils.ShareData;

import java.nio.ByteBuffer;
import java.util.Random;

public class Ximpf {
    public static String getX_IMPF(Context context){
        ByteBuffer xImpfStr = ByteBuffer.allocate(38);
        byte[] idByte = {ByteExUtils.int2OneByte('A'), ByteExUtils.int2OneByte('M')};
        xImpfStr.put(idByte);

        int pv =  getPV(context, getDeviceInfo());

        int cv = getPV(context, getVersionName() + "");

        int time = (int) (System.currentTimeMillis() / 1000);

        // The three XORs run in order and each reads values already changed: with pv=1, cv=2,
        // time=4 they give pv=3, cv=6, time=7.
        pv = pv ^ cv;
        cv = cv ^ time;
        time = time ^ pv;
        byte[] pvByte = ByteExUtils.int2Bytes(pv);
        byte[] cvByte = ByteExUtils.int2Bytes(cv);
        byte[] timeByte = ByteExUtils.int2Bytes(time);

        xImpfStr.put(pvByte);
        xImpfStr.put(cvByte);
        xImpfStr.put(timeByte);

        String macAddress = ShareData.getDeviceUUID();
        StringBuffer strBuffer = new StringBuffer();
        Log.i("test-X-IMPF-uuidStr:", macAddress);

        byte[] uuidByte = getUUIDByte(macAddress);

        xImpfStr.put(uuidByte);

        // The first 30 bytes are copied with absolute get, which leaves the buffer position after
        // the UUID, so the MD5 bytes are put right behind it.
        byte[] xImpfByte = new byte[30];
        strBuffer.delete(0, strBuffer.length());
        for (int i = 0; i < xImpfByte.length; i++) {
            xImpfByte[i] = xImpfStr.get(i);
            strBuffer.append(xImpfByte[i] + ",");
        }

        String md5xImpf = MD5Utils.getMD5Str(xImpfByte);

        // Eight characters are cut from each end of the hash string before it is reversed and
        // hex-decoded into the last bytes.
        md5xImpf = md5xImpf.substring(8, md5xImpf.length() - 8);

         byte[] midByte = getUUIDByte(new StringBuffer(md5xImpf).reverse().toString());

        xImpfStr.put(midByte);

        // array() returns the whole 38-byte backing array, so any slot not written stays zero in
        // the encoded result.
        String x_impf = new String(Base64.encode(xImpfStr.array(),Base64.DEFAULT));

        return x_impf;
    }

public static String getVersionName(){
    //获取packagemanager的实例
    PackageManager packageManager = XCApplication.getXCApplication().getPackageManager();
    PackageInfo packInfo = null;
    try {
        packInfo = packageManager.getPackageInfo(XCApplication.getXCApplication().getPackageName(),0);
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        // On a missing package the version is empty; getPV then pads it to "0.0.0".
        return "";
    }

    return packInfo.versionName;
}

    private static String getDeviceInfo(){
        return Build.VERSION.RELEASE;
    }


    /**
     * Reads the string two hex digits at a time, so "0aff" gives {10, -1}; an odd final character
     * is dropped and a non-hex pair throws NumberFormatException.
     */
    public static byte[] getUUIDByte(String uuidStr) {

        byte[] uuidByte = new byte[uuidStr.length() / 2];
        Integer i;
        for (int j = 0; j < uuidByte.length; j++) {
            i = Integer.valueOf(uuidStr.substring(j * 2, (j + 1) * 2), 16);
            uuidByte[j] = (byte) (int) i;
        }
        return uuidByte;
    }

    /**
     * Splits on dots, pads to three parts with "0" and ignores any fourth part. Each part is XORed
     * with a random key in 0..254, and the parts go into the top three bytes with the key in the
     * low byte. With "9.0" and key 5, [9,0,0] becomes [12,5,5] and the result is 0x0C050505. A
     * non-numeric part throws NumberFormatException, and a part above 255 spills into higher
     * bytes.
     */
    private static int getPV(Context context, String text) {
        String[] strings = text.split("\\.");
        if (strings.length < 3) {
            String[] stringArray = {"0", "0", "0"};
            for (int i = 0; i < strings.length; i++) {
                stringArray[i] = strings[i];
            }
            strings = stringArray;
        }
        int[] ints = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            ints[i] = Integer.parseInt(strings[i]);
        }
        int pvKey = new Random().nextInt(0xFF);
        ints[0] = ints[0] ^ pvKey;
        ints[1] = ints[1] ^ pvKey;
        ints[2] = ints[2] ^ pvKey;
        int pv = (ints[0] << 24) | (ints[1] << 16) | (ints[2] << 8) | pvKey;
        return pv;
    }


}
