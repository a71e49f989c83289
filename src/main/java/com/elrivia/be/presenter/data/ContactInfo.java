package com.elrivia.be.presenter.data;

import android.icu.text.Transliterator;

/** A phone-book contact; firstLetter (A-Z, or "#") groups it under the side bar. */
public class ContactInfo {

    public String contactId;
    public String name;
    public String phone;
    public String firstLetter;
    public boolean isSelected;

    public ContactInfo(String contactId, String name, String phone) {
        this.contactId = contactId;
        this.name = name;
        this.phone = phone;
        this.firstLetter = firstLetterOf(name);
    }

    // Chinese names are grouped by the pinyin of their first character.
    private static String firstLetterOf(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        String first = name.trim().substring(0, 1);
        if (!first.matches("[A-Za-z]")) {
            first = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first);
        }
        first = first.isEmpty() ? "#" : first.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }

}
