/*
 * Checks that the SanGuoUser contract's content URI matches the expected string and that its
 * authority is MyUsers.AUTHORITY.
 */
package com.example;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;

public class MyUsersTest {

    @Test
    public void sanGuoUserContractPointsAtProvider() {
        Uri uri = MyUsers.SanGuoUser.CONTENT_URI;
        assertEquals("content://sanguodata.xm/SanGuoUser", uri.toString());
        assertEquals(MyUsers.AUTHORITY, uri.getAuthority());
    }
}
