/*
 * Carries one article's details inside the common response envelope, with its text, media, counts
 * and per-user flags as plain fields.
 */
package cn.melbelia.bean;

import java.util.List;

public class ArticleDetailsBean extends BaseBean {
   public ArticleDetails object;
   public class ArticleDetails{
      public String id;
      public String avatar;
      public String cover;
      public String content;
      public String doctorId;
      public String createDate;
      public String title;
      public String type;
      public String doctorName;
      public String hospitalName;
      public String doctorTiele;
      public String articleCategory;
      /**
       * hits, reviews and ups are strings, so parse them before any arithmetic or comparison.
       */
      public String hits;
      public String reviews;
      public String ups;
      public String reviewDate;
      public String video;
      public String updateDate;
      public String status;
      public List<String> image;
      /**
       * The three flags are primitive booleans and so can never be null, unlike the string fields
       * above.
       */
      public boolean uped;
      public boolean favorited;
      public boolean notAllowed;
   }
}
