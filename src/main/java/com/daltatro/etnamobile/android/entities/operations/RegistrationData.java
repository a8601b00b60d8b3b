package com.daltatro.etnamobile.android.entities.operations;

import java.io.Serializable;

/**
 * The body of RegistrationMessage: the new user (UserId is the user name); of what the user
 * registered with on a server (environment), only the user name is kept in the preferences.
 */
public class RegistrationData implements Serializable {

    /**
     * Unlike the other bodies, this class does not extend RequestData; it only implements
     * Serializable.
     */
    private String FirstName;
    private String LastName;
    private String UserId;
    private String Password;
    private String Email;
    /**
     * SecretQuestion is a primitive, so an unset question reads as 0.
     */
    private int SecretQuestion;
    private String AnswerSecretQuestion;
    private String Pin;
    private String PersonalPhrase;
    private String SecretImage;

    public String getUserId() {
        return UserId;
    }

    public String getFirstLastName() {
        // An unset name shows as the text "null"; for example, a first name "A" with no last name
        // gives "A null".
        return FirstName + " " + LastName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setSecretQuestion(int secretQuestion) {
        SecretQuestion = secretQuestion;
    }

    public void setAnswerSecretQuestion(String answerSecretQuestion) {
        AnswerSecretQuestion = answerSecretQuestion;
    }

    public void setPin(String pin) {
        Pin = pin;
    }

    public void setPersonalPhrase(String personalPhrase) {
        PersonalPhrase = personalPhrase;
    }

    public void setSecretImage(String secretImage) {
        SecretImage = secretImage;
    }
}
