package com.beldatro;

import static org.junit.Assert.assertTrue;

import com.beldatro.dashboard.Home;
import com.beldatro.user.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnSignIn() {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void storedSessionLandsOnHome() throws Exception {
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof Home);
    }
}
