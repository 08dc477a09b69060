/*
 * Firebase model of one withdrawal request: user ID, requested amount, names, a date string,
 * PayPal email and a payed flag. MoneyActivity builds one with the full constructor and pushes it
 * under withdraws. The empty constructor and the accessors let Firebase map it to and from stored
 * keys named after those accessors.
 */
package com.calvevo.getfit.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored keys that match no property are ignored when a record is read.
 */
@IgnoreExtraProperties
public class Withdrawal {
    private String user_id;
    private int amount_credits;
    private String first_name;
    private String last_name;
    private String name;
    private int payed;
    private String paypal_date;
    private String paypal_email;

    public Withdrawal(){
    }

    /**
     * The argument order differs from the field order, with the date before payed; MoneyActivity
     * passes 0 for payed, the first and last name joined by a space as name, and a dd-MM-yyyy
     * date.
     */
    public Withdrawal(String user_id, int amount_credits, String first_name, String last_name, String name, String paypal_date, int payed, String paypal_email) {
        this.user_id = user_id;
        this.amount_credits = amount_credits;
        this.first_name = first_name;
        this.last_name = last_name;
        this.name = name;
        this.paypal_date = paypal_date;
        this.payed = payed;
        this.paypal_email = paypal_email;
    }

    public int getAmount_credits() {
        return amount_credits;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getName() {
        return name;
    }

    public int getPayed() {
        return payed;
    }

    public String getPaypal_date() {
        return paypal_date;
    }

    public String getPaypal_email() {
        return paypal_email;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAmount_credits(int amount_credits) {
        this.amount_credits = amount_credits;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayed(int payed) {
        this.payed = payed;
    }

    public void setPaypal_date(String paypal_date) {
        this.paypal_date = paypal_date;
    }

    public void setPaypal_email(String paypal_email) {
        this.paypal_email = paypal_email;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
