// Stand-in for the Firebase sign-in service, which can't be had here. No sign-in screen and no
// server: the account is the one given to signIn, the stand-in's own call, which the README's
// example and the tests make. Until then getCurrentUser() is null.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(String uid, String email, String displayName) {
        currentUser = new FirebaseUser(uid, email, displayName);
    }
}
