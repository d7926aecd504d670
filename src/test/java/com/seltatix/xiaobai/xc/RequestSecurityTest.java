/*
 * Checks the request security layer: a key fetched from the test server must 3DES-encrypt a
 * version-check body the server accepts, and 3DES must round-trip locally. The Base64 X-IMPF
 * header is unpacked field by field, and built requests must carry that header and a JSON body.
 * The two helpers at the bottom decode the header's packed version ints and its bytes for those
 * checks.
 */
package com.seltatix.xiaobai.xc;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.jalrevik.exceptions.AppException;
import com.seltatix.xiaobai.xc.api.ApiCommon;
import com.seltatix.xiaobai.xc.api.LRequestParam;
import com.seltatix.xiaobai.xc.api.Response;
import com.seltatix.xiaobai.xc.utils.ConfigUtil;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.utils.encryption.DES3Utils;
import com.seltatix.xiaobai.xc.utils.encryption.MD5Utils;
import com.seltatix.xiaobai.xc.utils.encryption.Ximpf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: encrypted bodies and the X-IMPF device header. */
public class RequestSecurityTest extends AppTestBase {
    /**
     * A 24-character key, the length a triple-DES key needs; the wrong-key check below uses the
     * same letters reversed.
     */
    private static final String KEY = "ABCDEFGHIJKLMNOPQRSTUVWX";

    @Test
    public void keyedEncryptedRequestIsAcceptedByTheServer() throws Throwable {
        // A one-element array, so the anonymous Handler can write back a value the test thread
        // reads; 0 means no message has arrived yet.
        final int[] what = new int[1];
        ApiCommon.regetAppKey(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        }, 1, 2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return what[0] != 0;
            }
        });
        // Requires the handler's message to carry 1, the first of the two codes given to
        // regetAppKey, before the stored key is used to encrypt.
        assertEquals(1, what[0]);
        LRequestParam body = new LRequestParam();
        body.setInternal(DES3Utils.encryptDES("{\"versonType\":\"ANDROID\"}",
                ShareData.getAppKey(RuntimeEnvironment.getApplication())));
        body.setTs((int) (System.currentTimeMillis() / 1000));
        Response reply = x.http().postSync(ApiCommon.getRP(ConfigUtil.API_CHECK_VERSION, JSON.toJSONString(body)),
                Response.class);
        assertEquals(1000, reply.getResult());
        assertTrue(reply.getInternal().contains("\"appversion\""));
    }

    @Test
    public void des3RoundTripsWithTheKeyAndFallsBackOnAWrongOne() throws Exception {
        String secret = DES3Utils.encryptDES("{\"subjectType\":\"SUBJECT_ONE\"}", KEY);
        assertEquals("{\"subjectType\":\"SUBJECT_ONE\"}", DES3Utils.decryptDES(secret, KEY));
        assertEquals("{解密失败}", DES3Utils.decryptDES(secret, "XWVUTSRQPONMLKJIHGFEDCBA"));
    }

    @Test
    public void xImpfHoldsMarkVersionsTimeDeviceAndItsMd5() {
        // Byte layout as unpacked below: 0-1 the mark, 2-5 p, 6-9 the client version xor-ed with
        // the time, 10-13 the time xor-ed with p, 14-29 the device UUID, 30-37 the checksum.
        ByteBuffer b = ByteBuffer.wrap(Base64.decode(Ximpf.getX_IMPF(RuntimeEnvironment.getApplication()), Base64.DEFAULT));
        assertEquals(38, b.capacity());
        assertEquals("AM", new String(b.array(), 0, 2));
        int p = b.getInt(2);
        // The unmasking must run in this order because each field is keyed by the one before: p is
        // plain, the time needs p, the client version needs the time, and the OS version is p xor
        // the client version.
        int time = b.getInt(10) ^ p;
        int cv = b.getInt(6) ^ time;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        assertEquals("1.0.0", version(cv));
        assertEquals(Build.VERSION.RELEASE + ".0.0", version(p ^ cv));
        assertEquals(ShareData.getDeviceUUID(), hex(Arrays.copyOfRange(b.array(), 14, 30)));
        String md5 = MD5Utils.getMD5Str(Arrays.copyOfRange(b.array(), 0, 30)).substring(8, 24);
        // The last 8 bytes hold the middle 16 hex digits of the MD5 of the first 30 bytes,
        // reversed as a string, then written as bytes.
        assertEquals(new StringBuilder(md5).reverse().toString(), hex(Arrays.copyOfRange(b.array(), 30, 38)));
    }

    @Test
    public void requestCarriesXImpfHeaderAndJsonBody() throws Exception {
        RequestParams rp = ApiCommon.getRP(ConfigUtil.API_CHECK_VERSION, "{\"ts\":1}");
        String header = null;
        for (BaseParams.Header h : rp.getHeaders()) {
            header = "X-IMPF".equals(h.key) ? (String) h.value : header;
        }
        // Fails if the encoder left a trailing newline or other whitespace around the value; if no
        // X-IMPF header is present, this throws on null.
        assertEquals(header.trim(), header);
        assertEquals(38, Base64.decode(header, Base64.DEFAULT).length);
        assertTrue(rp.isAsJsonContent());
        assertEquals("{\"ts\":1}", rp.getBodyContent());
        assertEquals(null, ApiCommon.getRP(ConfigUtil.API_CHECK_VERSION, null).getBodyContent());
    }

    @Test
    public void appExceptionFallsBackToUnknownError() {
        // Empty and null messages both give the fixed unknown-error text.
        assertEquals("未知错误!", new AppException("", 1).getAppExceptionMessage());
        assertEquals("未知错误!", new AppException(null, 1).getAppExceptionMessage());
    }

    /** The three numbers of Ximpf's version int: each byte xor-ed with the low byte. */
    private static String version(int v) {
        // Worked example: with low byte k = 0x05, 0x04050505 decodes to 4^5, 5^5, 5^5, that is
        // 1.0.0; the unsigned shift keeps the top byte from carrying a sign.
        int k = v & 0xFF;
        return ((v >>> 24) ^ k) + "." + (((v >> 16) & 0xFF) ^ k) + "." + (((v >> 8) & 0xFF) ^ k);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 prints as ff, not ffffffff.
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
