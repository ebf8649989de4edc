package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void decodeURLEncodesWhatAnAddressCantHold() {
        assertEquals("http://h/img/used/my%20tractor%E2%82%B9.png", Utils.decodeURL("http://h/img/used/my tractor₹.png"));
        assertEquals("http://h/a/b.png?x=1&y=%7C", Constants.decodeURL("http://h/a/b.png?x=1&y=|"));
    }

    @Test
    public void removeTimeKeepsTheDate() {
        assertEquals("03-05-2020", Utils.removeTime("2020-05-03 14:10:00"));
        assertEquals("yesterday", Utils.removeTime("yesterday"));
    }

    @Test
    public void priceConvertGroupsRupees() {
        assertEquals("\u20B9 950", Constants.priceConvert("950"));
        assertEquals("\u20B9 4,50,000", Constants.priceConvert("450000"));
        assertEquals("\u20B9 1,23,45,678", Constants.priceConvert("12345678"));
        assertEquals("on request", Constants.priceConvert("on request"));
    }

    @Test
    public void phonePattern() {
        assertTrue(Constants.PHONE.matcher("9876543210").matches());
        assertTrue(Constants.PHONE.matcher("+919876543210").matches());
        assertFalse(Constants.PHONE.matcher("98765").matches());
        assertFalse(Constants.PHONE.matcher("1234567890").matches());
    }

    @Test
    public void multipartBodyHoldsTextAndFileParts() throws Exception {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, "http://127.0.0.1/x", null, null) {
            @Override
            protected Map<String, String> getParams() {
                return Collections.singletonMap("used_tractor_id", "7");
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                return Collections.singletonMap("right_image", new DataPart("1.png", new byte[]{1, 2, 3}));
            }
        };
        String type = request.getBodyContentType();
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        assertTrue(type.startsWith("multipart/form-data"));
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"used_tractor_id\"\r\n\r\n7\r\n"));
        assertTrue(body.contains("Content-Disposition: form-data; name=\"right_image\"; filename=\"1.png\""));
        assertTrue(body.contains("\r\n\r\n\u0001\u0002\u0003\r\n"));
        assertTrue(body.endsWith("--" + boundary + "--\r\n"));
    }
}
