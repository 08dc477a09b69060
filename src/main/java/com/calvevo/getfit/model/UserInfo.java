/*
 * Firebase model of a user record: names, PayPal email, country, three picture values, step counts
 * and invitation-code data. Firebase builds it through the no-arg constructor and setters when a
 * snapshot is read, as MoneyActivity does, and reads the getters when writing. Property keys come
 * from the accessor names, so getFirst_name maps to first_name. The full constructor creates a new
 * user and gives it a random invitation code.
 */
package com.calvevo.getfit.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stored keys with no matching property are skipped, so they do not make the mapping fail.
 */
@IgnoreExtraProperties
public class UserInfo {

    private String firebaseID;
    private String first_name;
    private String last_name;
    private String paypal_email;
    /**
     * Neither constructor changes this, so it stays 0 unless a setter or a stored record with this
     * key sets it.
     */
    private int invitation_awards_count = 0;
    private int first_withdraw = 0;
    private String country;
    private String picture_fb;
    private String picture_go;
    private String picture_tw;

    /**
     * The list starts empty, so a record read without this key still has a non-null list.
     */
    private List<String> used_codes = new ArrayList<String>();
    private String invitation_code;
    private int steps;
    private int old_steps;

    /**
     * Firebase needs this constructor to create the object before it calls the setters.
     */
    public UserInfo() {

    }

    /**
     * Method to generate a random alphanumeric string of the given length.
     */
    private static String getCodeString(int numberCharacters) {
        // Each call makes a new Random and draws from 36 symbols, so a six-character code has 36^6
        // = 2,176,782,336 possible values, and nothing here checks for repeats. A count of zero
        // gives an empty string, and a negative count throws from the StringBuilder constructor.
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(numberCharacters);
        for(int i = 0; i < numberCharacters; i++) {
            sb.append("0123456789qwertyuiopasdfghjklzxcvbnm".charAt(rnd.nextInt("0123456789qwertyuiopasdfghjklzxcvbnm".length())));
        }
        return sb.toString();
    }

    public UserInfo(String firebaseID, int steps, int old_steps, String first_name, String last_name, String paypal_email, String country, String picture_fb, String picture_go, String picture_tw) {
        this.firebaseID = firebaseID;
        this.steps = steps;
        // The new code is also put into used_codes, so the user's own code starts out as already
        // used.
        invitation_code = getCodeString(6);
        this.old_steps = old_steps;
        this.used_codes = new ArrayList<>();
        this.used_codes.add(invitation_code);
        this.first_name = first_name;
        this.last_name = last_name;
        this.paypal_email = paypal_email;
        this.country = country;
        this.picture_fb = picture_fb;
        this.picture_go = picture_go;
        this.picture_tw = picture_tw;
        this.first_withdraw = 0;
    }

    public String getCountry() {
        return country;
    }

    public String getFirebaseID() {
        return firebaseID;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getFirst_withdraw() {
        return first_withdraw;
    }

    public int getInvitation_awards_count() {
        return invitation_awards_count;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getOld_steps() {
        return old_steps;
    }

    public String getPaypal_email() {
        return paypal_email;
    }

    public String getPicture_fb() {
        return picture_fb;
    }

    public String getPicture_go() {
        return picture_go;
    }

    public String getPicture_tw() {
        return picture_tw;
    }

    public int getSteps() {
        return steps;
    }

    /**
     * This returns the stored list itself, not a copy, so changes made through it change this
     * object.
     */
    public List<String> getUsed_codes() {
        return used_codes;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirebaseID(String firebaseID) {
        this.firebaseID = firebaseID;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setFirst_withdraw(int first_withdraw) {
        this.first_withdraw = first_withdraw;
    }

    public void setInvitation_awards_count(int invitation_awards_count) {
        this.invitation_awards_count = invitation_awards_count;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setOld_steps(int old_steps) {
        this.old_steps = old_steps;
    }

    public void setPaypal_email(String paypal_email) {
        this.paypal_email = paypal_email;
    }

    public void setPicture_fb(String picture_fb) {
        this.picture_fb = picture_fb;
    }

    public void setPicture_go(String picture_go) {
        this.picture_go = picture_go;
    }

    public void setPicture_tw(String picture_tw) {
        this.picture_tw = picture_tw;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setUsed_codes(List<String> used_codes) {
        this.used_codes = used_codes;
    }
}
