// Part of the backend stand-in (stubs/server): the JUnit rule tests use to have it running.
package ixsanex.standin;

import org.junit.rules.ExternalResource;

/**
 * {@code @Rule public final StandInRule backend = new StandInRule();} starts the backend
 * stand-in once per JVM and, before each test, forgets what earlier tests left in it (members,
 * synced data, challenge entries, the chain), so each test starts from the seed alone.
 */
public class StandInRule extends ExternalResource {

    @Override
    protected void before() {
        StandIn.startOnce();
        StandIn.resetAll();
    }

    /** Everything the stand-in keeps, as JSON text. */
    public String storeJson() {
        return StandIn.storeJson();
    }
}
