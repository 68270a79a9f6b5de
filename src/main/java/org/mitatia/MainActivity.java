package org.mitatia;

import android.app.Activity;
import android.os.Bundle;

import org.brinelia.Brinelia;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new Brinelia is built on every onCreate, including activity recreation.
        Brinelia app = new Brinelia(this); 
        app.start();
    }
}
