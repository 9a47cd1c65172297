package com.sydato.persistence;

/** A personal meeting ("ad hoc" schedule item) in the user's schedule. */
public class AdHocScheduleItem {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
