/*
 * Checks inside the app's own MApplication that CreateGUKey gives the same lower-case hex key of
 * 31 or 32 digits, with no leading zero, for the same input and a different key for a changed
 * input. It also checks that AesUtil.encrypt gives lower-case hex that decrypt turns back into the
 * original text.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bridania.comp.AesUtil;
import com.bridania.comp.CFun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLayerTest {
    @Test
    public void signatureAndChapterCipherRunOnTheNativeLayerInsideTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MApplication);
        String g = CFun.CreateGUKey("12mm5KCK");
        assertTrue(g.matches("[0-9a-f]{31,32}") && !g.startsWith("0"));
        assertEquals(g, CFun.CreateGUKey("12mm5KCK"));
        assertNotEquals(g, CFun.CreateGUKey("13mm5KCK"));

        String plain = "第一章　风起\n　　少年站在山门前。";
        String sealed = AesUtil.encrypt(plain);
        assertTrue(sealed.matches("[0-9a-f]+"));
        assertEquals(plain, AesUtil.decrypt(sealed));
    }
}
