/* Stand-in for Firebase: there is no Firebase project, so initialising does nothing. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
