/*
 * Holds the searcher's own gender, age and language in PackField slots 1 to 3, set through static
 * setters that take the target object.
 */
package ru.seldaren.anonchat.connector.pack.impl.data;

import unnamed.PackField;

/**
 * The searcher's own profile: gender, age and language.
 */
public class ProfileData {

    @PackField(1)
    private String gender;

    /**
     * A byte, so ages are limited to -128..127; a cast of 200 would store -56.
     */
    @PackField(2)
    private byte age;

    @PackField(3)
    private String language;

    public static void setGender(ProfileData data, String gender)
    {
        data.gender = gender;
    }

    public static void setAge(ProfileData data, byte age)
    {
        data.age = age;
    }

    public static void setLanguage(ProfileData data, String language)
    {
        data.language = language;
    }

    @Override
    public String toString()
    {
        return "ProfileData{gender='" + gender + "', age=" + age + ", language='" + language + "'}";
    }
}
