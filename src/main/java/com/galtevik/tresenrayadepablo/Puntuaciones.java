/*
 * Holds values fixed at construction, with no setters; when an instance is written, its getters
 * alone decide what is stored, through the database's getter-based mapping.
 */
package com.galtevik.tresenrayadepablo;

/**
 * One player's score against one opponent, stored under Puntuaciones/<me>/<them>/<uid> with the
 * keys email, uid and puntos.
 */
public class Puntuaciones {

    private String email;
    private String uid;
    private long puntos;

    public Puntuaciones(String email, String uid, long puntos) {
        this.email = email;
        this.uid = uid;
        this.puntos = puntos;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    public long getPuntos() {
        return puntos;
    }
}
