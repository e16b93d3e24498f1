package com.daltato.gc;

import com.daltato.gc.Activities.MainActivity;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.JUnitCore;

import java.io.File;
import java.util.Map;

/**
 * The start, not a test: Robolectric plays the device. It loads stubs/seed.json into the Firestore
 * stand-in, starts MainActivity as the launcher does and prints the home screen's visible texts,
 * top to bottom. Run it with `mvn -q test-compile exec:exec@start`.
 */
public class Start extends Fixtures {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Map<String, Object> seed = new ObjectMapper().readValue(new File("stubs/seed.json"), Map.class);
        for (Map.Entry<String, Object> document : seed.entrySet()) put(document.getKey(), document.getValue());
        for (String text : texts(start(MainActivity.class, null).getWindow().getDecorView())) System.out.println(text);
    }
}
