/*
 * Holds a numeric index and group for one tile layer, three public flags, and eight buckets of int
 * arrays created on first use. isPassable consults a SceneManager flag for the group only when the
 * layer is checked and not locked; otherwise it reports true.
 */
import java.util.Vector;

public final class TileLayer {
    private short index;
    private short group;
    public boolean active = false;
    public boolean checked = false;
    public boolean locked = false;
    /**
     * Bucket numbers run 0 to 7; each bucket stays null until its first addEntry.
     */
    private Vector[] buckets = new Vector[8];

    public final void setIndex(short index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setGroup(short group) {
        this.group = group;
    }

    public final boolean isPassable(SceneManager manager) {
        if (this.checked & !this.locked) {
            // group indexes manager.flags, so it must lie within that array.
            return manager.flags[this.group];
        }
        return true;
    }

    public final void addEntry(int bucket, int[] entry) {
        if (this.buckets[bucket] == null) {
            this.buckets[bucket] = new Vector();
        }
        this.buckets[bucket].addElement(entry);
    }

    public final int[] getEntry(int bucket, int position) {
        // The bucket must already hold entries, because an untouched bucket is still null.
        return (int[]) this.buckets[bucket].elementAt(position);
    }

    public final int getCount(int bucket) {
        if (this.buckets[bucket] == null) {
            return 0;
        }
        return this.buckets[bucket].size();
    }

    public final Vector getEntries(int bucket) {
        // Returns a new Vector, so callers can add or remove items without changing the bucket,
        // though the int arrays themselves are shared.
        Vector vector = new Vector();
        if (this.buckets[bucket] != null) {
            for (int i = 0; i < this.buckets[bucket].size(); ++i) {
                vector.addElement(this.buckets[bucket].elementAt(i));
            }
        }
        return vector;
    }
}
