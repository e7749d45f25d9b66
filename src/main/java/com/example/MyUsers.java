/*
 * Constants for a content provider contract: the authority string, and for the SanGuoUser table
 * its column names and content URI.
 */
package com.example;

import android.net.Uri;
import android.provider.BaseColumns;

public class MyUsers {

   public static final String AUTHORITY = "sanguodata.xm";


   public static final class SanGuoUser implements BaseColumns {

      public static final String USER_ID = "USER_ID";
      public static final String USER_NAME = "USER_NAME";
      public static final String GAME_NAME = "GAME_NAME";
      public static final String version = "version";
      public static final String productId = "productId";


      public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "SanGuoUser");

   }


}
