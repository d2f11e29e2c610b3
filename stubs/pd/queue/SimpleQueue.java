// Stand-in for the outside library class pd.queue.SimpleQueue, written from its callers: a
// thread-safe first-in first-out queue whose pop waits a little for an entry.
package pd.queue;

import java.util.LinkedList;

public class SimpleQueue
{
    static final long WAIT_MILLIS = 100;
    private LinkedList items = new LinkedList();

    public synchronized void push(Object obj)
    {
        items.addLast(obj);
        notifyAll();
    }

    /**
     * The oldest entry; null when none came within a tenth of a second.
     */
    public synchronized Object pop() throws InterruptedException
    {
        if(items.isEmpty())
            wait(WAIT_MILLIS);
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized void clear()
    {
        items.clear();
    }
}
