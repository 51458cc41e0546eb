/**
 * List node that stores a region both in its region field and as its value.
 */
public final class RegionTask extends ListNode {
    public Region region;

    public RegionTask(Region region) {
        this.region = region;
        this.value = region;
    }
}
