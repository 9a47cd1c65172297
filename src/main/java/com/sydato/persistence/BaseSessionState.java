package com.sydato.persistence;

<<<<<<< HEAD
/** The signed-in session: its token ({@link #getData()}), which the API calls send. */
=======
/** The signed-in session: the Authorization header value ("JWT <token>") sent to the backend. */
>>>>>>> main
public class BaseSessionState {

    private static final BaseSessionState INSTANCE = new BaseSessionState();

    private String data;

    public static BaseSessionState getInstance() {
        return INSTANCE;
    }

<<<<<<< HEAD
=======
    public boolean isUserLoggedIn() {
        return data != null;
    }

>>>>>>> main
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
<<<<<<< HEAD

    public boolean isUserLoggedIn() {
        return data != null;
    }
=======
>>>>>>> main
}
