/*
 * Reads every phone-number row from the Contacts provider into a list of ContactInfo.
 */
package com.elrivia.be.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elrivia.be.presenter.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述：获取联系人
 */

public class ContactUtils {


    public static List<ContactInfo> getAllContacts(Context context) {
        List<ContactInfo> result = new ArrayList<ContactInfo>();
        Cursor c = null;
        try {
            // Rows come from the phone data table sorted by sort_key. A contact with several
            // numbers therefore yields one ContactInfo per number, all sharing the same contactId.
            c = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, null, null, "sort_key");
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String contactId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                result.add(new ContactInfo(contactId, name, phone));
            }

        } catch (Exception e) {

            // Any failure, such as a missing READ_CONTACTS permission or a null cursor, returns
            // the entries collected so far instead of throwing.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path once it has been obtained.
            if (c != null)
                c.close();
        }
        return result;
    }
}
