/*
 * Holds the Connector given at construction and defines no other behaviour.
 */
package unnamed;

// Ad statistics go to the ad server over the ad view's connector.
public class StatsReporter {

    public final Connector connector;

    public StatsReporter(Connector connector) {
        this.connector = connector;
    }
}
