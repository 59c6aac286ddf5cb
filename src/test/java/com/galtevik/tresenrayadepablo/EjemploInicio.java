/*
 * Runs the launcher under Robolectric against the in-memory database and only prints each listed
 * row, asserting nothing.
 */
package com.galtevik.tresenrayadepablo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: signs one player in through the sign-in stand-in, records a second one as
 * his phone would, opens the launcher and prints the players it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class EjemploInicio {

    @Test
    public void iniciar() {
        // Must come before setupActivity, since MainActivity reads the current account in
        // onCreate.
        FirebaseAuth.getInstance().signIn("ana", "ana@correo.es", "Ana");
        DatabaseReference luis = FirebaseDatabase.getInstance().getReference("Usuarios/luis");
        luis.child("nombre").setValue("Luis");
        luis.child("email").setValue("luis@correo.es");
        luis.child("uid").setValue("luis");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Database events reach listeners through the main looper, so the list stays empty until
        // the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = main.findViewById(R.id.listViewUsuarios);
        for (int i = 0; i < lista.getCount(); i++) {
            System.out.println("Jugador: " + lista.getItemAtPosition(i));
        }
    }
}
