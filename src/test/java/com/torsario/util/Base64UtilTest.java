/*
 * Tests Base64Util in three ways: a URL-safe round trip of mixed Chinese and punctuation text, the
 * URL-safe and standard alphabets on the same bytes, and the sample line that main prints.
 */
package com.torsario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Base64UtilTest {

    @Test
    public void urlSafeRoundTripAndStandardDecode() {
        String text = "存档?>=第3关";
        assertEquals(text, Base64Util.decode64URLSafe(Base64Util.encode64URLSafe(text)));
        // The URL-safe encoder writes '_' where the standard form that decode64 reads has '/', and
        // it ends its output with a line break.
        assertEquals("Pz8_\n", Base64Util.encode64URLSafe("???"));
        assertEquals("???", Base64Util.decode64("Pz8/"));
    }

    @Test
    public void mainPrintsSampleEncodedAndDecoded() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main writes straight to System.out, so its output is captured here, and finally restores
        // the real stream even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Base64Util.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = new String(printed.toByteArray());
        String sample = "【GetLevelTopListAction】黑名单用户：";
        assertTrue(text, text.startsWith("编码后：" + Base64Util.encode64URLSafe(sample)));
        assertTrue(text, text.contains("解码后：" + sample));
    }
}
