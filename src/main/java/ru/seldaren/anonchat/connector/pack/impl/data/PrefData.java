/*
 * Holds the search filter in PackField slots 1 to 4. Its static setters take the target object
 * explicitly, and toString shows all four values.
 */
package ru.seldaren.anonchat.connector.pack.impl.data;

import unnamed.PackField;

/**
 * The wanted interlocutor: gender, age range and language.
 */
public class PrefData {

    @PackField(1)
    private String gender;

    /**
     * Ages are bytes in -128..127; a value such as 130 cast to byte becomes -126.
     */
    @PackField(2)
    private byte ageStart;

    @PackField(3)
    private byte ageEnd;

    @PackField(4)
    private String language;

    /**
     * Stores the reference as given, with no check, so null is kept and shows as 'null' in
     * toString.
     */
    public static void setGender(PrefData data, String gender)
    {
        data.gender = gender;
    }

    public static void setAgeStart(PrefData data, byte ageStart)
    {
        data.ageStart = ageStart;
    }

    public static void setAgeEnd(PrefData data, byte ageEnd)
    {
        data.ageEnd = ageEnd;
    }

    public static void setLanguage(PrefData data, String language)
    {
        data.language = language;
    }

    @Override
    public String toString()
    {
        return "PrefData{gender='" + gender + "', ageStart=" + ageStart + ", ageEnd=" + ageEnd + ", language='" + language + "'}";
    }
}
