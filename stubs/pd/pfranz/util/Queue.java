// Stand-in for the outside library class pd.pfranz.util.Queue, written from its callers: a
// thread-safe first-in first-out queue that never blocks.
package pd.pfranz.util;

import java.util.LinkedList;

public class Queue
{
    private LinkedList items = new LinkedList();

    public synchronized void push(Object obj)
    {
        items.addLast(obj);
    }

    /**
     * The oldest entry, or null when the queue is empty.
     */
    public synchronized Object pop()
    {
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized boolean isEmpty()
    {
        return items.isEmpty();
    }
}
