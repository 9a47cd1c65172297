package com.sydato.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sydato.models.util.UserUtil;

import java.io.Serializable;

/** A Guidebook user account. */
public class User implements Serializable {

    private int id;
    @SerializedName("legacy_user_id")
    private String legacyUserId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String email;
    private String avatar;
    @SerializedName("change_password_required")
    private boolean changePasswordRequired;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLegacyUserId() {
        return legacyUserId;
    }

    public void setLegacyUserId(String legacyUserId) {
        this.legacyUserId = legacyUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isChangePasswordRequired() {
        return changePasswordRequired;
    }

    public String getName(Context context) {
        return UserUtil.getName(context, firstName, lastName);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && ((User) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
