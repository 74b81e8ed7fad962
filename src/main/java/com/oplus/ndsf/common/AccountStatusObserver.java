/*
 * Reacts to a content change by querying the changed URI and turning the first row's accountStatus
 * column into a numeric state. It logs that state and hands it to the AccountProxy that is the
 * listener's target. The Handler goes to ContentObserver, and context supplies the ContentResolver
 * for the query.
 */
package com.oplus.ndsf.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.oplus.ndsf.client.AccountProxy;

import input.commit.MultiplexCallback;
import app.util3.CommonUtils;

public final class AccountStatusObserver extends ContentObserver {
   private static final String TAG = "AccountDBHandler";
   
   /**
    * May be null, in which case the state is only logged; when set, its target must be an
    * AccountProxy or the cast in onChange throws.
    */
   public final MultiplexCallback listener;
   
   public final Context context;
   
   public AccountStatusObserver(Handler handler, Context context, MultiplexCallback listener) {
      super(handler);
      this.context = context;
      this.listener = listener;
   }

   @Override
   public final void onChange(boolean changed, Uri uri)
   {
      NdsfLog.info(TAG, "db has changed ...");
      
      ContentResolver contentResolver = this.context.getContentResolver();
      
      // 1: status column missing, 2: logged out, 3: logged in
      int state = 2;
      
      try {
         NdsfLog.info(TAG, "query [" + uri + "] ...");
         Cursor cursor = contentResolver
               .query(uri, null, null, null, null);

         if (cursor == null)
         {
            NdsfLog.info(TAG, "query null...");
         }
         else try {
            if (!cursor.moveToFirst()) {
               NdsfLog.info(TAG, "db count = 0 logout");
               state = 2;
            } else {
               int idx = cursor.getColumnIndex("accountStatus");
               if (idx < 0) {
                  state = 1;
               } else {
                  // The value is parsed from a string, so a non-numeric entry throws into the
                  // catch below and state stays 2; for example "-1" gives 2 and "0" gives 3.
                  int accountStatus = Integer.parseInt(cursor.getString(idx));
                  if (accountStatus < 0)
                  {
                     NdsfLog.info(TAG, "query KICKOFF, notify LOGOUT");
                        state = 2;
                  }
                  else
                     state = 3;
               }
            }
         } finally {
            // Closing in finally releases the cursor even when parsing throws.
            cursor.close();
         }
      } catch (Exception e) {
         NdsfLog.info(TAG, "query Exception...");
         CommonUtils.logException(e);
      }

      NdsfLog.info(TAG, logging.ErrorLogger.newBuilder("state = ")
            .append(NdsfLog.stateName(state)).toString());
      if (this.listener != null) {
         NdsfLog.info(TAG, "begin onChanged notify ...");
         ((AccountProxy) this.listener.target).notifyDsfAccountStatus(state);
      }
   }
}
