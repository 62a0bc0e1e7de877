package studio.o7.megalodon;

import java.io.File;

import standin.StandInHost;

/**
 * The one stand-in host of the test JVM, started on first use with the plugins on the class path.
 */
public final class TestHost {

    private TestHost() {
    }

    public static StandInHost host() {
        return StandInHost.getOrStart(new File("target/standin"));
    }
}
