// Stand-in for the showcase library's ShowcaseConfig (the "recycler" fork): settings a
// MaterialShowcaseSequence gives the hints it builds itself; here only the delay before each.
package recycler;

public class ShowcaseConfig {

    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
