// Stand-in for the outside library class pd.sgbeal.ui.ColorChoiceBox, written from its callers:
// a combo box of the standard named colours, each shown as a swatch.
package pd.sgbeal.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class ColorChoiceBox extends JComboBox
{
    static final Color[] COLORS = { Color.black, Color.darkGray, Color.gray, Color.lightGray,
        Color.white, Color.red, Color.pink, Color.orange, Color.yellow, Color.green,
        Color.cyan, Color.blue, Color.magenta };
    static final String[] NAMES = { "Black", "Dark Gray", "Gray", "Light Gray", "White", "Red",
        "Pink", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta" };

    /**
     * @param showNames also show each colour's name beside its swatch
     * @param selected colour selected at first; null (or one not in the list) selects the first
     */
    public ColorChoiceBox(boolean showNames, Color selected)
    {
        super(COLORS);
        if (selected != null)
            setSelectedItem(selected);
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean sel, boolean focus)
            {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, "", index, sel, focus);
                for (int i = 0; showNames && i < COLORS.length; i++) {
                    if (COLORS[i].equals(value))
                        label.setText(NAMES[i]);
                }
                label.setIcon(new Swatch((Color)value));
                return label;
            }
        });
    }

    public Color getSelectedColor()
    {
        return (Color)getSelectedItem();
    }

    static class Swatch implements Icon
    {
        Color color;

        Swatch(Color color)
        {
            this.color = color;
        }

        public int getIconWidth()
        {
            return 24;
        }

        public int getIconHeight()
        {
            return 12;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            if (color == null)
                return;
            g.setColor(color);
            g.fillRect(x, y, 24, 12);
            g.setColor(Color.black);
            g.drawRect(x, y, 23, 11);
        }
    }
}
