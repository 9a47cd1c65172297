/*
 * An immutable, serializable pair of a user's job position and company, stored as given.
 */
package com.sydato.models;

import java.io.Serializable;

/** What a user shows of their work on their profile. */
public class AppProfile implements Serializable {
    private String position;
    private String company;

    public AppProfile(String position, String company) {
        this.position = position;
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public String getCompany() {
        return company;
    }
}
