/*
 * Records how many times each id is entered and how many milliseconds it stays current.
 * recordEntry maps a name to its id through parallel arrays on the holder. Each switch closes the
 * previous id's interval and adds one visit and the elapsed time to that id's running totals in
 * the table.
 */
package unnamed;

import java.util.Hashtable;

public final class TimeTracker {
    private Hashtable timings;

    private String currentKey = null;

    private long switchTime = 0;

    public TimeTracker() {
        timings = new Hashtable();
    }

    public void recordEntry(AppHolder holder, String to) {
        String id = null;
        // names and ids are read as parallel arrays. An unmatched name gives a null id, which ends
        // the current interval and starts none that will be recorded.
        for (int i = 0; i < holder.names.length; i++) {
            if (holder.names[i].equals(to)) {
                id = holder.ids[i];
                break;
            }
        }
        switchKey(id);
    }

    private void switchKey(String id) {
        // A null or empty key means no interval is open, so nothing is recorded.
        if (currentKey != null && !currentKey.equals("")) {
            // The pair is {visit count, elapsed milliseconds}, with the elapsed time cast to int.
            accumulate(currentKey, new int[] {
                    1, (int) (System.currentTimeMillis() - switchTime)
            });
        }
        currentKey = id;
        switchTime = System.currentTimeMillis();
    }

    private void accumulate(String key, int[] i1) {
        if (timings.containsKey(key)) {
            // The only caller passes currentKey as key, so this reads the entry being updated.
            int[] t = (int[]) timings.get(currentKey);
            i1[0] += t[0];
            i1[1] += t[1];
        }
        timings.put(key, i1);
    }
}
