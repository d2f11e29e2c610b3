// Stand-in for the outside library class pd.pfranz.util.SortUtil, written from its callers.
package pd.pfranz.util;

import java.util.Arrays;
import java.util.List;

public class SortUtil
{
    public interface Compare
    {
        int compare(Object a, Object b);
    }

    /** Orders Integers by value. */
    public static final Compare intCompare = new Compare()
    {
        public int compare(Object a, Object b)
        {
            return ((Integer) a).compareTo((Integer) b);
        }
    };

    /** Orders objects by their text. */
    public static final Compare stringCompare = new Compare()
    {
        public int compare(Object a, Object b)
        {
            return a.toString().compareTo(b.toString());
        }
    };

    public static void bubbleSort(Object[] array, Compare compare)
    {
        bubbleSort(Arrays.asList(array), compare);
    }

    public static void bubbleSort(List list, Compare compare)
    {
        for(int i = list.size() - 1; i > 0; i--)
        {
            for(int j = 0; j < i; j++)
            {
                Object a = list.get(j);
                Object b = list.get(j + 1);
                if(compare.compare(a, b) > 0)
                {
                    list.set(j, b);
                    list.set(j + 1, a);
                }
            }
        }
    }
}
